/*
 * Immutable error value handed to ad listeners: a numeric code from the constants below plus a
 * free-text message.
 */
package com.torrobex.sdk;

/**
 * An ad failure: 101 internal error, 102 config not ready, 103 no fill, 104 timeout, 105 network
 * error, 106 invalid placement, 107 not serving, 108 request cap, 109 cancelled, 110 invalid
 * request, 111 render failure.
 */
public class AdError {

    /**
     * The codes run consecutively from 101; CustomEventError reuses 101 to 105 with the same
     * meanings.
     */
    public static final int INTERNAL_ERROR = 101;
    public static final int CONFIG_NOT_READY = 102;
    public static final int NO_FILL = 103;
    public static final int TIMEOUT = 104;
    public static final int NETWORK_ERROR = 105;
    public static final int INVALID_PLACEMENT = 106;
    public static final int NOT_SERVING = 107;
    public static final int REQUEST_CAPPED = 108;
    public static final int CANCELLED = 109;
    public static final int INVALID_REQUEST = 110;
    public static final int RENDER_ERROR = 111;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Example: new AdError(103, "no ad") prints as AdError[103] no ad, and a null message
        // prints as the word null.
        return "AdError[" + errorCode + "] " + errorMessage;
    }
}
