package mobi.quarador.music.standard.base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Wire encoding of the EMS protocol: each parameter name and value, and each response body, is
 * the Base64 of its UTF-8 bytes, URL-encoded so it can go into a query, a header or a body as it
 * is. Form values are left to the form builder's own URL encoding.
 */
public final class ParamCodec {

    private ParamCodec() {
    }

    public static String encode(String plain) throws Exception {
        return URLEncoder.encode(encodeFormValue(plain), "UTF-8");
    }

    public static String encodeFormValue(String plain) {
        return Base64.encode(plain.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) throws Exception {
        return new String(Base64.decode(URLDecoder.decode(encoded, "UTF-8")), StandardCharsets.UTF_8);
    }
}
