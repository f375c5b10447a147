/*
 * Reports completion with no callback name, result or supplier, so runAction's dispatcher neither
 * stores an adapter nor calls the script.
 */
package com.elderix.sdk.adnetwork.action;

import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.Logger;

public final class NopAction extends BaseAction {
   public NopAction(ActionParams params) {
      super(params);
   }

   @Override
   public final void execute() {
      if(SdkConfig.debug) {
         Logger.debug("Action NOP (Init: " + this.initialized + ")", new Object[0]);
      }

      if(this.dispatcher != null) {
         this.dispatcher.dispatch(null, null, null);
      }

   }
}
