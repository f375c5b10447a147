/*
 * An enum with no constants, carrying per-entry display and ordering fields.
 */
package mobi.quarador.music.standard.util;

public enum PlayerListEnum {
    ;

    public String title;
    public String key;
    public String description;
    public int iconRes;
    boolean enabled;
    public int order;
}
