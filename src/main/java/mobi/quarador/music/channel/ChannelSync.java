/*
 * Keeps this device's PubNub channels in line with the backend on two tracks: GCM push
 * registrations for the device token, and live subscriptions for in-app messages. The PubNub calls
 * here share one lazily built client, which is null while the notification config disables PubNub
 * or a key is missing, and those calls then do nothing. syncChannelsWithFilter fetches channel
 * info from the rms API on a background task, registers the filtered list for push, then audits
 * the token's provisions and removes any channel not on that list. In parallel, syncSubChannels
 * diffs the inbox channel list against current subscriptions, and a listener routes incoming
 * messages by their type field to profile, activity or feed-post refreshes.
 */
package mobi.quarador.music.channel;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;
import com.pubnub.api.models.consumer.push.PNPushListProvisionsResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult;
import com.evtelin.Property;

import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.inbox.model.InboxChannel;
import io.swagger.client.inbox.model.InboxGetChannelsResponse;
import io.swagger.client.rms.api.SubscribeApi;
import io.swagger.client.rms.model.ChannelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.quarador.music.api.ApiCallback;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.IgnoreErrorCallback;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.ActionFragment;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.HelperUtil;
import mobi.quarador.music.standard.util.deeplink.DeepLinkBean;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class ChannelSync {

  /**
   * Cached rms service; it and the Retrofit instance below are built together on first use and
   * never rebuilt.
   */
  private static SubscribeApi subscribeApi;
  private static Retrofit retrofit;

  /**
   * Builds the rms client lazily with a base URL of the server environment's base plus /rms/v1/.
   * The API key is read from the membership login only at that first build, so the same client and
   * key serve every later request.
   */
  private static SubscribeApi getSubscribeApi() {
    if (subscribeApi == null) {

      if (retrofit == null) {
        String mapikey = ApiCenter.getInstance().getMembershipLogin().getApiKey();
        retrofit =
            new Retrofit.Builder()
                .baseUrl(String.format("%s/rms/v1/", ServerEnvironment.getBaseUrl()))
                .addConverterFactory(SysApplication.getInstance().getGsonConverterFactory())
                .client(SysApplication.getInstance().getOkHttpClient(mapikey))
                .build();
      }
      subscribeApi = retrofit.create(SubscribeApi.class);
    }
    return subscribeApi;
  }

  private static PubNub pubNub;

  /**
   * Returns the shared client, creating it on first use. Once created, it is returned even if the
   * config flag later reads 0. Before that, a null return means PubNub is off, a key is empty, or
   * construction threw, which is logged.
   */
  public static PubNub getPubNub() {
    try {
      if (pubNub != null) return pubNub;
      if (ConfigManager.config.notification.isPubnub == 0) return null;
      String subscribeKey = SysApplication.getInstance().getPubnubSubscribeKey();
      String publishKey = SysApplication.getInstance().getPubnubPublishKey();
      Log.d("RealTimeMessageUtil", "initPubNub");
      if (TextUtils.isEmpty(subscribeKey) || TextUtils.isEmpty(publishKey)) return null;
      PNConfiguration pnConfiguration = new PNConfiguration();
      pnConfiguration.setSubscribeKey(subscribeKey);
      pnConfiguration.setPublishKey(publishKey);
      // The setting that points the backend at a local server points PubNub there too.
      String localOrigin = ServerEnvironment.getLocalOrigin();
      if (localOrigin != null) {
        pnConfiguration.setOrigin(localOrigin.replaceFirst("^[a-zA-Z]+://", ""));
        pnConfiguration.setSecure(localOrigin.startsWith("https:"));
      }
      pubNub = new PubNub(pnConfiguration);
      return pubNub;

    } catch (Exception e) {
      Log.e("RealTimeMessageUtil", "getPubNub Exception: " + e);
    }
    return null;
  }

  public static void syncChannels(final long userId) {
    // Artist filtering uses the current session's artist flag.
    syncChannelsWithFilter(userId, SysApplication.getInstance().isArtist());
  }

  /**
   * The background task fetches and filters the channels, adds push registrations, then audits and
   * removes stale ones. syncSubChannels is called right after execute() on the caller's thread and
   * does not wait for that task.
   */
  public static void syncChannelsWithFilter(final long userId, final boolean isArtist) {
    // Returns before any network work when PubNub notifications are off, so neither push sync nor
    // subscription sync runs.
    if (ConfigManager.config.notification.isPubnub == 0) return;
    new AsyncTask<String, Void, Object>() {
      @Override
      protected Object doInBackground(String... strs) {

        List<ChannelInfo> channelInfoList;
        // A user id of 0 means a guest, whose channel list comes from the guest endpoint, keyed
        // only by package name.
        if (userId == 0) {
          channelInfoList = fetchGuestChannels();
        } else {
          channelInfoList = fetchUserChannels(userId);
        }

        // A failed or empty fetch stops here, before any add or removal, so existing push
        // registrations are left as they are.
        if (channelInfoList == null || channelInfoList.size() <= 0) return null;

        List<String> serverChannels = new ArrayList<>();
        for (ChannelInfo channelInfo : channelInfoList) {
          Log.d("RealTimeMessageUtil", "sync: channelInfo: " + channelInfo.toString());
          // A null flag counts as true for both checks. A channel without forPushNotification is
          // pushed, and one without forArtist is kept only for artists. For a non-artist,
          // {forPushNotification: null, forArtist: false} is kept, while {forArtist: null} is
          // skipped.
          boolean forNotify = true;
          if (channelInfo.getForPushNotification() != null
              && !channelInfo.getForPushNotification()) {
            forNotify = false;
          }
          boolean forArtist = true;
          if (channelInfo.getForArtist() != null && !channelInfo.getForArtist()) {
            forArtist = false;
          }
          if (!forNotify) continue;
          String channel = channelInfo.getName();
          if (forArtist && !isArtist) continue;
          serverChannels.add(channel);
        }

        // execute() reads the device token on the calling thread and hands it in as the first task
        // argument.
        final String deviceToken = strs[0];
        final List<String> channels = serverChannels;
        if (channels.size() > 0) {
          // Registers the token for GCM push on the filtered list; the audit below compares
          // provisions against this same list.
          subscribeGcmChannels(channels, deviceToken); // subscribe
        }

        // sync
        auditPushChannels(
            new PNCallback<PNPushListProvisionsResult>() {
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
                List<String> pnChannels = e == null ? null : e.getChannels();
                Log.d(
                    "RealTimeMessageUtil",
                    "syncGCMChannels - acmeChannels: " + channels);
                Log.d("RealTimeMessageUtil", "syncGCMChannels - pnChannels: " + pnChannels);

                // An empty or failed audit removes nothing.
                if (pnChannels == null || pnChannels.size() <= 0) return;
                // Stale registrations are provisions that are not on the server list; for example,
                // provisioned [a, b, c] with server [b] removes [a, c].
                List<String> differenceChannels = subtractChannels(pnChannels, channels);
                if (differenceChannels.size() <= 0) return;
                // remove difference channel
                final String instanceToken = deviceToken;
                final List<String> unSubChannel = differenceChannels;
                if (unSubChannel.size() <= 0) return;
                // The client and token are checked again because this runs later, inside a PubNub
                // callback.
                PubNub pnConfiguration = getPubNub();
                if (pnConfiguration == null) return;
                if (TextUtils.isEmpty(instanceToken)) return;
                Log.d("RealTimeMessageUtil", "unsubPubNubGCMChannel - remove: " + unSubChannel);
                // The removal outcome is only tracked and logged, and a failure is not retried.
                pnConfiguration
                    .removePushNotificationsFromChannels()
                    .deviceId(instanceToken)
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
                            "unsubPubNubGCMChannel - status.isError(): " + status.isError());
                        Log.d("RealTimeMessageUtil", "unsubPubNubGCMChannel - result: " + e);
                      }
                    });
              }
            },
            deviceToken);
        return null;
      }
    }.execute(MainActivity.getInstanceToken());

    // sub
    syncSubChannels();
  }

  /**
   * Mirrors the inbox channel list into live subscriptions: fetchNotifications answers with the
   * channels, which are then diffed against the client's current subscriptions. Only onSuccess is
   * handled here.
   */
  private static void syncSubChannels() {
    ApiCenter.getInstance()
        .fetchNotifications(
            new IgnoreErrorCallback() {
              @Override
              public void onSuccess(Object o) {
                // Any other response type is ignored.
                if (!(o instanceof InboxGetChannelsResponse)) return;

                List<InboxChannel> subList =
                    ((InboxGetChannelsResponse) o).getData();

                List<String> serverChannels = new ArrayList<>();
                for (InboxChannel subModel : subList) {
                  serverChannels.add(subModel.getChannelName());
                }
                List<String> pnChannels = getPushChannels();
                Log.d("RealTimeMessageUtil", "syncSubChannels - acmeChannels: " + serverChannels);
                Log.d("RealTimeMessageUtil", "syncSubChannels - pnChannels: " + pnChannels);

                // With no current subscriptions, or no client, the whole server list is
                // subscribed. subscribeChannels returns early on an empty list, and
                // subPubNubChannel returns early on a missing client.
                if (pnChannels == null || pnChannels.size() <= 0) {
                  subscribeChannels(serverChannels);
                  return;
                }

                // PN channels.remove(serverChannels)
                List<String> differenceC = subtractChannels(pnChannels, serverChannels);
                unsubscribeChannels(differenceC);

                // serverChannels.remove(PN channels)
                differenceC = subtractChannels(serverChannels, pnChannels);
                subscribeChannels(differenceC);
              }
            });
  }

  /**
   * Set difference of channels1 minus channels2 by string equality. Duplicates collapse and the
   * result order follows the HashSet, not the input; names that appear only in channels2 are
   * ignored.
   */
  static ArrayList<String> subtractChannels(List<String> channels1, List<String> channels2) {
    Set<String> set = new HashSet<>(channels1);
    set.removeAll(channels2);
    return new ArrayList<>(set);
  }

  /**
   * Skips null or empty lists so no empty subscribe request is sent.
   */
  static void subscribeChannels(final List<String> channels) {
    if (channels == null || channels.size() == 0) return;
    Log.d("RealTimeMessageUtil", "syncSubChannels - add: " + channels);
    subPubNubChannel(channels);
  }

  /**
   * Runs the request synchronously, so it must be called off the main thread, as doInBackground
   * does. Returns the body, which Retrofit leaves null for an unsuccessful status, or null after a
   * logged exception.
   */
  static List<ChannelInfo> fetchUserChannels(final long userId) {
    try {
      Call<List<ChannelInfo>> retrofitCall =
          getSubscribeApi()
              .usersUserIdChannelsGet(userId, SysApplication.getInstance().getPackageName());
      Response<List<ChannelInfo>> responseResult = retrofitCall.execute();
      return responseResult.body();

    } catch (Exception e) {
      Log.e("RealTimeMessageUtil", "getAcmeChannels error: " + e);
    }
    return null;
  }

  /**
   * Same synchronous pattern as fetchUserChannels, for guests, keyed only by package name.
   */
  static List<ChannelInfo> fetchGuestChannels() {
    try {
      Call<List<ChannelInfo>> retrofitCall =
          getSubscribeApi()
              .guestStorePackageNameChannelsGet(SysApplication.getInstance().getPackageName());
      Response<List<ChannelInfo>> responseResult = retrofitCall.execute();
      return responseResult.body();

    } catch (Exception e) {
      Log.e("RealTimeMessageUtil", "getGuestChannels error: " + e);
    }
    return null;
  }

  /**
   * Null-tolerant wrapper, so callers can pass an optional FinishCallback.
   */
  public static void notifyFinish(FinishCallback finishCallback) {
    if (finishCallback != null) {
      finishCallback.onFinish();
    }
  }

  /**
   * Returns the channels the client is subscribed to for live messages, or null when no client
   * exists; syncSubChannels reads null as nothing subscribed.
   */
  public static List<String> getPushChannels() {
    PubNub pubNub = getPubNub();
    if (pubNub == null) return null;
    return pubNub.getSubscribedChannels();
  }

  /**
   * Queries which channels the token is provisioned on for GCM push. With no client or an empty
   * token it returns without ever calling the callback, so anything waiting on that callback never
   * hears back.
   */
  public static void auditPushChannels(
      final PNCallback<PNPushListProvisionsResult> callback, final String deviceToken) {
    PubNub pubNub = getPubNub();
    if (pubNub == null) return;
    if (TextUtils.isEmpty(deviceToken)) return;
    pubNub.auditPushChannelProvisions().deviceId(deviceToken).pushType(PNPushType.GCM).async(callback);
  }

  /**
   * Registers the token for GCM push on the given channels. Empty input, a missing client or an
   * empty token make it a no-op, and the response is only tracked in analytics and logged.
   */
  public static void subscribeGcmChannels(final List<String> channels, final String deviceToken) {
    if (channels == null || channels.size() <= 0) return;
    PubNub pnConfiguration = getPubNub();
    if (pnConfiguration == null) return;
    if (TextUtils.isEmpty(deviceToken)) return;
    Log.d("RealTimeMessageUtil", "subPubNubGCMChannel - add: " + channels);
    pnConfiguration
        .addPushNotificationsOnChannels()
        .pushType(PNPushType.GCM)
        .channels(channels)
        .deviceId(deviceToken)
        .async(
        new PNCallback<PNPushAddChannelResult>() {
          @Override
          public void onResponse(PNPushAddChannelResult result, PNStatus status) {
            PNPushAddChannelResult e = result;
            SysApplication.getInstance()
                .analyticsClient
                .track(
                    "SystemPbnbResponse",
                    new Property()
                        .addProperty("action", "addPushNotificationsOnChannels")
                        .addProperty("error", status.isError()),
                    true);
            Log.d("RealTimeMessageUtil", "status.isError(): " + status.isError());
            Log.d("RealTimeMessageUtil", "result: " + e);
          }
        });
  }

  /**
   * Unlike subPubNubChannel, this asks for presence events and registers no listener.
   */
  public static void subscribeChannel(String channel) {
    if (TextUtils.isEmpty(channel)) return;
    PubNub pubNub = getPubNub();
    if (pubNub == null) return;
    pubNub.subscribe().channels(Collections.singletonList(channel)).withPresence().execute();
  }

  /**
   * Subscribes the channels first, then registers a listener that handles status, message and
   * presence events.
   */
  private static void subPubNubChannel(List<String> channels) {
    if (channels == null || channels.size() == 0) return;
    PubNub pubNub = getPubNub();
    if (pubNub == null) return;
    Log.d("RealTimeMessageUtil", "PubNub: subPubNubChannel channels: " + channels);
    pubNub.subscribe().channels(channels).execute();
    pubNub.addListener(
        new SubscribeCallback() {
          @Override
          public void status(PubNub pubNub, PNStatus status) {
            try {
              // Unexpected disconnects and timeouts trigger a reconnect only while the device
              // reports a network connection; other statuses are just logged.
              if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
                if (SysApplication.getInstance().isNetworkConnected()) pubNub.reconnect();
              } else if (status.getCategory() == PNStatusCategory.PNTimeoutCategory) {
                if (SysApplication.getInstance().isNetworkConnected()) pubNub.reconnect();
              } else {
                Log.d("RealTimeMessageUtil", "PubNub: status:" + status);
              }
            } catch (Exception e) {
              Log.e("RealTimeMessageUtil", "PubNub: getActionCallback() status() Exception: ", e);
            }
          }

          @Override
          public void message(PubNub pubNub, PNMessageResult message) {
            if (message == null) return;
            Log.d("RealTimeMessageUtil", "PubNubAction: message: " + message.getMessage());
            JsonElement l1 = message.getMessage();
            if (l1 == null) return;
            if (!(l1 instanceof JsonObject)) return;

            // receive bean
            JsonObject obj = l1.getAsJsonObject();
            JsonElement l2 = obj.get("message");
            if (l2 == null) return;
            if (!(l2 instanceof JsonObject)) return;
            JsonObject obj2 = l2.getAsJsonObject();
            JsonElement l3 = obj2.get("type");
            if (l3 == null) return;
            if (!l3.isJsonPrimitive() || !l3.getAsJsonPrimitive().isString()) return;
            String type = l3.getAsString();
            switch (type) {
              case "system:user-profile-notify":
                // Profile and credit refresh only for a logged-in session; guests ignore the
                // notice.
                if (SysApplication.loggedIn) {
                  ApiCenter.getInstance().fetchUser();
                  HelperUtil.fetchCredit(null);
                }
                break;

              case "system:activity-notify":
                refreshActionFragments(obj2);
                break;

              case "system:single-feed-post-notify":
                {
                  // Feed-post notices carry meta.deeplink, and only links that parse to ui "feed"
                  // with a non-empty elementId go further.
                  JsonElement meta = obj2.get("meta");
                  if (meta == null) return;
                  if (!(meta instanceof JsonObject)) return;
                  JsonElement l7 = meta.getAsJsonObject().get("deeplink");
                  if (l7 == null) return;
                  if (!l7.isJsonPrimitive() || !l7.getAsJsonPrimitive().isString()) return;
                  String l7Origin = l7.getAsString();
                  // parse
                  DeepLinkBean deepLinkBean = DeepLinkUtil.parseLink(l7Origin);
                  if (deepLinkBean != null && "feed".equals(deepLinkBean.ui)) {
                    String val = deepLinkBean.elementId;
                    if (!TextUtils.isEmpty(val)) {
                      long feedId = Long.valueOf(val);
                      // refresh the post only when it is already loaded
                      if (SysApplication.getInstance().feedPostsViewModel.getPost(feedId) != null) {
                        // On success the loaded post is replaced with the fetched copy; errors are
                        // dropped.
                        ApiCenter.getInstance()
                            .fetchPost(
                                feedId,
                                new ApiCallback() {
                                  @Override
                                  public void onSuccess(Object o) {
                                    if (o instanceof FeedGetPostResponse) {
                                      SysApplication.getInstance()
                                          .feedPostsViewModel
                                          .updatePost(
                                              new FeedPost2(
                                                  ((FeedGetPostResponse) o)
                                                      .getData()));
                                    }
                                  }

                                  @Override
                                  public void onError(Object o) {}
                                });
                      }
                    }
                  }
                }
                break;
            }
          }

          @Override
          public void presence(PubNub pubNub, PNPresenceEventResult presence) {
            Log.d("RealTimeMessageUtil", "PubNubAction: presence:" + presence.getEvent());
          }

          // Signal, user, space, membership and message-action events are received but ignored.
          @Override
          public void signal(PubNub pubNub, PNSignalResult signal) {
          }

          @Override
          public void user(PubNub pubNub, PNUserResult user) {
          }

          @Override
          public void space(PubNub pubNub, PNSpaceResult space) {
          }

          @Override
          public void membership(PubNub pubNub, PNMembershipResult membership) {
          }

          @Override
          public void messageAction(PubNub pubNub, PNMessageActionResult messageAction) {
          }

          // Only meta.action "UPDATE" triggers a reload, and the break means only the first
          // ActionFragment in MainActivity.fragments is reloaded.
          private void refreshActionFragments(JsonObject obj2) {
            JsonElement l4 = obj2.get("meta");
            if (l4 == null) return;
            if (!(l4 instanceof JsonObject)) return;
            JsonObject obj4 = l4.getAsJsonObject();
            JsonElement l5 = obj4.get("action");
            if (l5 == null) return;
            if (!l5.isJsonPrimitive() || !l5.getAsJsonPrimitive().isString()) return;
            String action = l5.getAsString();
            if ("UPDATE".equals(action)) {
              List<Fragment> fragments = MainActivity.fragments;
              if (fragments == null || fragments.size() <= 0) return;
              for (Fragment fragment : fragments) {
                if (fragment instanceof ActionFragment) {
                  ((ActionFragment) fragment).requestLoadNewData();
                  break;
                }
              }
            }
          }
        });
  }

  /**
   * Unsubscribes live-message channels; null or empty input and a missing client make it a no-op.
   */
  static void unsubscribeChannels(List<String> channels) {
    if (channels == null || channels.size() == 0) return;
    PubNub pubNub = getPubNub();
    if (pubNub == null) return;
    Log.d("RealTimeMessageUtil", "unsubPubNubChannels: " + channels);
    pubNub.unsubscribe().channels(channels).execute();
  }

  /**
   * Empty names are dropped before the single-element list is built.
   */
  public static void unsubscribeChannel(String channel) {
    if (TextUtils.isEmpty(channel)) return;
    unsubscribeChannels(Collections.singletonList(channel));
  }
}
