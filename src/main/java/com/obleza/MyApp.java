/*
 * Application subclass that creates the analytics tracker with exception reporting, which
 * MainActivity reaches by casting getApplication() to send events and exception hits, initializes
 * the Audience Network ads SDK, and holds the adsEnabled flag read in onStart.
 */
package com.obleza;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApp extends Application {
  public static final Boolean adsEnabled=true;
  public Tracker analytics; 
  @Override
  public void onCreate()
  {
	   super.onCreate();
	   GoogleAnalytics gaInstance= GoogleAnalytics.getInstance(this);
	   gaInstance.enableAutoActivityReports(this);
	   analytics= gaInstance.newTracker(R.xml.analytics);
	   analytics.enableExceptionReporting(true);

	   AudienceNetworkAds.initialize(this);
       getSharedPreferences("prefs",0);
       new ExceptionReporter(analytics,Thread.getDefaultUncaughtExceptionHandler(),this);
   }
   
}
