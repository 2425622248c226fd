package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): the adapter class that network
 * extras are keyed by.
 */
public class AdMobAdapter {
}
