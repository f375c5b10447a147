/*
 * Carries a string-to-string map, keeping the reference passed to the constructor.
 */
package mobi.quarador.music.standard.event;

import java.util.Map;

/**
 * 字符串Map事件
 */
public final class StringMapEvent {

    public Map<String, String> values;

    public StringMapEvent(Map<String, String> values) {
        this.values = values;
    }
}
