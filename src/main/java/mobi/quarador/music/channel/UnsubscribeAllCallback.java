package mobi.quarador.music.channel;

import android.util.Log;

import com.pubnub.api.e.a.c.c;
import com.pubnub.api.enums.PNPushType;
import com.evtelin.Property;

import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * Audit response handler that removes every push channel registered for the given token.
 * finishCallback runs once: either right away when nothing is registered, or after the remove
 * response arrives.
 */
public final class UnsubscribeAllCallback extends com.pubnub.api.b.a_2 {

  final com.pubnub.api.b_2 pubNub;
  final String deviceToken;
  final FinishCallback finishCallback;

  public UnsubscribeAllCallback(
      com.pubnub.api.b_2 pubNub, String deviceToken, FinishCallback finishCallback) {
    this.pubNub = pubNub;
    this.deviceToken = deviceToken;
    this.finishCallback = finishCallback;
  }

  @Override
  public void a(Object result, com.pubnub.api.e.a.b_2 status) {
    c e = (c) result;
    SysApplication.getInstance()
        .analyticsClient
        .track(
            "SystemPbnbResponse",
            new Property()
                .addProperty("action", "auditPushChannelProvisions")
                .addProperty("error", status.b),
            true);
    // A null result counts as no registered channels.
    List<String> pnChannels = e == null ? null : e.a;
    Log.d("RealTimeMessageUtil", "unsubPubNubAllChannels - pnChannels: " + pnChannels);

    // remove all channel
    if (pnChannels == null || pnChannels.size() <= 0) {
      ChannelSync.notifyFinish(finishCallback);
      return;
    }

    final List<String> unSubChannel = pnChannels;
    com.pubnub.api.endpoints.push.c requ =
        pubNub
            .e();
    requ.g = deviceToken;
    requ.f = unSubChannel;
    requ.e = PNPushType.GCM;
    requ.a(
        new com.pubnub.api.b.a_2() {
          @Override
          public void a(Object result, com.pubnub.api.e.a.b_2 status) {
            com.pubnub.api.e.a.c.e e = (com.pubnub.api.e.a.c.e) result;
            SysApplication.getInstance()
                .analyticsClient
                .track(
                    "SystemPbnbResponse",
                    new Property()
                        .addProperty("action", "removePushNotificationsFromChannels")
                        .addProperty("error", status.b),
                    true);
            Log.d(
                "RealTimeMessageUtil",
                "unsubPubNubAllChannels - status.isError(): " + status.b);
            Log.d("RealTimeMessageUtil", "unsubPubNubAllChannels - result: " + e);

            // This runs whether or not the remove reported an error, so the caller always
            // continues.
            ChannelSync.notifyFinish(finishCallback);
          }
        });
  }
}
