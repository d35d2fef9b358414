package com.obleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import site.ComicSite;

/**
 * The start: runs the app on a phone that Robolectric stands in for, against the comic site stand-in,
 * presses the taps given in -Dtaps (view ids, menu item ids, dialog button texts) and prints the screen
 * after the launch and after each tap. Run it with mvn -q test -Dtest=Phone -Dtaps="buttonNext itemRandom".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * 0 until ComicSite is started, then reused by later launches.
     */
    private static int sitePort;
    /**
     * Toasts already printed, so each one is printed once.
     */
    private static int toastsSeen;

    @Test
    public void run() throws Exception {
        MainActivity activity = launch();
        show(activity, "launch");
        // Taps are separated by whitespace; with none, split gives one empty string, which is
        // skipped.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+"))
            if (!tap.isEmpty()) {
                tap(activity, tap);
                show(activity, tap);
            }
    }

    /** Starts the site stand-in once and points Java's proxy settings at it. */
    static void useSite() throws Exception {
        if (sitePort == 0)
            sitePort = ComicSite.start();
        // Java's URL connections send plain http requests through this proxy whatever the host, so
        // page requests reach ComicSite.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sitePort));
    }

    /** Launches MainActivity against the site stand-in, as a phone does, and lets it settle. */
    static MainActivity launch() throws Exception {
        useSite();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        return activity;
    }

    /** Runs the main looper until the app's background loads, unnamed threads of this thread's group, are done. */
    static void settle() throws Exception {
        // Room for 200 threads; enumerate drops any beyond that.
        Thread[] threads = new Thread[200];
        do {
            // Runs posted work, then repeats while a thread with a default Thread-N name is alive
            // in this group; one that never ends keeps this looping.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        } while (Arrays.stream(threads, 0, Thread.currentThread().getThreadGroup().enumerate(threads))
                .anyMatch(t -> t.getName().matches("Thread-\\d+")));
        // One last pass runs what the final thread posted.
        ShadowLooper.idleMainLooper();
    }

    /** Presses a view or menu item by its id's name, or the button of the dialog on screen by its text, then settles. */
    static void tap(MainActivity activity, String tap) throws Exception {
        // 0 when the app has no id of that name; the text is then taken for a dialog button.
        int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
        // An id without a view in the layout is taken for a menu item.
        View view = id == 0 ? null : activity.findViewById(id);
        if (view != null)
            view.performClick();
        else if (id != 0)
            activity.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, id, 0);
        else
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                // Uses the latest dialog, shown or not, and clicks each button whose text matches.
                Button button = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which);
                if (button != null && tap.equals(button.getText().toString()))
                    button.performClick();
            }
        settle();
    }

    private static void show(MainActivity activity, String step) throws Exception {
        Drawable image = ((android.widget.ImageView) activity.findViewById(R.id.imageView1)).getDrawable();
        StringBuilder screen = new StringBuilder("after " + step + ": title \"")
                .append(((TextView) activity.findViewById(R.id.textViewTitleRage)).getText()).append("\"; enabled:");
        for (int id : new int[] {R.id.buttonNext, R.id.buttonPrevious})
            if (activity.findViewById(id).isEnabled())
                screen.append(' ').append(activity.getResources().getResourceEntryName(id));
        screen.append("; image ").append(image == null ? "none" : image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
        // Only a toast newer than the last one printed is shown.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            screen.append("; toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            screen.append("; dialog \"").append(shadowOf(dialog).getMessage()).append('"');
        // Robolectric hands over each started intent once; null when none was started since.
        screen.append("; started ").append(shadowOf(activity).getNextStartedActivity());
        System.out.println(screen);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Overwritten at every step, so only the last screen is kept; the path is relative to the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
