package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): it loads no ad.
 */
public final class InterstitialAd {
    private final AdRequest.AdListenerHolder holder = new AdRequest.AdListenerHolder();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.fail(holder);
    }

    public boolean isLoaded() {
        // Always false here; the real ad is true once loaded.
        return false;
    }

    public void show() {
    }
}
