// Stand-in for the ad service's InterstitialAd: no ad is fetched or drawn. A requested ad counts as
// loaded until it is shown once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
