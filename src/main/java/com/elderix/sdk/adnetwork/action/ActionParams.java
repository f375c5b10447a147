/*
 * Carries what runAction hands each action: loader, provider id, tracker, context, and the
 * script's params split into options. The timeout defaults to 60 seconds and verbose defaults to
 * false.
 */
package com.elderix.sdk.adnetwork.action;

import android.content.Context;

import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.TimeProvider;

import org.json.JSONObject;

public final class ActionParams {
   public TimeProvider loader;
   public int providerId;
   public EventDispatcher tracker;
   public Context context;
   public JSONObject params;
   public JSONObject extraParams;
   public JSONObject fallbackParams;
   public String sessionId;
   public long timeoutMillis = 60000L;
   public String adType;
   public boolean verbose = false;
}
