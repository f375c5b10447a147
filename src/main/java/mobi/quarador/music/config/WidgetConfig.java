/*
 * Holds the widget switch and its link.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class WidgetConfig {
    @Expose
    @SerializedName("is_open")
    private int open;

    @Expose
    @SerializedName("widget_link")
    public String widgetLink;

    /**
     * This is true only for exactly 1: an absent key gives 0, and a value of 2 gives false.
     */
    public final boolean isOpen() {
        return open == 1;
    }

    public final int getOpen() {
        return open;
    }

    public final String getWidgetLink() {
        return widgetLink;
    }
}
