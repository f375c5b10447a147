/*
 * Single-method callback handed the raw server reply string for parsing.
 */
package mobi.quarador.music.escapexAPI;

public interface HeartsSyncCallback {
    void onSyncHeartsfinished(String result);
}
