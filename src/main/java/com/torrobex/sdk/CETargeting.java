/*
 * Collects accepted values in insertion order and keeps duplicates. equal returns this, so calls
 * chain; for example, new CETargeting().equal("a").equal("b") holds [a, b].
 */
package com.torrobex.sdk;

import java.util.ArrayList;
import java.util.List;

/** A targeting condition: the request matches when the key equals one of the values. */
public class CETargeting {

    private final List<String> values = new ArrayList<String>();

    public CETargeting() {
    }

    public CETargeting equal(String value) {
        values.add(value);
        return this;
    }

    /**
     * Returns the list itself, so changes made to it change the condition.
     */
    public List<String> getValues() {
        return values;
    }
}
