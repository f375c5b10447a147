package com.elderix.sdk.cache.dispatch;

/**
 * Settings of the SDK-wide event Dispatcher that AdApi builds. The defaults are all there is.
 */
public final class DispatcherConfig {
}
