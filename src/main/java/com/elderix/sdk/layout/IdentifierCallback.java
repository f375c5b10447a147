/*
 * Receives both results of an identifier lookup: the advertising ID and the do-not-track flag.
 */
package com.elderix.sdk.layout;

public interface IdentifierCallback {
  public void onIdfaReceived(String idfa);
  public void onDntReceived(boolean isDnt);
}
