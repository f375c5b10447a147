/*
 * Audit callback that clears every GCM push registration of one device token and then signals
 * completion. Passed to an audit of the token's provisions, it removes the whole returned channel
 * list in one request. It then calls the FinishCallback through ChannelSync.notifyFinish, either
 * at once when nothing is provisioned or after the removal responds, whatever its error status.
 */
package mobi.quarador.music.channel;

import android.util.Log;

import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushListProvisionsResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult;
import com.evtelin.Property;

import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;

public final class UnsubscribeAllCallback implements PNCallback<PNPushListProvisionsResult> {

  /**
   * Client, token and finish callback are fixed at construction; finishCallback may be null, which
   * notifyFinish tolerates.
   */
  final PubNub pubNub;
  final String deviceToken;
  final FinishCallback finishCallback;

  public UnsubscribeAllCallback(
      PubNub pubNub, String deviceToken, FinishCallback finishCallback) {
    this.pubNub = pubNub;
    this.deviceToken = deviceToken;
    this.finishCallback = finishCallback;
  }

  @Override
  public void onResponse(PNPushListProvisionsResult result, PNStatus status) {
    PNPushListProvisionsResult e = result;
    SysApplication.getInstance()
        .analyticsClient
        .track(
            "SystemPbnbResponse",
            new Property()
                .addProperty("action", "auditPushChannelProvisions")
                .addProperty("error", status.isError()),
            true);
    // A null result, as on an error, reads as no channels, so the finish callback still runs.
    List<String> pnChannels = e == null ? null : e.getChannels();
    Log.d("RealTimeMessageUtil", "unsubPubNubAllChannels - pnChannels: " + pnChannels);

    // remove all channel
    if (pnChannels == null || pnChannels.size() <= 0) {
      ChannelSync.notifyFinish(finishCallback);
      return;
    }

    final List<String> unSubChannel = pnChannels;
    // Every provisioned channel is removed in a single request, with no filtering.
    pubNub
        .removePushNotificationsFromChannels()
        .deviceId(deviceToken)
        .channels(unSubChannel)
        .pushType(PNPushType.GCM)
        .async(
        new PNCallback<PNPushRemoveChannelResult>() {
          @Override
          public void onResponse(PNPushRemoveChannelResult result, PNStatus status) {
            PNPushRemoveChannelResult e = result;
            SysApplication.getInstance()
                .analyticsClient
                .track(
                    "SystemPbnbResponse",
                    new Property()
                        .addProperty("action", "removePushNotificationsFromChannels")
                        .addProperty("error", status.isError()),
                    true);
            Log.d(
                "RealTimeMessageUtil",
                "unsubPubNubAllChannels - status.isError(): " + status.isError());
            Log.d("RealTimeMessageUtil", "unsubPubNubAllChannels - result: " + e);

            // Finish is signalled even when the removal failed, so callers learn only that the
            // pass ended.
            ChannelSync.notifyFinish(finishCallback);
          }
        });
  }
}
