/*
 * Carries what a custom event needs to build and load one adapter: the parameter objects, the
 * adapter class name, the result handler, the mute flag, the size and the context.
 */
package com.elderix.sdk.customevent;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.CEAdSize;

import org.json.JSONObject;

public final class AdRequest {

    public JSONObject localParams;

    public JSONObject serverParams;

    public String className;

    public Handler handler;

    public boolean muted;

    public CEAdSize adSize;

    public Context context;
}
