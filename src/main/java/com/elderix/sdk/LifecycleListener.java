/*
 * Declares one callback for each lifecycle step from onCreate to onDestroy, plus configuration
 * change, low memory and state saving; it holds no state, and each implementer decides how to
 * handle each event.
 */
package com.elderix.sdk;

import android.content.res.Configuration;
import android.os.Bundle;

public interface LifecycleListener {
    public void onCreate(final Bundle bundle);

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onRestart();

    public void onDestroy();

    public void onConfigurationChanged(final Configuration configuration);

    public void onLowMemory();

    public void onSaveInstanceState(final Bundle bundle);
}
