/*
 * Sets the feed page's counters in SysApplication.sharedStringMap back to zero, so counts from an
 * earlier visit are not reported again.
 */
package mobi.quarador.music.standard.util.amplitude.events;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * The feed page's own usage counters (swipes, refreshes, GO taps), read by FeedHomeSwipeEvent,
 * FeedHomeRefreshEvent and FeedGoEvent. They start again at zero each time the feed page opens.
 */
public final class FeedPageStats {

    private static final String[] COUNTERS = {"fhsTimes", "fhrTimes", "goTimes"};
    private static final FeedPageStats instance = new FeedPageStats();

    private FeedPageStats() {
    }

    public static FeedPageStats getInstance() {
        return instance;
    }

    public void reset() {
        for (String key : COUNTERS) {
            // Storing "0" makes hasNumberValue false for the key, so the reading events see
            // nothing to send until the counter is bumped again.
            SysApplication.sharedStringMap.put(key, "0");
        }
    }
}
