/*
 * Deep-merges JSON objects into a target in place. Each source's entries are walked in order,
 * objects present on both sides are merged recursively, and any other non-null value replaces the
 * target's entry, so later sources win.
 */
package mobi.quarador.music.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Merges JSON trees in place, used to overlay a fetched config onto the current one.
 */
public final class GsonTools {

    public enum ConflictStrategy {
        /**
         * A non-null value of a later object replaces the earlier one; objects on both sides are
         * merged key by key.
         */
        PREFER_SECOND_NON_NULL
    }

    private GsonTools() {
    }

    /**
     * Merges each of others into target, in order, and leaves the result in target.
     */
    public static void mergeJsonObjects(JsonObject target, ConflictStrategy strategy, JsonObject... others) {
        for (JsonObject other : others) {
            // A null source is skipped rather than failing the whole merge.
            if (other == null) {
                continue;
            }
            for (Map.Entry<String, JsonElement> entry : other.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                // A missing or JSON null value leaves the target's entry as it is, so an overlay
                // cannot delete a key.
                if (value == null || value.isJsonNull()) {
                    continue;
                }
                JsonElement current = target.get(key);
                // For example, target {"a":{"x":1},"b":[1]} merged with {"a":{"y":2},"b":[2]}
                // gives {"a":{"x":1,"y":2},"b":[2]}: objects merge, while arrays and primitives
                // are replaced whole.
                if (current != null && current.isJsonObject() && value.isJsonObject()) {
                    mergeJsonObjects(current.getAsJsonObject(), strategy, value.getAsJsonObject());
                } else {
                    target.add(key, value);
                }
            }
        }
    }
}
