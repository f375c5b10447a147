/*
 * An immutable failure report from a mediation adapter: a code, a detail code and an optional
 * description.
 */
package com.torrobex.sdk;

/**
 * A mediation adapter's failure: 101..105 as AdError, 201 timeout, 202 no adapter, 203 reflection
 * error, 204 adapter API error; the detail code is the network's own.
 */
public class CustomEventError {

    private final int errorCode;
    private final int detailCode;
    private final String description;

    /**
     * The shorter constructors copy errorCode into detailCode, so a missing network code reads the
     * same as the main code, and description stays null when it is omitted.
     */
    public CustomEventError(int errorCode) {
        this(errorCode, errorCode, null);
    }

    public CustomEventError(int errorCode, String description) {
        this(errorCode, errorCode, description);
    }

    public CustomEventError(int errorCode, int detailCode, String description) {
        this.errorCode = errorCode;
        this.detailCode = detailCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Example: new CustomEventError(201) prints as CustomEventError[201/201] null.
        return "CustomEventError[" + errorCode + "/" + detailCode + "] " + description;
    }
}
