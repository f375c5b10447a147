/*
 * Builds intents for the feed, fan-feed, comment, reply, star-board and history screens, and sends
 * a guest to the login screen first. buildIntent is the central step: for a logged-in user it
 * targets the requested screen; otherwise it returns a login intent and stores on the application
 * singleton a callback that later points that same intent at the requested screen and starts it.
 * The open methods add extras from an optional params map to the intent that buildIntent returns,
 * then start it. Some of them first put the model into a shared view model so the opened screen
 * can read it without reloading.
 */
package mobi.quarador.music.standard.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.feed.model.FeedComment;

import java.util.HashMap;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.CommentReplyActivity;
import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.FanFeedReplyActivity;
import mobi.quarador.music.standard.FanFeedSingleActivity;
import mobi.quarador.music.standard.HistoryActivity;
import mobi.quarador.music.standard.LoginActivity;
import mobi.quarador.music.standard.NotzzSinglePageActivity;
import mobi.quarador.music.standard.StarBoardActivity;
import mobi.quarador.music.standard.application.LoginCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.util.frequency.FreqUtil;

public final class Navigator {

  /**
   * Any extras put on the returned intent after this call are carried through login, because the
   * stored callback captures this same Intent object and only changes its component. A null
   * entryType is sent as TYPE_NONE's ordinal.
   */
  private static Intent buildIntent(
      Context context, Class<?> targetComponentClass, ApiCenter.EntryType entryType) {
    if (SysApplication.loggedIn) {
      // Clearing the callback keeps an earlier pending redirect from firing after a later login.
      SysApplication.getInstance().loginCallback = null;
      return new Intent(context, targetComponentClass);
    } else {
      final Intent target = new Intent(context, LoginActivity.class)
          .putExtra("EXTRA_ENTRY_TYPE",
              (entryType == null ? ApiCenter.EntryType.TYPE_NONE : entryType).ordinal());
      // after a successful login, the same intent is redirected to the requested screen
      SysApplication.getInstance().loginCallback = () -> {
        startComponent(context, target, targetComponentClass);
      };
      return target;
    }
  }

  /**
   * setComponent swaps the login target for the requested class while keeping every extra already
   * on the intent.
   */
  private static void startComponent(Context context, Intent target, Class<?> type) {
    target.setComponent(new ComponentName(context, type));
    context.startActivity(target);
  }

  /**
   * Unlike buildIntent, the caller supplies the callback to run after login instead of a redirect.
   */
  private static Intent buildLoginIntent(
      Context context, ApiCenter.EntryType entryType, LoginCallback callback) {
    SysApplication.getInstance().loginCallback = callback;
    return new Intent(context, LoginActivity.class)
        .putExtra("EXTRA_ENTRY_TYPE",
            (entryType == null ? ApiCenter.EntryType.TYPE_NONE : entryType).ordinal());
  }

  public static void openHistory(Context context, ApiCenter.EntryType entryType) {
    Navigator.startActivityFor(context, HistoryActivity.class, entryType);
  }

  /**
   * The selected model is published to the shared fan-feed view model before the comment screen
   * opens, so that screen can show the post at once.
   */
  public static void openFanFeedItem(Context context, FanFeedBean model,
      HashMap<String, Object> params) {
    if (model == null) {
      return;
    }
    SysApplication.getInstance().fanFeedListViewModel.getSelectedFanFeedLiveData().setValue(model);
    openFanFeedComment(context, model.id, params);
  }

  public static void openFanFeed(Context context, long fanFeedId, HashMap<String, Object> params) {
    if (context == null) {
      return;
    }
    Intent intent = buildIntent(context, FanFeedSingleActivity.class, null)
        .putExtra("fanFeedId", fanFeedId);
    if (params != null) {
      // The source value must be non-null here because toString is called on it, and
      // isPopupSuperstarExplain must map to a Boolean or the unboxing cast throws.
      if (params.containsKey("source")) {
        intent.putExtra("source", params.get("source").toString());
      }
      if (params.containsKey("isPopupSuperstarExplain")) {
        intent.putExtra("isPopupSuperstarExplain",
            (boolean) params.get("isPopupSuperstarExplain"));
      }
    }
    context.startActivity(intent);
  }

  /**
   * Ids of zero or below are ignored, so the star board never opens for an unsaved or unknown fan
   * feed.
   */
  public static void openStarBoardFanFeedItem(Context context, FanFeedBean model) {
    if (model == null) {
      return;
    }
    if (model.id <= 0) {
      return;
    }
    SysApplication.getInstance().fanFeedListViewModel.getSelectedFanFeedLiveData().setValue(model);
    openStarBoard(context, model.id);
  }

  private static void openStarBoard(Context context, long id) {
    if (context == null) {
      return;
    }
    Intent intent =
        buildIntent(context, StarBoardActivity.class, null).putExtra("fanFeedId", id);
    context.startActivity(intent);
  }

  public static void openFanFeedComment(Context context, long fanFeedId,
      HashMap<String, Object> params) {
    if (context == null) {
      return;
    }
    Intent intent =
        buildIntent(context, FanFeedCommentActivity.class, ApiCenter.EntryType.TYPE_FANFEED)
            .putExtra("fanFeedId", fanFeedId);
    if (params != null) {
      if (params.containsKey("source")) {
        intent.putExtra("source", params.get("source").toString());
      }
      // A mention needs both keys and a non-null name, and mentionUserId must be a Long. When
      // present it also forces zoomVideoToSmall to true, so a separate zoomVideoToSmall entry is
      // read only when there is no mention.
      if (params.containsKey("mentionUserId") &&
          params.containsKey("mentionName") &&
          params.get("mentionName") != null) {
        intent.putExtra("mentionUserId",
            (long) params.get("mentionUserId"));
        intent.putExtra("mentionName",
            (String) params.get("mentionName"));
        intent.putExtra("zoomVideoToSmall", true);
      } else if (params.containsKey("zoomVideoToSmall")) {
        intent.putExtra("zoomVideoToSmall",
            (boolean) params.get("zoomVideoToSmall"));
      }
    }
    context.startActivity(intent);
  }

  /**
   * Passes no params, so the reply screen opens without source, mention or keyboard extras.
   */
  public static void openFanFeedCommentReply(Context context, FanFeedComment component) {
    if (context == null) {
      return;
    }
    if (component == null) {
      return;
    }
    openFanFeedReply(context, component.getPostId(), component.getCommentId(), null);
  }

  public static void openFanFeedReply(Context context, long fanFeedId, long fanFeedCommentId,
      HashMap<String, Object> params) {
    if (context == null) {
      return;
    }
    Intent intent = buildIntent(context, FanFeedReplyActivity.class, null);
    intent.putExtra("fanFeedId", fanFeedId);
    intent.putExtra("fanFeedCommentId", fanFeedCommentId);
    if (params != null) {
      if (params.containsKey("source")) {
        // String.valueOf turns a null source into the text "null" instead of throwing, unlike the
        // toString calls in openFanFeed and openFanFeedComment.
        intent.putExtra("source", String.valueOf(params.get("source")));
      }
      if (params.containsKey("mentionUserId") &&
          params.containsKey("mentionName") &&
          params.get("mentionName") != null) {
        intent.putExtra("mentionUserId",
            (long) params.get("mentionUserId"));
        intent.putExtra("mentionName",
            String.valueOf(params.get("mentionName")));
      }
      if (params.containsKey("isPopupKeyboard")) {
        intent.putExtra("isPopupKeyboard", (boolean) params.get("isPopupKeyboard"));
      }
    }
    context.startActivity(intent);
  }

  public static void openNotzzPage(Context context, long notzzPostId,
      HashMap<String, Object> params) {
    if (context == null) {
      return;
    }
    Intent intent =
        buildIntent(context, NotzzSinglePageActivity.class, null).putExtra("postId",
            notzzPostId);
    if (params != null) {
      if (params.containsKey("source")) {
        intent.putExtra("source", String.valueOf(params.get("source")));
      }
      if (params.containsKey("isPopupSuperstarExplain")) {
        intent.putExtra("isPopupSuperstarExplain",
            (boolean) params.get("isPopupSuperstarExplain"));
      }
    }
    context.startActivity(intent);
  }

  public static void openFeedCommentsItem(Context context, FeedPost2 model,
      HashMap<String, Object> params) {
    if (model == null) {
      return;
    }
    // The post is cached in the shared feed view model before the comment screen opens.
    SysApplication.getInstance().feedPostsViewModel.cachePost(model);
    openFeedComments(context, model.getPostId(), params);
  }

  public static void openFeedComments(Context context, long feedPostId,
      HashMap<String, Object> params) {
    if (context == null) {
      return;
    }
    Intent intent =
        buildIntent(context, CommentActivity.class, ApiCenter.EntryType.TYPE_FEED_CONTENT).putExtra(
            "postId", feedPostId);
    if (params != null) {
      if (params.containsKey("source")) {
        intent.putExtra("source", String.valueOf(params.get("source")));
      }
      if (params.containsKey("mentionUserId") &&
          params.containsKey("mentionName") &&
          params.get("mentionName") != null) {
        intent.putExtra("mentionUserId",
            (long) params.get("mentionUserId"));
        intent.putExtra("mentionName",
            String.valueOf(params.get("mentionName")));
        intent.putExtra("zoomVideoToSmall", true);
      } else if (params.containsKey("zoomVideoToSmall")) {
        intent.putExtra("zoomVideoToSmall",
            (boolean) params.get("zoomVideoToSmall"));
      }
      if (params.containsKey("isPopupKeyboard")) {
        intent.putExtra("isPopupKeyboard", (boolean) params.get("isPopupKeyboard"));
      }
    }
    // Sets the browse-frequency entry for key 1 to 1 each time feed comments are opened.
    FreqUtil.getInstance().browseTimes.put(1, 1);
    context.startActivity(intent);
  }

  public static void openFeedReplyForComment(Context context, FeedComment component,
      HashMap<String, Object> params) {
    if (context == null) {
      return;
    }
    if (component == null) {
      return;
    }
    openFeedReply(context, component.getPostId(), component.getCommentId(), params);
  }

  public static void openFeedReply(Context context, long postId, long commentId,
      HashMap<String, Object> params) {
    if (context == null) {
      return;
    }
    Intent intent = buildIntent(context, CommentReplyActivity.class, null);
    intent.putExtra("postId", postId);
    intent.putExtra("commentId", commentId);
    if (params != null) {
      if (params.containsKey("source")) {
        intent.putExtra("source", String.valueOf(params.get("source")));
      }
      if (params.containsKey("mentionUserId") &&
          params.containsKey("mentionName") &&
          params.get("mentionName") != null) {
        intent.putExtra("mentionUserId",
            (long) params.get("mentionUserId"));
        intent.putExtra("mentionName",
            String.valueOf(params.get("mentionName")));
      }
      if (params.containsKey("isPopupKeyboard")) {
        intent.putExtra("isPopupKeyboard", (boolean) params.get("isPopupKeyboard"));
      }
    }
    context.startActivity(intent);
  }

  /**
   * The post is cached and the browse entry is set before the context check, so both happen even
   * when context is null and no screen opens.
   */
  public static void openStarBoardFeedItem(Context context, FeedPost2 model) {
    if (model == null) {
      return;
    }
    long feedId = model.getPostId();
    if (feedId <= 0) {
      return;
    }
    SysApplication.getInstance().feedPostsViewModel.cachePost(model);
    FreqUtil.getInstance().browseTimes.put(1, 1);
    if (context == null) {
      return;
    }
    Intent intent = buildIntent(context, StarBoardActivity.class, null)
        .putExtra("feedId", feedId);
    context.startActivity(intent);
  }

  /**
   * A logged-in user gets the callback run at once, on the calling thread. Otherwise the callback
   * is stored for the login screen; with a null context nothing is stored and nothing opens.
   */
  public static void requireLogin(Context context, ApiCenter.EntryType et,
      final LoginCallback callback) {
    if (SysApplication.loggedIn) {
      if (callback != null) {
        callback.loginSuccess();
      }
      return;
    }
    if (context == null) {
      return;
    }
    context.startActivity(buildLoginIntent(context, et, callback));
  }

  /**
   * Goes through buildIntent, so a guest lands on login and is sent on to activityClass
   * afterwards.
   */
  public static void startActivityFor(Context context, final Class<?> activityClass,
      ApiCenter.EntryType et) {
    if (context == null) {
      return;
    }
    context.startActivity(buildIntent(context, activityClass, et));
  }
}
