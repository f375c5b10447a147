/*
 * A raw HashMap whose add returns the map itself so entries can be chained; put casts the key to
 * String and returns the map, not the previous value.
 */
package mobi.quarador.music.standard.util.extendobject;

import java.util.HashMap;

public class ExtraMap extends HashMap {
    @Override
    public Object put(Object key, Object value) {
        return add((String) key, value);
    }

    public final ExtraMap add(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
