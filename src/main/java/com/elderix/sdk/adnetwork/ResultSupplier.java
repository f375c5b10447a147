/*
 * Supplies an object on demand, such as a loaded ad adapter.
 */
package com.elderix.sdk.adnetwork;

public abstract interface ResultSupplier {
   public abstract Object get();
}
