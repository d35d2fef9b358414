package com.facebook.ads;

import android.content.Context;

/** Stand-in for the interstitial ad network's SDK: nothing to set up, reaches no server. */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
