/*
 * Receives an action's callback name, result JSON and optional result supplier.
 */
package com.elderix.sdk.adnetwork.action;

import com.elderix.sdk.adnetwork.ResultSupplier;

import org.json.JSONObject;

public interface ActionDispatcher {
   void dispatch(String callbackName, JSONObject result, ResultSupplier supplier);
}
