/*
 * Wraps the Base64 class of this package. encode turns the text into UTF-8 bytes, encodes them,
 * then removes spaces and swaps in the URL-safe characters; decode reverses the swap before
 * decoding.
 */
package mobi.quarador.music.standard.base64;

import java.nio.charset.StandardCharsets;

/**
 * Wire encoding of the EMS protocol: every request key and value, and every response body, is the
 * UTF-8 text in Base64 with the URL-safe alphabet ('-' for '+', '_' for '/') and no line breaks,
 * so one value fits a header, a query string or a form field unchanged.
 */
public final class ParamCodec {

    private ParamCodec() {
    }

    /**
     * A null value encodes as the empty string.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        String encoded = Base64.encode(value.getBytes(StandardCharsets.UTF_8));
        // Spaces are removed before the character swap, and any '=' padding is kept as it is.
        return encoded.replace(" ", "").replace('+', '-').replace('/', '_');
    }

    /**
     * Form bodies carry the same encoding as headers and query strings.
     */
    public static String encodeFormValue(String value) {
        return encode(value);
    }

    /**
     * Accepts both alphabets and ignores whitespace. A text that is not Base64 throws.
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Mapping '-' and '_' back leaves any standard '+' and '/' untouched, which is why both
        // alphabets decode; trim removes only leading and trailing whitespace.
        String standard = encoded.trim().replace('-', '+').replace('_', '/');
        return new String(Base64.decode(standard), StandardCharsets.UTF_8);
    }
}
