/*
 * Holds per-unit settings as public mutable fields, with no logic besides cloning.
 */
package com.elderix.sdk.config;

import com.elderix.sdk.model.Ad2.AdFormat;
import com.elderix.sdk.model.AdUnitModel;

import org.json.JSONObject;

public final class UnitSettings implements Cloneable {

    public AdUnitModel model;

    public AdFormat format;
    public double bidFloor;
    public String name;
    public String placementId;

    public boolean enabled;

    public boolean preload;

    public long lastShown;

    public int frequency;

    public int priority;
    public JSONObject extras;

    public long cacheTtl;

    public long expiresAt;

    public String[] tags;

    public int timeoutMs;

    public int maxRequests;

    public int retryCount;

    public double ecpm;

    /**
     * Object.clone makes a shallow copy: primitives are duplicated, but model, extras and tags
     * still point at the same objects, so changing extras or a tags element shows in both copies.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
