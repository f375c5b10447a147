/*
 * Receives a callback on each resume and pause of the app's activities.
 */
package com.torrobex.sdk;

/** Told when the app's activities resume or pause (registered through I2WAPI). */
public interface ActivityStatusListener {
    void onActivityResume();

    void onActivityPause();
}
