package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for the analytics exception reporter, built by the app and kept as it is. */
public class ExceptionReporter {
    /**
     * The arguments are ignored here; the real reporter reports an uncaught exception, then passes
     * it to next.
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler next, Context context) {
    }
}
