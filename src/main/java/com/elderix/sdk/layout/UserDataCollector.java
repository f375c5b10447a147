/*
 * Gathers user and device fields into a UserData map, gated by the serving settings' limitTracking
 * flag. isAllowed is true only after updateConsent sees settings whose limitTracking is false.
 * When allowed, the map gets the stored device ID, the Android ID and its MD5, country, city,
 * location and numbered audience tags. When not allowed, fillRequestParams clears the map and the
 * getters return empty or false. The advertising ID is fetched on a new thread and applied on a
 * caller-supplied handler.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.model.GeographicInfo;
import com.elderix.sdk.model.UserData;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.DeviceUtils;
import com.elderix.sdk.util.IdfaListener;
import com.elderix.sdk.util.IdfaManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class UserDataCollector {

  private Context context = null;
  /**
   * Starts true, so isAllowed is false and nothing is collected until updateConsent sees
   * limitTracking false; null settings keep it true.
   */
  private boolean consentGranted = true;
  UserData userData = null;
  GeographicInfo geoInfo = null;

  public UserDataCollector(Context context) {
    this.context = context;
    this.userData = new UserData();
  }
  
  final void updateConsent(AdSettings adSettings) {
    this.consentGranted = adSettings != null ? adSettings.limitTracking : true;
  }

  final boolean isAllowed() {
    return !this.consentGranted;
  }
  
  /**
   * When allowed, the device ID is overwritten from the store and the two Android ID keys follow
   * whether an ID is currently available. Otherwise every collected field is wiped.
   */
  final void fillRequestParams(AdDataStore adDataStore) {
    if (isAllowed()) {
      userData.setDeviceId(adDataStore.getString(17, null));
      String androidId = DeviceUtils.getAndroidId(context);
      if (androidId != null) {
        userData.put("ANDROID_ID", androidId);
        userData.put("ANDROID_ID_MD5", StringUtil.md5(androidId));
      } else {
        userData.remove("ANDROID_ID");
        userData.remove("ANDROID_ID_MD5");
      }
      applyGeoInfo();
    } else {
      userData.clear();
    }
  }
  
  /**
   * Each field is set only when present, so a missing country or city leaves any earlier value in
   * place.
   */
  final void applyGeoInfo() {
  	if (geoInfo != null && geoInfo.country != null) {
    	userData.setCountry(geoInfo.country);
    }
    if (geoInfo != null && geoInfo.city != null) {
    	userData.setCity(geoInfo.city);
    }
  }

  public void collectLocation() {
    if (isAllowed()) {
      double[] loc = DeviceUtils.getLocation(this.context);
      if (loc != null) {
        this.userData.put("LATITUDE", String.valueOf(loc[0]));
        this.userData.put("LONGITUDE", String.valueOf(loc[1]));
      }
    }
  }

  /**
   * When collection is off the stored value is never returned, even if the map still holds it.
   */
  public String getUserValue(String field) {
  	return isAllowed() ? this.userData.getString(field) : "";
  }

  public boolean hasUserValue(String field) {
    return isAllowed() && this.userData.containsKey(field);
  }

  /**
   * The listener reposts the result to handler, so userData and the callback are touched on that
   * handler's thread. isAllowed is checked again on delivery, so turning collection off during the
   * fetch still blocks storing the ID. The DNT flag is passed on either way.
   */
  public void fetchIdfa(final Handler handler, IdfaManager idfaMgr, AdEventType type, final IdentifierCallback callback) {
    IdfaListener listener = new IdfaListener() {
			@Override
			public void onResult(final String idfa, final boolean isDnt) {
				handler.post(new Runnable() {
					@Override
          public void run() {
					  try {
					    if (SdkConfig.debug) {
	              Logger.info("get idfa " + idfa + ", dnt " + isDnt);
	            }
	            
					    if (isAllowed()) {
	              userData.setDeviceId(idfa);
	              if (callback != null) {
	                callback.onIdfaReceived(idfa);
	              }
	            }
					    
					    if (callback != null) {
					      callback.onDntReceived(isDnt);
					    }
					  } catch (Exception e) {
					    Logger.error(e);
					  }
          }
				});
			}
    };
    
    new Thread(idfaMgr.new AppleIdfaFetcher(context, isAllowed(), listener, type)).start();
  }

  /**
   * Returns the stored tags without duplicates in first-seen order, but storeAudienceTags gets the
   * raw list including duplicates. Nothing is read or stored when not allowed or when the isEmpty
   * argument is true.
   */
  final List<String> readAudienceTags(ConfigStore tagStore, boolean isEmpty) {
    List<String> rtn = new ArrayList<String>();

    if (isAllowed() && !isEmpty) {
      List<String> allTags = tagStore.readList(".audience_user_tags");
      if (allTags.size() > 0) {
        for (String tag : allTags) {
          if (!rtn.contains(tag)) {
            rtn.add(tag);
          }
        }
      }
      this.storeAudienceTags(allTags);
    }
    return rtn;
  }

  /**
   * Keys are numbered from 1. Old USER_TAGS:1, USER_TAGS:2 and so on are removed up to the first
   * missing or empty one, then tags ["a", "b"] are written as USER_TAGS:1 = a and USER_TAGS:2 = b.
   */
  private void storeAudienceTags(List<String> tags) {
    // clean old tags
    for (int i = 1; i < Integer.MAX_VALUE; i++) {
      String key = String.format("USER_TAGS:%s", i);
      String value = this.userData.getString(key);
      if (value == null || value.equals("")) {
        break;
      } else {
      	this.userData.remove(key);
      }
    }
    // store new tags
    for (int i = 0; i < tags.size(); i++) {
      String key = String.format("USER_TAGS:%s", i + 1);
      this.userData.put(key, tags.get(i));
    }
  }

  @Override
	public String toString() {
		return "isAllowed[" + isAllowed() + "]" + userData;
	}
}
