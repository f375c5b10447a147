/*
 * getEventTypes is asked again on every dispatch, so the list it returns may change between
 * events.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;

import java.util.List;

/**
 * A component registered with the EventDispatcher. It gets every published Bundle whose "type"
 * is one of its event types.
 */
public interface EventReceiver {
   void onEvent(Bundle bundle);

   List<AdEventType> getEventTypes();
}
