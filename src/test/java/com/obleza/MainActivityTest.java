package com.obleza;

import static com.obleza.Phone.launch;
import static com.obleza.Phone.settle;
import static com.obleza.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.BannerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import site.ComicSite;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private static final String SITE = "http://www.bdrigolote.example/";
    /**
     * The toast text the app shows when a page cannot be loaded.
     */
    private static final String CONNECTION_ERROR = "Erreur de connexion. Veuillez vérifier la connexion internet.";
    /**
     * Milliseconds in a day, 86,400,000; the long literal keeps later products such as days * DAY
     * in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewTitleRage)).getText().toString();
    }

    private static boolean enabled(MainActivity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    /**
     * Visibility of the loading bar; tests expect View.GONE once a load has finished or failed.
     */
    private static int progress(MainActivity activity) {
        return activity.findViewById(R.id.linearLayoutForProgressBar).getVisibility();
    }

    /** Points the app at a site that answers each page with this html, and each image with the site stand-in's. */
    private static void serve(String html) throws Exception {
        // Port 0 lets the system pick a free loopback port; a backlog of 0 asks for the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only .png paths get image bytes: "/images/le-reveil.png" loses its first 8
            // characters, "/images/", and becomes "le-reveil.png", which is read next to
            // ComicSite's class. Every other path gets the same HTML.
            byte[] body = path.endsWith(".png") ? ComicSite.class.getResourceAsStream(path.substring(8)).readAllBytes() : html.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Only the port is changed; the proxy host stays at whatever Phone.useSite set.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static String log(String tag) {
        // Joins every message under the tag, so contains() can search all hits logged so far.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }


    @Test
    public void opensOnTheLatestComic() throws Exception {
        MainActivity activity = launch();
        // The newest comic comes first; Next leads to older comics and Previous to newer ones, so
        // Previous starts disabled.
        assertEquals("Le lundi (17/08/2026)", title(activity));
        assertEquals(70, ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, progress(activity));
        assertTrue(enabled(activity, R.id.buttonNext));
        assertFalse(enabled(activity, R.id.buttonPrevious));
    }

    @Test
    public void withoutNetworkAsksForIt() throws Exception {
        // Without an active network, the app toasts a request for one instead of loading.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        launch();
        assertEquals("Erreur : Une connection internet est requise !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableSiteShowsTheErrorOnceAfterTheTries() throws Exception {
        Phone.useSite();
        // The socket is closed when the try block ends, leaving a free port with no listener, so
        // every connection through the proxy is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Uses setupActivity rather than launch, because launch would call useSite again and
        // restore the working port.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        // However many tries the app makes, exactly one error toast may appear.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(CONNECTION_ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress(activity));
        // The failure is also sent as an exception hit, which the Tracker stub logs with
        // type=exception.
        assertTrue(log("GoogleAnalytics").contains("type=exception"));
    }

    @Test
    public void olderAndNewerComics() throws Exception {
        MainActivity activity = launch();
        tap(activity, "buttonNext");
        assertEquals("La cafetière (10/08/2026)", title(activity));
        assertTrue(enabled(activity, R.id.buttonNext) && enabled(activity, R.id.buttonPrevious));
        tap(activity, "buttonPrevious");
        assertEquals("Le lundi (17/08/2026)", title(activity));
        assertFalse(enabled(activity, R.id.buttonPrevious));
        assertTrue(log("GoogleAnalytics").contains("action=click_previous"));
        assertTrue(log("GoogleAnalytics").contains("action=click_next"));
        // A page with only a link and no comic must still end the load and leave Next usable.
        serve("<div class='previous'><a href='" + SITE + "x'>p</a></div>");
        tap(activity, "buttonNext");
        assertEquals(View.GONE, progress(activity));
        assertTrue(enabled(activity, R.id.buttonNext));
        // A page with an image but no title gives an empty title.
        serve("<div class='entry_content'><img src='images/le-reveil.png'></div>");
        tap(activity, "buttonNext");
        assertEquals("", title(activity));
    }

    @Test
    public void randomLoadsTheRedirectedComic() throws Exception {
        MainActivity activity = launch();
        // Random is pressed while in moderation, and it must still give a dated regular comic.
        tap(activity, "itemModeration");
        // The menu item is passed in directly, so its enabled state can be read: it is off while
        // the random load runs and back on after settle.
        RoboMenuItem item = new RoboMenuItem(R.id.itemRandom);
        activity.onOptionsItemSelected(item);
        assertFalse(item.isEnabled());
        settle();
        assertTrue(item.isEnabled());
        assertTrue(title(activity).matches("(Le réveil|La cafetière|Le lundi) \\(.*\\)"));
    }

    @Test
    public void latestComesBack() throws Exception {
        MainActivity activity = launch();
        tap(activity, "buttonNext");
        tap(activity, "itemLast");
        assertEquals("Le lundi (17/08/2026)", title(activity));
        // A page without a comic must not leave the loading bar showing when Last is pressed.
        serve("<p>");
        tap(activity, "itemLast");
        assertEquals(View.GONE, progress(activity));
    }

    @Test
    public void moderationShowsTheSubmissions() throws Exception {
        MainActivity activity = launch();
        tap(activity, "itemModeration");
        assertEquals("Modération: Le chat du voisin", title(activity));
        // Submissions have their own image, 80 pixels wide here, unlike the 70 of the latest
        // comic.
        assertEquals(80, ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable().getIntrinsicWidth());
        assertFalse(enabled(activity, R.id.buttonPrevious));
        tap(activity, "buttonNext");
        assertEquals("Modération: La pluie en été", title(activity));
        assertTrue(enabled(activity, R.id.buttonPrevious));
        tap(activity, "buttonPrevious");
        assertEquals("Modération: Le chat du voisin", title(activity));
        assertFalse(enabled(activity, R.id.buttonPrevious));
        tap(activity, "buttonNext");
        // Going past the second submission ends in the connection error toast.
        tap(activity, "buttonNext");
        assertEquals(CONNECTION_ERROR, ShadowToast.getTextOfLatestToast());
        // A moderation page with a title but nothing else; pressing Previous must still end the
        // load and keep Previous enabled.
        serve("<h2 id='moderatetitle'>Vide</h2>");
        tap(activity, "buttonPrevious");
        assertEquals(View.GONE, progress(activity));
        assertTrue(enabled(activity, R.id.buttonPrevious));
    }

    @Test
    public void bookmarkKeepsTheComicAcrossStarts() throws Exception {
        MainActivity activity = launch();
        // The bookmark lives under the key "marquepage" in the "prefs" file.
        SharedPreferences prefs = activity.getSharedPreferences("prefs", 0);
        tap(activity, "buttonNext");
        tap(activity, "placerMarquePage");
        // Answering "Non" must store nothing.
        tap(activity, "Non");
        assertFalse(prefs.contains("marquepage"));
        tap(activity, "placerMarquePage");
        tap(activity, "Oui");
        assertEquals(SITE + "la-cafetiere/", prefs.getString("marquepage", ""));
        assertEquals("Marque page placé", ShadowToast.getTextOfLatestToast());
        tap(activity, "itemModeration");
        // In moderation no bookmark can be set; the dialog explains why.
        tap(activity, "placerMarquePage");
        assertEquals("Il n'est pas possible de placer un marque page dans la modération",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A second launch in the same test shares the application's preferences, so it finds the
        // stored bookmark.
        MainActivity restarted = launch();
        tap(restarted, "allerMarquePage");
        assertEquals("La cafetière (10/08/2026)", title(restarted));
    }

    @Test
    public void shareSendsTheComicUrl() throws Exception {
        MainActivity activity = launch();
        tap(activity, "itemShare");
        // Share starts a chooser that wraps the ACTION_SEND intent carrying the comic's address.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Rage Comic", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(SITE + "le-lundi/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(log("GoogleAnalytics").contains("action=share"));
    }

    @Test
    public void siteAndFacebookPageOpen() throws Exception {
        MainActivity activity = launch();
        tap(activity, "itemSite");
        assertEquals(SITE + "le-lundi/", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(activity, "itemPageFacebook");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("fb://page/"));
        // From here, an intent that no activity resolves fails to start; only the https page
        // address gets a handler, so the app must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/bdrigolote")), browser);
        tap(activity, "itemPageFacebook");
        assertEquals("https://www.facebook.com/bdrigolote", shadowOf(activity).getNextStartedActivity().getDataString());
    }


    private static void touch(View view, int action, float... coordinates) {
        // Coordinates come as x, y pairs, so touch(v, ACTION_MOVE, 10, 20, 30, 40) makes two
        // pointers at (10, 20) and (30, 40). The ids array covers at most two pointers.
        int count = coordinates.length / 2;
        MotionEvent.PointerCoords[] pointers = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            pointers[i] = new MotionEvent.PointerCoords();
            pointers[i].x = coordinates[2 * i];
            pointers[i].y = coordinates[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, new int[] {0, 1}, pointers, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] matrix(ImageView view) {
        // The image matrix's nine values in row-major order; MSCALE_X gives the scale and MTRANS_X
        // the horizontal shift.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void pinchZoomsUpToFiveTimesAndDragMoves() throws Exception {
        MainActivity activity = launch();
        ImageView image = activity.findViewById(R.id.imageView1);
        float fitted = matrix(image)[Matrix.MSCALE_X];
        // The first image, 70 by 100, is fitted whole: for a 1080 by 1500 view, min(15.43, 15)
        // gives a scale of 15.
        assertEquals(Math.min(image.getWidth() / 70f, image.getHeight() / 100f), fitted, 1e-3);
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        touch(image, MotionEvent.ACTION_DOWN, x - 100, y);
        // The second finger goes down as pointer index 1, placed in the action's index bits; the
        // fingers start 200 apart.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y);
        // Spreading from 200 to 2000 pixels would be ten times the size, but the scale must stop
        // at five times the fitted one.
        for (float span : new float[] {300, 900, 1500, 2000})
            touch(image, MotionEvent.ACTION_MOVE, x - span / 2, y, x + span / 2, y);
        assertEquals(5 * fitted, matrix(image)[Matrix.MSCALE_X], 1e-3);
        // Lifting the second finger leaves the first at x - 1000, the point the drag below starts
        // from.
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 1000, y, x + 1000, y);
        float left = matrix(image)[Matrix.MTRANS_X];
        // Moving the remaining finger 30 pixels right must shift the image by exactly 30.
        touch(image, MotionEvent.ACTION_MOVE, x - 970, y);
        assertEquals(left + 30, matrix(image)[Matrix.MTRANS_X], 1e-3);
        tap(activity, "buttonNext");
        // The next comic, 64 by 90, gets its own fitted scale, so the zoom does not carry over.
        assertEquals(Math.min(image.getWidth() / 64f, image.getHeight() / 90f), matrix(image)[Matrix.MSCALE_X], 1e-3);
    }

    private static SharedPreferences ratingAfter(int launches, long days) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rating_prompt", 0);
        // Puts firstLaunch days days plus a minute in the past, so any day count sees full days;
        // with 19 launches, the next launch is the twentieth.
        prefs.edit().putInt("launches", launches).putLong("firstLaunch", System.currentTimeMillis() - days * DAY - 60000).commit();
        return prefs;
    }

    private static AlertDialog ratingShownAtLaunch() throws Exception {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog from an earlier launch in the same test can still be the latest one, so only a
        // dialog still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void ratingPromptShowsOnTheTwentiethLaunchAfterSevenDaysAndEachButtonWorks() throws Exception {
        SharedPreferences prefs = ratingAfter(19, 7);
        AlertDialog dialog = ratingShownAtLaunch();
        assertEquals("Notez BD Rigolote", shadowOf(dialog).getTitle().toString());
        // The neutral button closes the prompt and resets the launch count to 0, so it can come
        // back later.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, prefs.getInt("launches", -1));
        ratingAfter(19, 7);
        ratingShownAtLaunch().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page; the intent is started from the application,
        // not the activity.
        assertEquals("market://details?id=com.obleza",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        ratingAfter(19, 7);
        // After the positive button, the prompt must not return even when the thresholds are met
        // again.
        assertEquals(null, ratingShownAtLaunch());
        // Clearing the prompt's preferences gives a fresh start for testing the negative button.
        prefs.edit().clear().commit();
        ratingAfter(19, 7);
        ratingShownAtLaunch().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ratingAfter(19, 7);
        assertEquals(null, ratingShownAtLaunch());
    }

    @Test
    public void ratingPromptWaitsForLaunchesAndDaysAndNotAfterACrash() throws Exception {
        // 18 stored launches make this the nineteenth launch, one short; the next case has enough
        // launches but only 6 days.
        ratingAfter(18, 7);
        assertEquals(null, ratingShownAtLaunch());
        ratingAfter(19, 6);
        assertEquals(null, ratingShownAtLaunch());
        // Hands a crash to the current default handler; after it, the prompt must stay hidden even
        // with 19 launches and 7 days.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        ratingAfter(19, 7);
        assertEquals(null, ratingShownAtLaunch());
    }


    @Test
    public void oneBannerAtTheTopAlsoAfterRotation() throws Exception {
        MainActivity activity = launch();
        LinearLayout layout = activity.findViewById(R.id.linearLayout1);
        View banner = layout.getChildAt(0);
        assertTrue(banner instanceof BannerView);
        assertEquals(5, layout.getChildCount());
        // The banner is 50 dp tall, the stub's default size scaled by the screen density.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getHeight());
        // A configuration change with the same configuration must replace the banner with a new
        // one without adding a second.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(layout.getChildAt(0) instanceof BannerView);
        assertNotSame(banner, layout.getChildAt(0));
        assertEquals(5, layout.getChildCount());
    }

    @Test
    public void interstitialsShowAtStartThenAfterTwoMinutes() throws Exception {
        MainActivity activity = launch();
        // The InterstitialAd stub logs one line per ad shown, so the log count is the number of
        // ads shown: one at launch, none on a tap right after.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        tap(activity, "buttonNext");
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        java.lang.reflect.Field lastAdTime = MainActivity.class.getDeclaredField("lastAdTime");
        lastAdTime.setAccessible(true);
        String[] taps = {"buttonNext", "buttonPrevious", "itemRandom", "itemLast"};
        for (int i = 0; i < taps.length; i++) {
            // Setting the private lastAdTime 121 seconds back passes the two-minute gap, so each
            // tap shows one more ad: i = 0 expects 2, counting the launch ad.
            lastAdTime.set(activity, System.currentTimeMillis() - 121000);
            tap(activity, taps[i]);
            assertEquals(i + 2, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
    }

    @Test
    public void analyticsReportsTheActivityStartAndStop() throws Exception {
        Phone.useSite();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        controller.stop();
        // The stub logs start and stop only after enableAutoActivityReports, so these lines also
        // show that the app turned it on.
        assertTrue(log("GoogleAnalytics").contains("activity started: com.obleza.MainActivity"));
        assertTrue(log("GoogleAnalytics").contains("activity stopped: com.obleza.MainActivity"));
    }
}
