/*
 * Handles a loaded ad profile once per campaign id. It measures the downloaded or cached size and
 * builds tracking properties. When the profile still needs a preview and a stored campaign with
 * the same id exists, it marks both ready, persists the status and announces the result. The
 * once-only guard is AdScheduler.profileReady, which AdScheduler.resetProfile clears. The
 * announcement is a TASK_DOWNLOAD_PREVIEW_OK bundle in preview mode only, a PROFILE_READY listener
 * callback and an AD_FETCH bundle.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;

import com.elderix.sdk.adnetwork.PrefetchManager;
import com.elderix.sdk.adnetwork.storage.CampaignStatus;
import com.elderix.sdk.api.AdProfileCallback;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdState;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.tracking.EventJsonBuilder;
import com.elderix.sdk.tracking.EventKey;
import com.elderix.sdk.AdValidator;

import java.util.Map;

import org.json.JSONObject;

final class ProfileCallback implements AdProfileCallback {
   final AdScheduler scheduler;

   ProfileCallback(AdScheduler scheduler) {
      this.scheduler = scheduler;
   }

   @Override
   public final void onProfileLoaded(Ad2 profile, boolean reused, String source) {
      // The id is recorded before any work, so it stays marked even when the profile never becomes
      // ready.
      if(!this.scheduler.profileReady.containsKey(profile.campaignId)) {
         this.scheduler.profileReady.put(profile.campaignId, Boolean.TRUE);
         JSONObject props = null;
         boolean ready = false;
         long assetSize = 0L;
         long totalSize;
         // Unit id -1 sums the sizes of downloaded assets, and only when needsPreview is set.
         // Example: downloaded assets of 300 and 700 bytes plus one not downloaded give 1000.
         if(profile.getUnitId() == -1) {
            if(profile.needsPreview) {
               for (Asset asset : profile.getAssets().values()) {
                  if(asset.isDownloaded()) {
                     assetSize += AdValidator.fileSize(asset);
                  }
               }
            }

            props = EventJsonBuilder.build(profile);
            EventJsonBuilder.add(props, EventKey.TOTAL_FILE_SIZE, assetSize);
            EventJsonBuilder.add(props, EventKey.CAMPAIGN_ID, profile.campaignId);
            if(profile.adListRef != null) {
               EventJsonBuilder.add(props, EventKey.AD_LIST_REF, profile.adListRef);
            }
            totalSize = assetSize;
         } else {
            // Other units use the cached size. With no cached size and no cache file, props stays
            // null and needsPreview is cleared, which skips the ready path. So props is never null
            // when the AD_FETCH bundle is built.
            totalSize = profile.getCachedSize(this.scheduler.context);
            if(totalSize > 0L) {
               props = EventJsonBuilder.buildReuse(profile);
               EventJsonBuilder.add(props, EventKey.REUSE, reused ? 1L : 0L);
               EventJsonBuilder.add(props, EventKey.TOTAL_FILE_SIZE, totalSize);
               EventJsonBuilder.add(props, EventKey.CAMPAIGN_ID, profile.campaignId);
            } else if(profile.cacheFile == null) {
               profile.needsPreview = false;
            } else {
               props = EventJsonBuilder.buildReuse(profile);
               EventJsonBuilder.add(props, EventKey.REUSE, reused ? 1L : 0L);
               EventJsonBuilder.add(props, EventKey.TOTAL_FILE_SIZE, totalSize);
               EventJsonBuilder.add(props, EventKey.CAMPAIGN_ID, profile.campaignId);
            }
         }

         if(profile.needsPreview) {
            PrefetchManager store = this.scheduler.campaignStore;
            // Mark the stored profile with the same campaign as ready and persist its status
            if(store.ads != null && store.ads.size() > 0) {
               // Only the first stored profile with a matching id is updated, and its persisted
               // status changes only if a status entry already exists.
               for (Ad2 stored : store.ads) {
                  if(stored.campaignId.equals(profile.campaignId)) {
                     stored.setState(AdState.READY);
                     profile.setState(AdState.READY);
                     profile.readyInfo = stored.getReadyInfo();
                     String campaignId = profile.campaignId;
                     int state = AdState.READY.ordinal();
                     CampaignStatus status = store.campaignStatus.get(campaignId);
                     if(status != null) {
                        status.state = state;
                        status.reuseCount = reused ? 1 : 0;
                        status.totalFileSize = totalSize;
                        store.saveCampaignStatus(campaignId, status);
                     }
                     ready = true;
                     break;
                  }
               }
            }

            // Without a matching stored campaign the preview requirement is dropped and nothing is
            // announced.
            if(!ready) {
               profile.needsPreview = false;
            }

            if(ready) {
               AdDataStore dataStore = this.scheduler.settings;
               EventDispatcher sink = this.scheduler.eventSink;
               if(dataStore != null && sink != null && profile != null && dataStore.previewMode) {
                  Bundle previewBundle = new Bundle();
                  previewBundle.putInt("type", AdEventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal());
                  previewBundle.putString("ADPROFILE", profile.toString());
                  sink.dispatch(previewBundle);
               }

               if(this.scheduler.profileListener != null) {
                  this.scheduler.profileListener.onAdLoaded(profile, ScheduleEvent.PROFILE_READY, source);
               }

               // Sent whenever the profile became ready, whether or not preview mode is on or a
               // listener is set.
               Bundle fetchBundle = new Bundle();
               fetchBundle.putInt("type", AdEventType.AD_FETCH.ordinal());
               fetchBundle.putInt("unit_id", profile.getUnitId());
               fetchBundle.putString("props", props.toString());
               this.scheduler.eventSink.dispatch(fetchBundle);
            }
         }
      }

   }
}
