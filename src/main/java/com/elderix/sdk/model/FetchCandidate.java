/*
 * Wraps either an ad or a unit setting for one ad unit, so a fetch task can rank both kinds in one
 * queue by layer and weight.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.config.UnitSettings;

/** Something a fetch task may do for an ad unit: fetch an ad's files, or resolve a network unit. */
public class FetchCandidate {
    public final Ad2 ad;
    public final UnitSettings unit;
    public final AdUnit adUnit;

    public FetchCandidate(Ad2 ad, AdUnit adUnit) {
        this.ad = ad;
        this.unit = null;
        this.adUnit = adUnit;
    }

    public FetchCandidate(UnitSettings unit, AdUnit adUnit) {
        this.ad = null;
        this.unit = unit;
        this.adUnit = adUnit;
    }

    public int getLayer() {
        // Each constructor sets exactly one of ad and unit. For a unit, its frequency serves as
        // the layer and its bid floor as the weight.
        return ad != null ? ad.getLayer() : unit.frequency;
    }

    public double getWeight() {
        return ad != null ? ad.getWeight() : unit.bidFloor;
    }

    @Override
    public String toString() {
        return "[" + adUnit.groupName + "]" + (ad != null ? "[ad " + ad.campaignId + "]" : "[unit " + unit.maxRequests + "]")
                + " layer[" + getLayer() + "] weight[" + getWeight() + "]";
    }
}
