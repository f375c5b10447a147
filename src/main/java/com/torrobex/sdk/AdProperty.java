/*
 * Holds string keys only; the class has no instances.
 */
package com.torrobex.sdk;

/** Keys of the display options map given to the ad views. */
public final class AdProperty {
    public static final String HIDE_AD_COUNT_VIEW = "HIDE_AD_COUNT_VIEW";
    /**
     * Setting this key to false lets the skip control show, as DisplayAd.showNonSkippableButton
     * does.
     */
    public static final String HIDE_NON_SKIPPABLE_BUTTON = "HIDE_NON_SKIPPABLE_BUTTON";

    private AdProperty() {
    }
}
