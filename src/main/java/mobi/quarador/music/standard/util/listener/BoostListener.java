/*
 * Declares the two callbacks a boost flow reports through: onStatusChanged with a property map for
 * each step, and onBoostCompleted with the count added.
 */
package mobi.quarador.music.standard.util.listener;

import java.util.HashMap;

/**
 * Callbacks of a boost run by FeedBoostManager or FanFeedBoostManager: each step of the flow,
 * then the number of superstars the finished boost added.
 */
public interface BoostListener {

    void onStatusChanged(BoostStatus status, HashMap<String, Object> properties);

    void onBoostCompleted(int boostCount);
}
