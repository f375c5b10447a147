/*
 * Performs an HTTP GET of the script's url through the loader and reports the response, or an
 * error code, through the shared HTTP callback. When initialization failed, nothing is requested
 * and nothing is reported.
 */
package com.elderix.sdk.adnetwork.action;

import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.Logger;

import java.util.Locale;

public final class HttpGetAction extends BaseAction {
   public HttpGetAction(ActionParams params) {
      super(params);
      this.loader = params.loader;
      this.httpCallback = this.createHttpCallback();
   }

   @Override
   public final void execute() {
      if(SdkConfig.debug) {
         Logger.debug(String.format(Locale.ENGLISH, "Provider [%d] start http (GET) : %s (Init: %s)", Integer.valueOf(this.providerId), this.url, Boolean.valueOf(this.initialized)), new Object[0]);
      }

      if(this.initialized) {
         this.loader.get(this.url, "", this.httpCallback);
      }

   }
}
