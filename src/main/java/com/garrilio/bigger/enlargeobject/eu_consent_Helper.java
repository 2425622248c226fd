package com.garrilio.bigger.enlargeobject;

/**
 * AdMob ad unit ids shared by every screen (Google's published test ids).
 */
public class eu_consent_Helper {
    /**
     * AdMob needs a separate unit id for each format: banner, interstitial and native.
     */
    public static final String admob_banner_ad_unit = "ca-app-pub-3940256099942544/6300978111";
    public static final String admob_interstial_ad_id = "ca-app-pub-3940256099942544/1033173712";
    public static final String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";
}
