/*
 * Common base for script actions. It reads url, callback, payloads and ext from the script's
 * params, builds the JSON results the script receives, and forwards them through an
 * ActionDispatcher. Subclasses implement execute and turn responses into results through
 * createHttpCallback, createVastCallback or their own listener. Every filled result carries
 * result.value "OK" or "FAIL" plus the action's ext, and dispatch sends it along with the callback
 * name.
 */
package com.elderix.sdk.adnetwork.action;

import com.elderix.sdk.adnetwork.ResultSupplier;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.net.HttpCallback;
import com.elderix.sdk.TimeProvider;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;
import com.elderix.sdk.vast.VastCallback;
import com.torrobex.sdk.CustomEventError;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseAction {
   /**
    * Only the HTTP subclasses set this; in other actions it stays null.
    */
   TimeProvider loader = null;
   String url;
   ActionDispatcher dispatcher = null;
   JSONObject data;
   String dataString;
   JSONObject ext;
   JSONObject inspector;
   /**
    * Null when the script gave no callback; results are still dispatched, but no script function
    * is called.
    */
   String callbackName;
   int providerId = 0;
   /**
    * False when params were null or reading them threw; the HTTP subclasses then skip their
    * request.
    */
   boolean initialized = false;
   HttpCallback httpCallback = null;
   VastCallback vastCallback = null;
   EventDispatcher tracker = null;

   public BaseAction(ActionParams params) {
      if(params == null) {
         Logger.info("[Error] Action params is null");
      } else {
         try {
            this.providerId = params.providerId;
            this.tracker = params.tracker;
            if(params.params != null) {
               JSONObject actionParams = params.params;
               // A missing url becomes "", while callback and dataString default to null.
               this.url = actionParams.optString("url");
               this.callbackName = actionParams.optString("callback", null);
               this.dataString = actionParams.optString("dataString", null);
               this.data = actionParams.optJSONObject("data");
               this.ext = actionParams.optJSONObject("ext");
               this.inspector = actionParams.optJSONObject("inspector");
            }

            this.initialized = true;
         } catch (Throwable t) {
            ErrorReporter.report(this.tracker, t);
         }
      }

   }

   public void setDispatcher(ActionDispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   public abstract void execute();

   /**
    * Each branch dispatches exactly once; the result is filled only when a callback name exists,
    * and otherwise an empty object is dispatched.
    */
   final HttpCallback createHttpCallback() {
      return new HttpCallback() {
         @Override
         public final void onResponse(JSONObject response) {
            if(SdkConfig.debug) {
               try {
                  Logger.debug(String.format(Locale.ENGLISH, "Provider [%d] end http (POST) : \n%s", Integer.valueOf(BaseAction.this.providerId), response.toString()), new Object[0]);
               } catch (Exception e) {
                  Logger.error(e);
               }
            }

            JSONObject result = new JSONObject();
            if(BaseAction.this.callbackName != null) {
               try {
                  // Success shape: {data: response, result: {value: "OK"}, ext}.
                  result.put("data", response);
                  BaseAction.this.putSuccess(result);
               } catch (Throwable t) {
                  ErrorReporter.report(BaseAction.this.tracker, t);
               }
            }

            BaseAction.this.dispatch(result, null);
         }

         @Override
         public final void onError(int errorCode) {
            if(SdkConfig.debug) {
               Logger.info("Provider [%d] end getting ad list : Error(%d)", BaseAction.this.providerId, errorCode);
            }

            JSONObject result = new JSONObject();
            if(BaseAction.this.callbackName != null) {
               try {
                  // Failure shape: {result: {value: "FAIL"}, error: {value: code as string}, ext};
                  // for example, code 404 gives error.value "404".
                  BaseAction.this.putFailure(result, errorCode);
               } catch (Throwable t) {
                  ErrorReporter.report(BaseAction.this.tracker, t);
               }
            }

            BaseAction.this.dispatch(result, null);
         }
      };
   }

   /**
    * Same shape as the HTTP callback; on success it adds rawVAST holding the string the callback
    * received, and on error data is the response or {} when that is null.
    */
   final VastCallback createVastCallback() {
      return new VastCallback() {
         @Override
         public final void onResponse(JSONObject response, String rawVast) {
            if(SdkConfig.debug) {
               try {
                  Logger.debug(String.format(Locale.ENGLISH, "Provider [%d] end http (VAST) : \n%s", Integer.valueOf(BaseAction.this.providerId), response.toString()), new Object[0]);
               } catch (Exception e) {
                  Logger.error(e);
               }
            }

            JSONObject result = new JSONObject();
            if(BaseAction.this.callbackName != null) {
               try {
                  result.put("data", response);
                  result.put("rawVAST", rawVast);
                  BaseAction.this.putSuccess(result);
               } catch (Throwable t) {
                  ErrorReporter.report(BaseAction.this.tracker, t);
               }
            }

            BaseAction.this.dispatch(result, null);
         }

         @Override
         public final void onError(int errorCode, JSONObject response) {
            if(SdkConfig.debug) {
               Logger.info("Provider [%d] end http (VAST) : Error (%d)\n", BaseAction.this.providerId, errorCode);
            }

            JSONObject result = new JSONObject();
            if(BaseAction.this.callbackName != null) {
               try {
                  result.put("data", response == null ? new JSONObject() : response);
                  BaseAction.this.putFailure(result, errorCode);
               } catch (Throwable t) {
                  ErrorReporter.report(BaseAction.this.tracker, t);
               }
            }

            BaseAction.this.dispatch(result, null);
         }
      };
   }

   /**
    * If a put throws, the error is reported and the result is left partly filled.
    */
   final void putSuccess(JSONObject result) {
      try {
         result.put("result", this.wrapValue("OK"));
         if(this.ext != null) {
            result.put("ext", this.ext);
         }
      } catch (Throwable t) {
         ErrorReporter.report(this.tracker, t);
      }

   }

   /**
    * A null result is ignored.
    */
   final void putFailure(JSONObject result, int errorCode) {
      if(result != null) {
         try {
            result.put("result", this.wrapValue("FAIL"));
            result.put("error", this.wrapValue(String.valueOf(errorCode)));
            if(this.ext != null) {
               result.put("ext", this.ext);
            }
         } catch (Throwable t) {
            ErrorReporter.report(this.tracker, t);
         }
      }

   }

   /**
    * Adds adapter details on top of putFailure: result.error holds code, detail_code and
    * description, while the top-level error keeps the plain code.
    */
   final void putError(JSONObject result, CustomEventError error) {
      try {
         this.putFailure(result, error.getErrorCode());
         JSONObject details = new JSONObject();
         details.put("code", error.getErrorCode());
         details.put("detail_code", error.getDetailCode());
         // An empty description is sent as ""; URL encoding can lengthen a shortened description
         // again, since a non-ASCII character becomes several %XX triples.
         String description = error.getDescription();
         // the description is cut to 50 characters before encoding
         details.put("description",
               !StringUtil.isEmpty(description)
               ? URLEncoder.encode(description.length() > 50 ? description.substring(0, 50) : description, "UTF-8")
               : "");
         // Goes inside the result object next to its value, leaving the top-level error from
         // putFailure in place.
         result.getJSONObject("result").put("error", details);
      } catch (Throwable t) {
         ErrorReporter.report(this.tracker, t);
      }

   }

   /**
    * Wraps a string as {"value": v}.
    */
   private JSONObject wrapValue(String value) {
      JSONObject wrapped = new JSONObject();

      try {
         wrapped.put("value", value);
      } catch (Throwable t) {
         ErrorReporter.report(this.tracker, t);
      }

      return wrapped;
   }

   /**
    * Does nothing until setDispatcher has been called.
    */
   final void dispatch(JSONObject result, ResultSupplier supplier) {
      if(this.dispatcher != null) {
         this.dispatcher.dispatch(this.callbackName, result, supplier);
      }

   }
}
