package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads ad request (GActivity.adRequest), which the game hands to
 * the interstitial's load call. It carries nothing: the stand-in interstitial loads without it.
 */
public class AdRequest {
}
