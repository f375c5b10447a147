/*
 * Hosts one ad network provider's downloaded script: it keeps the script file in the provider's
 * directory, builds a ScriptEngine over it, and answers the script's host calls through resolve.
 * start posts loadScript onto the manager's thread. loadScript builds the engine, asks the script
 * for ad units, and then upgrades the file when the provider config is newer than the stored
 * updated_time. Every call into the script goes through callScript, which counts pending calls so
 * that destroy releases the engine and manager only after the last one has run. Script actions
 * such as HTTP requests and ad loads run as BaseAction subclasses, and their results come back as
 * calls to a named script function. A 20-second timeout emits READY when the script never does.
 */
package com.elderix.sdk.adnetwork;

import com.elderix.script.JsonResolver;
import com.elderix.script.ScriptEngine;
import com.elderix.sdk.config.ProviderConfig;
import com.elderix.sdk.config.UnitEntry;
import com.elderix.sdk.adnetwork.action.ActionDispatcher;
import com.elderix.sdk.adnetwork.action.ActionParams;
import com.elderix.sdk.adnetwork.action.AdAction;
import com.elderix.sdk.adnetwork.action.BaseAction;
import com.elderix.sdk.adnetwork.action.HttpGetAction;
import com.elderix.sdk.adnetwork.action.HttpPostAction;
import com.elderix.sdk.adnetwork.action.NopAction;
import com.elderix.sdk.config.UnitSettings;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.PlacementRegistry;
import com.elderix.sdk.net.DownloadCallback;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdNetworkScript implements JsonResolver {
   /**
    * Runs posted tasks, stores per-provider values and receives network events. It is set to null
    * once a destroyed script has no pending calls; after that, stored values fall back to defaults
    * and calls into the script are skipped.
    */
   public PrefetchManager manager;
   /**
    * Null until a script file exists and builds; callScript skips calls while it is null.
    */
   public ScriptEngine engine;
   public JSONObject appInfo;
   public JSONArray segments;
   public String scriptPath;
   public ProviderConfig providerConfig;
   public List<UnitEntry> units;
   public boolean started;
   public boolean destroyed;
   public boolean ready;
   /**
    * Number of the next upgrade attempt; loadScript passes it to upgrade, and a failed download
    * raises it by one.
    */
   int retryCount = 1;
   /**
    * Calls posted by callScript but not yet run; destroy waits for this to reach zero before
    * releasing the engine and manager.
    */
   int pendingCalls = 0;
   /**
    * Suppliers of loaded adapters keyed by the script's class_name; runAction's dispatcher fills
    * it, and it is handed to the manager with every network event.
    */
   HashMap<String, ResultSupplier> results;
   /**
    * Set once getAdUnits has been sent for an ad-tag provider; nothing in this class clears it, so
    * later reloads do not repeat that call.
    */
   public boolean adUnitsRequested;
   /**
    * Parsed from the stored "script_map" value and given to the ScriptEngine together with the
    * script path.
    */
   JSONObject scriptMap;
   /**
    * Maps script-callable names to the switch keys in resolve; keys 13 to 16 are also the keys
    * runAction switches on, so this map and both switches must change together.
    */
   private Map<String, Integer> functionIds;
   // Emits READY on behalf of a script that did not report it in time.
   private Runnable readyTimeout = new Runnable() {
      @Override
      public final void run() {
         // The ready flag makes this a no-op when the script already emitted READY, or when
         // upgrade posts the timeout again after READY went out.
         if(!AdNetworkScript.this.ready && AdNetworkScript.this.manager != null) {
            AdNetworkScript.this.ready = true;
            try {
               JSONObject event = new JSONObject();
               event.put("type", "READY");
               AdNetworkScript.this.manager.onNetworkEvent(AdNetworkScript.this.providerConfig.providerId, event, AdNetworkScript.this.results);
            } catch (Throwable t) {
               report(AdNetworkScript.this.manager, t);
            }
         }
      }
   };

   /**
    * Derives the script path from the provider id and creates the provider's directory; the script
    * itself is loaded later by start.
    */
   public AdNetworkScript(PrefetchManager manager, JSONObject appInfo, JSONArray segments, ProviderConfig providerConfig, List<UnitEntry> units) {
      this.manager = manager;
      this.appInfo = appInfo;
      this.segments = segments;
      this.providerConfig = providerConfig;
      this.units = units;
      this.scriptPath = this.manager.fileStore.networkPath(this.providerConfig.providerId, ".script");
      this.engine = null;
      this.results = new HashMap<>();
      // The same path with an empty suffix is treated as the directory, and it is created so that
      // a later file replace has somewhere to write.
      File directory = new File(this.manager.fileStore.networkPath(this.providerConfig.providerId, ""));
      if(!directory.exists()) {
         directory.mkdirs();
      }

      this.started = false;
      this.destroyed = false;
      this.ready = false;
      this.functionIds = new HashMap<>();
      this.functionIds.put("emit", Integer.valueOf(0));
      this.functionIds.put("getAppProperty", Integer.valueOf(1));
      this.functionIds.put("getSDKProperty", Integer.valueOf(2));
      this.functionIds.put("getProviderProperty", Integer.valueOf(3));
      this.functionIds.put("getValue", Integer.valueOf(4));
      this.functionIds.put("setValue", Integer.valueOf(5));
      this.functionIds.put("md5", Integer.valueOf(6));
      this.functionIds.put("getCampaignStatus", Integer.valueOf(7));
      this.functionIds.put("random", Integer.valueOf(8));
      this.functionIds.put("getSDKConfig", Integer.valueOf(9));
      this.functionIds.put("isAdBlocked", Integer.valueOf(10));
      this.functionIds.put("log", Integer.valueOf(11));
      this.functionIds.put("invoke", Integer.valueOf(12));
      this.functionIds.put("httpGet", Integer.valueOf(13));
      this.functionIds.put("httpPost", Integer.valueOf(14));
      this.functionIds.put("requestAd", Integer.valueOf(15));
      this.functionIds.put("nop", Integer.valueOf(16));
   }

   /**
    * Runs at most once and never after destroy; the actual loading happens on the manager's
    * thread.
    */
   public final synchronized void start() {
      if(!this.started && !this.destroyed) {
         this.started = true;
         this.manager.post(new Runnable() {
            @Override
            public final void run() {
               AdNetworkScript.this.loadScript();
            }
         });
      }

   }

   /**
    * The flag is set inside the posted task, so calls queued ahead of it still run. The engine and
    * manager are dropped here only when no call is pending; otherwise finishCall drops them after
    * the last call.
    */
   public final synchronized void destroy() {
      if(!this.destroyed) {
         this.manager.post(new Runnable() {
            @Override
            public final void run() {
               AdNetworkScript.this.destroyed = true;
               if(AdNetworkScript.this.pendingCalls == 0) {
                  AdNetworkScript.this.engine = null;
                  AdNetworkScript.this.manager = null;
               }
            }
         });
      }

   }

   /**
    * Also called again after a successful upgrade, which rebuilds the engine over the new file and
    * asks for ad units again.
    */
   final void loadScript() {
      if(!this.destroyed) {
         try {
            if(FileUtil.exists(this.scriptPath)) {
               try {
                  // A missing or unparsable script_map falls back to an empty map, so the engine
                  // is still built.
                  this.scriptMap = new JSONObject(this.getStoredValue("script_map", "{}"));
               } catch (Throwable t) {
                  this.scriptMap = new JSONObject();
               }

               try {
                  // If construction throws, engine keeps its previous value (null on the first
                  // load), and requestAdUnits below does nothing for a null engine.
                  this.engine = new ScriptEngine(this.scriptPath, this.scriptMap);
                  this.engine.resolver = this;
               } catch (Throwable t) {
                  report(this.manager, t);
               }
            }

            // Without a script file the engine is still null and this returns at once; the upgrade
            // check below then downloads the first copy.
            this.requestAdUnits();
            this.manager.post(new Runnable() {
               @Override
               public final void run() {
                  // Example: stored updated_time 100 and config updatedTime 120 count as outdated,
                  // so upgrade starts from the current retryCount.
                  if(AdNetworkScript.this.isOutdated()) {
                     AdNetworkScript.this.upgrade(AdNetworkScript.this.retryCount);
                  }
               }
            });
         } catch (Throwable t) {
            report(this.manager, t);
         }
      }

   }

   /**
    * Reports only while a manager with an event listener is present; errors after release are
    * dropped.
    */
   static void report(PrefetchManager manager, Throwable t) {
      if(manager != null && manager.eventListener != null) {
         ErrorReporter.report(manager.eventListener, t);
      }

   }

   /**
    * Counts the call before posting and always uncounts it in finally, even when the engine is
    * null or invoke throws, which keeps pendingCalls balanced for destroy.
    */
   final void callScript(final String functionName, final JSONObject params) {
      if(this.manager != null && !this.destroyed) {
         ++this.pendingCalls;
         this.manager.post(new Runnable() {
            @Override
            public final void run() {
               try {
                  if(AdNetworkScript.this.engine != null) {
                     AdNetworkScript.this.engine.invoke(functionName, params, true, true);
                  }
               } finally {
                  AdNetworkScript.this.finishCall();
               }
            }
         });
      }

   }

   /**
    * Starts a new READY cycle: it clears ready, arms the 20-second readyTimeout, and then asks the
    * script for its ad list or ad units depending on the provider. Ad-tag providers are asked only
    * once.
    */
   public final synchronized void requestAdUnits() {
      if(!this.destroyed && this.engine != null) {
         if(!this.providerConfig.isAdTag() || !this.adUnitsRequested) {
            this.ready = false;
            // Armed before the script call, so READY is still emitted if building the params
            // throws or the script never answers. Provider types that are neither ADLIST nor ad
            // tag call no script function here and rely on this timeout alone.
            this.manager.postDelayed(this.readyTimeout, 20000L);
            if(this.providerConfig.type.equals("ADLIST")) {
               try {
                  JSONObject params = new JSONObject();
                  // The stored ad list is passed only when the manager has one.
                  JSONObject adList = this.manager.readAdList(this.providerConfig.providerId);
                  if(adList != null) {
                     params.put("adlist", adList);
                  }

                  this.callScript("getAdListTag", params);
                  return;
               } catch (Throwable t) {
                  report(this.manager, t);
                  return;
               }
            }

            if(this.providerConfig.isAdTag()) {
               if(this.adUnitsRequested) {
                  return;
               }

               try {
                  // The script receives app, provider, placement_groups, and segments and units
                  // each wrapped as {"items": [...]}; the second segments put replaces the raw
                  // array.
                  JSONObject params = new JSONObject();
                  params.put("app", this.appInfo);
                  params.put("segments", this.segments);
                  params.put("provider", this.providerConfig.props);
                  JSONObject segmentItems = new JSONObject();
                  segmentItems.put("items", this.segments);
                  params.put("segments", segmentItems);
                  JSONArray unitArray = new JSONArray();

                  for(UnitEntry unit : this.units) {
                     unitArray.put(unit.raw);
                  }

                  JSONObject unitItems = new JSONObject();
                  unitItems.put("items", unitArray);
                  params.put("units", unitItems);
                  PlacementRegistry registry = this.manager.sdkContext.placementRegistry;
                  JSONObject placementGroups = new JSONObject();

                  for(AdPlacement placement : registry.placements) {
                     // Each placement group id maps to its value rendered as a string.
                     placementGroups.put(placement.id, placement.value.toString());
                  }

                  params.put("placement_groups", placementGroups);
                  this.callScript("getAdUnits", params);
                  // Set only after the call is queued; if building the params throws, the flag
                  // stays false and the next requestAdUnits tries again.
                  this.adUnitsRequested = true;
                  return;
               } catch (Throwable t) {
                  report(this.manager, t);
                  return;
               }
            }
         }

      }
   }

   /**
    * Ignored before start or after destroy. The settings are packed into a unit object that is
    * sent both as params.unit and inside ext, alongside any placement_group or placement copied
    * from ext.
    */
   public final synchronized void resolveUnit(UnitSettings settings, JSONObject ext) {
      if(!this.destroyed && this.started) {
         try {
            JSONObject unit = new JSONObject();
            unit.put("unit_id", settings.maxRequests);
            unit.put("provider_id", settings.timeoutMs);
            unit.put("weight", settings.bidFloor);
            unit.put("pkey", settings.name);
            unit.put("props", settings.extras);
            JSONArray groups = new JSONArray();
            String[] placementGroups = settings.tags;

            for(String group : placementGroups) {
               groups.put(group);
            }

            unit.put("placement_groups", groups);
            JSONObject params = new JSONObject();
            params.put("unit", unit);
            if(ext.has("placement_group")) {
               params.put("placement_group", ext.get("placement_group"));
            }

            if(ext.has("placement")) {
               params.put("placement", ext.get("placement"));
            }

            // This adds "unit" to the caller's own ext object.
            ext.put("unit", unit);
            params.put("ext", ext);
            this.callScript("resolveUnit", params);
            return;
         } catch (Throwable t) {
            report(this.manager, t);
            return;
         }
      }
   }

   /**
    * Downloads the provider's script and swaps it in, retrying 30 seconds after each failure.
    * Example: if attempts 1, 2 and 3 all fail, attempt 4 skips the download and posts
    * readyTimeout, so the provider is still reported READY.
    */
   final void upgrade(final int attempt) {
      if(!this.destroyed) {
         if(attempt > 3) {
            if(SdkConfig.debug) {
               Logger.info("Disable ad network [%d] for this session : too many retries, skip download and emit ready", this.providerConfig.providerId);
            }

            // READY goes out now instead of after the 20-second wait; the ready flag keeps it from
            // going out twice.
            this.manager.post(this.readyTimeout);
         } else {
            if(SdkConfig.debug) {
               Logger.info("Start upgrading ad network [%d] ...", this.providerConfig.providerId);
            }

            this.manager.ownerCache.download(this.providerConfig.url, "", new DownloadCallback() {
               @Override
               public final void onComplete(File file, int statusCode) {
                  if(!AdNetworkScript.this.destroyed) {
                     // Only status 200 with an existing file counts as success; anything else
                     // schedules a retry.
                     if(statusCode == 200 && file != null && file.exists()) {
                        if(SdkConfig.debug) {
                           Logger.info("Ad network [%d] retry[%d] file download succeed", AdNetworkScript.this.providerConfig.providerId, attempt);
                        }

                        try {
                           // updated_time is stored only after the replace succeeds, so a failed
                           // write leaves isOutdated true for the next load.
                           if(FileUtil.replace(AdNetworkScript.this.scriptPath, file.getAbsolutePath())) {
                              AdNetworkScript.this.setStoredValue("updated_time", String.valueOf(AdNetworkScript.this.providerConfig.updatedTime));
                              AdNetworkScript.this.loadScript();
                           } else {
                              if(SdkConfig.debug) {
                                 Logger.info("Ad network [%d] write file failed, stop retrying", AdNetworkScript.this.providerConfig.providerId);
                              }

                              AdNetworkScript.this.manager.post(AdNetworkScript.this.readyTimeout);
                           }
                        } catch (Throwable t) {
                           AdNetworkScript.report(AdNetworkScript.this.manager, t);
                        }

                        // The downloaded file is deleted whether or not the replace worked.
                        file.delete();
                     } else {
                        // Kept in retryCount as well, so a later loadScript resumes counting
                        // instead of starting again at 1.
                        AdNetworkScript.this.retryCount = attempt + 1;
                        AdNetworkScript.this.manager.postDelayed(new Runnable() {
                           @Override
                           public final void run() {
                              AdNetworkScript.this.upgrade(AdNetworkScript.this.retryCount);
                           }
                        }, 30000L);
                     }
                  }

               }
            });
         }
      }
   }

   /**
    * Sends only ad_id, creative_id and status for each creative the manager holds for this
    * provider. On error, the entries built so far are returned.
    */
   private JSONArray getCampaignStatus() {
      JSONArray statuses = new JSONArray();

      try {
         for(AdCreative creative : this.manager.getAdsForUnit(this.providerConfig.providerId)) {
            JSONObject entry = new JSONObject();
            entry.put("ad_id", creative.adId);
            entry.put("creative_id", creative.creativeId);
            entry.put("status", creative.status);
            statuses.put(entry);
         }
      } catch (Throwable t) {
         report(this.manager, t);
      }

      return statuses;
   }

   /**
    * Entry point for host functions the script calls: the name picks a case through functionIds,
    * and any answer goes back in response.value. Unknown names and thrown errors yield an empty or
    * partial response instead of an exception to the engine.
    */
   @Override
   public final JSONObject resolve(String function, JSONObject params) {
      JSONObject response = new JSONObject();

      try {
         boolean emit = false;
         if(!this.functionIds.containsKey(function)) {
            if(SdkConfig.debug) {
               Logger.info("Unknown function invokation [%s]", function);
            }
         } else {
            switch(this.functionIds.get(function).intValue()) {
            case 0:
               // READY is forwarded once per cycle and cancels the pending timeout; every other
               // event type is always forwarded.
               if(params.getString("type").equals("READY")) {
                  if(!this.ready) {
                     this.ready = true;
                     this.manager.cancelTask(this.readyTimeout);
                     emit = true;
                  }
               } else {
                  emit = true;
               }

               if(emit) {
                  this.manager.onNetworkEvent(this.providerConfig.providerId, params, this.results);
               }
               break;
            case 1:
               String key = params.optString("key");
               String value = null;
               if(key != null) {
                  // "name:n" selects the n-th (1-based) entry of an array property
                  if(key.contains(":")) {
                     String[] parts = key.split(":");
                     // Example: key "langs:2" reads appInfo["langs"][1]. A missing or too-short
                     // array leaves the answer "", and a non-numeric n throws and is reported.
                     int index = Integer.parseInt(parts[1]) - 1;
                     JSONArray values = this.appInfo.optJSONArray(parts[0]);
                     if(values != null && values.length() > index) {
                        value = values.optString(index, "");
                     }
                  } else {
                     value = this.appInfo.optString(params.optString("key", ""), "");
                  }
               }

               response.put("value", value == null ? "" : value);
               break;
            case 2:
               response.put("value", this.manager.sdkContext.getSettings().properties.get(params.optString("key", "")));
               break;
            case 3:
               response.put("value", this.providerConfig.props.optString(params.optString("key", ""), ""));
               break;
            case 4:
               // Values live in the manager's unitDatabase, keyed by this provider's id as well as
               // the key.
               response.put("value", this.getStoredValue(params.optString("key", ""), ""));
               break;
            case 5:
               // Both key and value must be present, or nothing is stored.
               if(params.has("key") && params.has("value")) {
                  this.setStoredValue(params.getString("key"), params.getString("value"));
               }
               break;
            case 6:
               if(params.has("key")) {
                  response.put("value", StringUtil.md5(params.getString("key")));
               }
               break;
            case 7:
               response.put("value", this.getCampaignStatus());
               break;
            case 8:
               // A double in [0, 1) from Math.random.
               response.put("value", Math.random());
               break;
            case 9:
               response.put("value", this.manager.sdkContext.getSettings().getSdkConfig().data);
               break;
            case 10:
               params.getString("key");
               response.put("value", "N");
               break;
            case 11:
               if(SdkConfig.debug) {
                  Logger.info("provider[" + this.providerConfig.providerId + "]" + params.getString("key"));
               }
               break;
            case 12:
               // The answer is the manager's delivery value for command and param, or "" when the
               // manager is gone or the lookup throws.
               response.put("value", this.invoke(params));
               break;
            case 13:
            case 14:
            case 15:
            case 16:
               // The action runs asynchronously; its outcome reaches the script later through the
               // callback function, not through this response.
               this.runAction(this.functionIds.get(function).intValue(), params);
               break;
            default:
               break;
            }
         }
      } catch (Throwable t) {
         report(this.manager, t);
      }

      return response;
   }

   /**
    * Runs a script action: an HTTP GET or POST, a mediation ad request or nothing. The result goes
    * to the script function named by params.callback; a loaded mediation adapter is kept for the
    * NEW_AD_PROFILE whose custom_event_name is its class_name.
    */
   private void runAction(int id, JSONObject params) {
      if(this.manager == null) {
         return;
      }

      ActionParams actionParams = new ActionParams();
      actionParams.loader = this.manager.ownerCache;
      actionParams.providerId = this.providerConfig.providerId;
      actionParams.tracker = this.manager.eventListener;
      actionParams.context = this.manager.sdkContext.context;
      actionParams.params = params;
      // local_params and server_params become the adapter request's local and server params, and
      // each defaults to an empty object.
      actionParams.extraParams = params.optJSONObject("local_params");
      actionParams.fallbackParams = params.optJSONObject("server_params");
      // class_name is also the key under which a loaded adapter is kept in results.
      actionParams.sessionId = params.optString("class_name", null);
      actionParams.adType = params.optString("ad_type", null);
      // The script's muted flag travels in verbose, and AdAction passes it on as the request's
      // muted flag.
      actionParams.verbose = params.optBoolean("muted", false);
      // Keeps the 60000 ms default from ActionParams unless the script passes a timeout.
      actionParams.timeoutMillis = params.optLong("timeout", actionParams.timeoutMillis);
      if(actionParams.extraParams == null) {
         actionParams.extraParams = new JSONObject();
      }
      if(actionParams.fallbackParams == null) {
         actionParams.fallbackParams = new JSONObject();
      }

      BaseAction action;
      switch(id) {
      case 13:
         action = new HttpGetAction(actionParams);
         break;
      case 14:
         action = new HttpPostAction(actionParams);
         break;
      case 15:
         action = new AdAction(actionParams);
         break;
      default:
         action = new NopAction(actionParams);
      }

      final String className = actionParams.sessionId;
      // Stores the supplier before calling back, so the adapter is already in results when the
      // script's callback function runs.
      action.setDispatcher(new ActionDispatcher() {
         @Override
         public void dispatch(String callbackName, JSONObject result, ResultSupplier supplier) {
            if(supplier != null && className != null) {
               AdNetworkScript.this.results.put(className, supplier);
            }

            if(callbackName != null) {
               AdNetworkScript.this.callScript(callbackName, result);
            }
         }
      });
      // setDispatcher must be called first, because AdAction installs its result listener there.
      action.execute();
   }

   /**
    * Returns the default once the manager has been released.
    */
   private String getStoredValue(String key, String defaultValue) {
      if(this.manager != null) {
         return this.manager.unitDatabase.get(this.providerConfig.providerId, key, defaultValue);
      }

      return defaultValue;
   }

   private Object invoke(JSONObject params) {
      try {
         if(this.manager != null) {
            String command = params.optString("command");
            return this.manager.getDeliveryValue(command, params.optJSONObject("param"));
         }
      } catch (Exception e) {
         Logger.error(e);
      }

      return "";
   }

   final void setStoredValue(String key, String value) {
      if(this.manager != null) {
         this.manager.unitDatabase.put(this.providerConfig.providerId, key, value);
      }

   }

   /**
    * A missing or unparsable updated_time counts as -1, so any config updatedTime of 0 or more
    * forces a download.
    */
   final boolean isOutdated() {
      long updatedTime;
      try {
         updatedTime = Long.parseLong(this.getStoredValue("updated_time", "-1"));
      } catch (Throwable t) {
         Logger.error(t);
         updatedTime = -1L;
      }

      return updatedTime < this.providerConfig.updatedTime;
   }

   // Releases the engine once the last pending call of a destroyed script has run.
   private void finishCall() {
      --this.pendingCalls;
      if(this.pendingCalls == 0 && this.destroyed) {
         this.engine = null;
         this.manager = null;
      }
   }
}
