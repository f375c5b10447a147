/*
 * Single action with no arguments, so deferred work can be held and run later.
 */
package com.elderix.sdk.task;

/** Work queued until the SDK has started. */
public interface Task {
    void execute();
}
