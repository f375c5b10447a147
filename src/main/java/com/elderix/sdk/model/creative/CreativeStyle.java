/*
 * Plain two-value enum with no helpers; a value's name and ordinal are all it carries.
 */
package com.elderix.sdk.model.creative;

/** How a template lays out its main content. */
public enum CreativeStyle {
    IMAGE,
    VIDEO
}
