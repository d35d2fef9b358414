package com.facebook.ads;

/** Stand-in for the interstitial ad network's ad. */
public interface Ad {
    void loadAd();
}
