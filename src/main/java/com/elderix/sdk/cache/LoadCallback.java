/*
 * onResult forwards every code except 2 to onFailed, e.g. 5 calls onFailed(5). Code 2 is ignored
 * here, so onLoaded must be called on its own.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.model.Ad2;

/**
 * Result of an asynchronous ad request. A result code of 2 marks the request as complete after
 * onLoaded; every other code is a failure.
 */
public interface LoadCallback {
   void onLoaded(Ad2 ad);

   void onFailed(int error);

   default void onResult(int code) {
      if (code != 2) {
         this.onFailed(code);
      }
   }
}
