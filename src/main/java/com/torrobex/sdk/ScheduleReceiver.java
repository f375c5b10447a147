/*
 * Receives the scheduled broadcast and asks the AdApi instance for that context to start a
 * background fetch; it keeps no state of its own.
 */
package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elderix.sdk.cache.AdApi;

/** The SDK's background-fetch alarm: starts a background fetch (a no-op until the SDK is up). */
public class ScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdApi.getInstance(context).startBackgroundFetch();
    }
}
