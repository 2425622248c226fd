package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): it loads no ad.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
