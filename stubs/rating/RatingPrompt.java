/*
 * Counts launches and keeps the first-launch time in "rating_prompt" preferences, showing the
 * given dialog once both minimums are met unless declined or, with showIfCrashed false, after a
 * noted crash. The first init installs a default handler that marks the crash, then passes to any
 * earlier handler. Positive or negative declines for good; neutral restarts counting.
 */
package rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Replacement for the rating prompt library: counts launches and shows the given dialog once enough
 * launches and days have passed, unless the user declined for good or the app crashed.
 */
public class RatingPrompt {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The preferences of the latest prompt, where the crash handler notes a crash. */
    private static SharedPreferences current;

    private final Context context;
    private final SharedPreferences prefs;
    private AlertDialog.Builder builder;
    private int minDays;
    private int minLaunches;
    private boolean showIfCrashed = true;

    public RatingPrompt(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("rating_prompt", 0);
    }

    public RatingPrompt setDialog(AlertDialog.Builder builder) {
        this.builder = builder;
        return this;
    }

    public RatingPrompt setMinDays(int minDays) {
        this.minDays = minDays;
        return this;
    }

    public RatingPrompt setMinLaunches(int minLaunches) {
        this.minLaunches = minLaunches;
        return this;
    }

    public RatingPrompt setShowIfCrashed(boolean showIfCrashed) {
        this.showIfCrashed = showIfCrashed;
        return this;
    }

    /** Counts this launch and shows the dialog when it is due. */
    public void init() {
        if (current == null) {
            final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                current.edit().putBoolean("crashed", true).commit();
                if (next != null)
                    next.uncaughtException(thread, throwable);
            });
        }
        current = prefs;
        long now = System.currentTimeMillis();
        int launches = prefs.getInt("launches", 0) + 1;
        long firstLaunch = prefs.getLong("firstLaunch", now);
        prefs.edit().putInt("launches", launches).putLong("firstLaunch", firstLaunch).commit();
        if (prefs.getBoolean("declined", false) || (prefs.getBoolean("crashed", false) && !showIfCrashed))
            return;
        if (launches >= minLaunches && (now - firstLaunch) / DAY >= minDays)
            show();
    }

    private void show() {
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            answer(dialog, prefs.edit().putBoolean("declined", true));
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v ->
                answer(dialog, prefs.edit().putInt("launches", 0).putLong("firstLaunch", System.currentTimeMillis())));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v ->
                answer(dialog, prefs.edit().putBoolean("declined", true)));
    }

    private static void answer(AlertDialog dialog, SharedPreferences.Editor change) {
        change.commit();
        dialog.dismiss();
    }
}
