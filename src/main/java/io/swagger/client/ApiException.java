/*
 * Carries a backend failure to the caller as a checked exception. The short constructor sets only
 * the message and code; the long one also keeps the headers and body.
 */
package io.swagger.client;

import java.util.List;
import java.util.Map;

/**
 * A failed backend call: the HTTP status code, the response headers and the raw error body.
 */
public class ApiException extends Exception {

    private int code = 0;

    private Map<String, List<String>> responseHeaders = null;

    private String responseBody = null;

    /**
     * Headers and body stay null here, so their getters return null for an exception made this
     * way.
     */
    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Map<String, List<String>> responseHeaders,
                        String responseBody) {
        super(message);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    /**
     * The HTTP status code, or 999 for a timeout.
     */
    public int getCode() {
        return code;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * The raw error body, "{}" when the server sent none.
     */
    public String getResponseBody() {
        return responseBody;
    }
}
