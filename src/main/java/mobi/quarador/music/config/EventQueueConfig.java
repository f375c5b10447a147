/*
 * Holds the event queue's size and frequency as Integers, each null when its JSON key is absent.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class EventQueueConfig {
    @Expose
    @SerializedName("event_queue_size")
    public Integer eventQueueSize;

    @Expose
    @SerializedName("event_queue_freq")
    public Integer eventQueueFreq;
}
