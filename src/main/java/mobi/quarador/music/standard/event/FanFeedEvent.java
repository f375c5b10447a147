/*
 * Carries an event type together with a FanFeedHolder and start and end times as longs, which
 * callers set after construction.
 */
package mobi.quarador.music.standard.event;

import mobi.quarador.music.standard.mainView.viewHolder.FanFeedHolder;

public final class FanFeedEvent {

    public EventType type = EventType.none;
    public FanFeedHolder holder;
    public long startTime;
    public long endTime;

    public FanFeedEvent(EventType type) {
        this.type = type;
    }
}
