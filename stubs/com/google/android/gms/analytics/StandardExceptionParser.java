package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/** Stand-in for the analytics exception parser: a short description of an exception. */
public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        return throwable.getClass().getSimpleName() + " (" + throwable.getMessage() + ") {" + threadName + "}";
    }
}
