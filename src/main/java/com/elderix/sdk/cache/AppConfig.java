/*
 * Plain shared state with public mutable fields and no locking, so every reader sees whatever
 * value was written last. Strategy and state are int constants rather than enums.
 */
package com.elderix.sdk.cache;

/**
 * Download conditions shared by the network handler and the prefetcher: the current network type,
 * the download strategy picked for it, and whether downloading is broken.
 */
public final class AppConfig {
   /**
    * Values for downloadStrategy, which starts at STRATEGY_NO_NETWORK until a strategy is picked.
    */
   public static final int STRATEGY_NO_NETWORK = 0;
   public static final int STRATEGY_STANDARD = 1;
   public static final int STRATEGY_PREFERRED = 2;

   /**
    * Values for state, which starts at NORMAL.
    */
   public static final int NORMAL = 0;
   public static final int BROKEN = 1;

   public final EventDispatcher eventSink;
   /** -1 until the first NETWORK_CHANGED, so that the first report always picks a strategy. */
   public int networkType = -1;
   public int downloadStrategy = STRATEGY_NO_NETWORK;
   public int state = NORMAL;

   public AppConfig(EventDispatcher eventSink) {
      this.eventSink = eventSink;
   }
}
