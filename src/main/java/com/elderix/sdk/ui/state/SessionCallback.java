/*
 * Receives AppStateTracker's session events; sessionEndTask calls onSessionEnd with the session
 * length in whole seconds.
 */
package com.elderix.sdk.ui.state;

/**
 * App session events: the first activity resumed after none was visible, the last one paused,
 * and the session around them (ended with its length in seconds).
 */
public interface SessionCallback {
    void onSessionStart();

    void onSessionEnd(int duration);

    void onActivityResume();

    void onActivityPause();
}
