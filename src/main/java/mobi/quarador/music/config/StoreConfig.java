/*
 * Holds the store URL and two boolean switches for its widget and its menu, both false when their
 * keys are absent.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class StoreConfig {
    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("is_enable_widget")
    public boolean isEnableWidget;

    @Expose
    @SerializedName("is_enable_menu")
    public boolean isEnableMenu;

    @Override
    public final String toString() {
        // The two booleans come before the URL here, unlike the order of the fields.
        return "Store{" +
                "isEnableWidget=" + isEnableWidget +
                ", isEnableMenu=" + isEnableMenu +
                ", url='" + url + '\'' +
                '}';
    }

    public final boolean isEnableWidget() {
        return isEnableWidget;
    }

    public final boolean isEnableMenu() {
        return isEnableMenu;
    }

    public final String getUrl() {
        return url;
    }
}
