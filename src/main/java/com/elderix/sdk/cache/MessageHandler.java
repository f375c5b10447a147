/*
 * Single-method callback. Implementations read the event from message.getData() and its "type"
 * key.
 */
package com.elderix.sdk.cache;

import android.os.Message;

/**
 * Handles the events AdScheduler routes to it on the scheduler thread. Message.what is the
 * AdEventType ordinal and the data Bundle is the published event.
 */
public interface MessageHandler {
   void handleMessage(Message message);
}
