package com.torrobex.sdk;

import com.elderix.sdk.ui.interstitial.InterstitialAdActivity2;

/**
 * The full-screen activity that shows an interstitial (the manifest's entry); the screen itself
 * is the SDK's InterstitialAdActivity2, started with the ad profile and request in its extras.
 */
public class InterstitialAdActivity extends InterstitialAdActivity2 {
}
