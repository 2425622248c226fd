/*
 * No ad is requested: loadAd only posts a no-fill failure and drops the native-ad listener, unlike
 * Google Mobile Ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): it loads no ad.
 */
public final class AdLoader {
    private final AdRequest.AdListenerHolder holder = new AdRequest.AdListenerHolder();

    public void loadAd(AdRequest request) {
        AdRequest.fail(holder);
    }

    public static final class Builder {
        private final AdLoader loader = new AdLoader();

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.holder.listener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
