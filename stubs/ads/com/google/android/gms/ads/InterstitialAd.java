// Stand-in for Google Mobile Ads (not served here): compiled into the app, it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads, so callers go straight on. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
