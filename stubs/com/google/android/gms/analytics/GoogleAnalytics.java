/*
 * Keeps one instance per application context and logs activity starts and stops once auto reports
 * are on.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

/** Stand-in for the analytics service: reports go to the log (android.util.Log) and nowhere else. */
public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;
    private final Context context;
    private boolean activityReports;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** The one instance for this application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new GoogleAnalytics(application);
        return instance;
    }

    public void enableAutoActivityReports(Application application) {
        activityReports = true;
    }

    /** A tracker set up from the XML resource: its string ga_trackingId. */
    public Tracker newTracker(int configResId) {
        // Reads only ga_trackingId and ignores the library's other tracker settings, such as
        // ga_sampleFrequency; an unreadable file leaves an empty id.
        String trackingId = "";
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            while (parser.next() != XmlResourceParser.END_DOCUMENT)
                if ("ga_trackingId".equals(parser.getAttributeValue(null, "name")))
                    trackingId = parser.nextText();
        } catch (Exception e) {
            Log.e(TAG, "analytics settings unreadable", e);
        }
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        if (activityReports)
            Log.i(TAG, "activity started: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        if (activityReports)
            Log.i(TAG, "activity stopped: " + activity.getClass().getName());
    }
}
