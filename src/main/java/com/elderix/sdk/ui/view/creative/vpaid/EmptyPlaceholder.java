/*
 * Empty final class with no fields, methods or declared constructors.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

public final class EmptyPlaceholder {}
