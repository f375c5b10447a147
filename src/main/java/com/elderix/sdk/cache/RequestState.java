/*
 * Mutable result holder whose public fields both start at 0 until a request fills them in.
 */
package com.elderix.sdk.cache;

/**
 * Outcome of a synchronous ad request: 1 when an ad was served, otherwise the error code.
 */
public final class RequestState {
   public int status = 0;
   public int errorCode = 0;
}
