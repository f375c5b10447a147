/*
 * Login methods; parse turns a null or unknown name into TYPE_NONE.
 */
package mobi.quarador.music.api;

public enum LoginType {
    TYPE_NONE, TYPE_FB, TYPE_GOOGLE, TYPE_PHONE;

    public static LoginType parse(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
        }
        return TYPE_NONE;
    }

}
