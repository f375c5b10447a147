/*
 * Gathers the boost rules and helpers for both feeds. The credit read from creditViewModel drives
 * the star limits at ten credits a star, and getStarsToFirst turns the ranked boosters into the #1
 * offer. The text helpers colour names, messages and mentions, and they substitute the artist's or
 * the signed-in user's own name, avatar and badge. The conversion methods turn server fan feed
 * posts and superstar bars into FanFeedBean and BoostEntry lists. applySuperstarMap or cacheStars
 * then attach those boosters to posts and store them in the app cache.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evtelin.Property;

import io.swagger.client.fanfeed.model.FanFeedContent;
import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.fanfeed.model.FanFeedSuperstar;
import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse;
import io.swagger.client.fanfeed.model.FanFeedSuperstarList;
import io.swagger.client.fanfeed.model.FanFeedUser;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedStarUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quarador.android.a878.R;

import mobi.quarador.music.standard.NotzzUploadActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.CommentList;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;

/**
 * Boost calculations and the small conversions and texts around boosters. A superstar costs ten
 * credits; the boost card offers the stars needed to become #1 on a post, all the stars the
 * credit buys, and one star.
 */
public final class BoostUtils {

    /**
     * Key in the shared preferences that records that the boost explanation was confirmed.
     */
    private static final String HINT_SHOWN = "boost_hint_shown";

    private BoostUtils() {
    }

    private static double getCredit() {
        // The credit arrives as text. Double.parseDouble throws on text that is not a number, and
        // the exception propagates to every caller below.
        return Double.parseDouble(SysApplication.getInstance().creditViewModel.getStars());
    }

    /** Whether the credit pays for this many superstars. */
    public static boolean hasEnoughStars(int stars) {
        // Ten credits a star. With 35 credits, 3 stars cost 30 and pass, while 4 stars cost 40 and
        // fail.
        return getCredit() >= stars * 10.0;
    }

    /** The superstars the credit buys. */
    public static int getMaxBoost() {
        // The int cast truncates, so 35 credits buy 3 stars and 9 credits buy none.
        return (int) (getCredit() / 10);
    }

    /** The post's top booster, or null when nobody boosted it. */
    public static BoostEntry getTopEntry(CommentList post) {
        if (post == null) {
            return null;
        }
        BoostEntry top = null;
        for (BoostEntry entry : post.getBoostEntries()) {
            // The strict comparison keeps the earlier entry on a tie, so list order decides
            // between equal boosters. An empty list gives null.
            if (top == null || entry.boostCount > top.boostCount) {
                top = entry;
            }
        }
        return top;
    }

    /** The top booster of a post held by the feed or fan feed view model. */
    public static BoostEntry findTopEntry(boolean fanFeed, long postId) {
        // Each feed keeps its posts in its own view model; a post that neither holds gives null
        // and so no top booster.
        CommentList post = fanFeed
                ? SysApplication.getInstance().fanFeedListViewModel.findFanFeed(postId)
                : SysApplication.getInstance().feedPostsViewModel.getPost(postId);
        return getTopEntry(post);
    }

    /**
     * The superstars the user must add to pass the top booster; 0 when the user is the top booster
     * already.
     */
    public static int getStarsToFirst(BoostEntry top, long userId, int myCount) {
        if (top == null) {
            // With no booster yet, a single star makes the user #1.
            return 1;
        }
        if (top.userId == userId) {
            return 0;
        }
        // One more than the gap. With the top booster at 12 and the user at 5, the result is 8,
        // giving 13 against 12. When cached counts put the user ahead, the gap goes negative, and
        // the floor of 1 still offers one star.
        return Math.max(1, top.boostCount - myCount + 1);
    }

    /** "12" or, with plus, "+12"; large counts are shortened as elsewhere in the app. */
    public static String formatStars(int count, boolean plus) {
        return (plus ? "+" : "") + TextFormatter.formatCount(count);
    }

    /**
     * The user's name in bold main colour, then the message in the secondary colour.
     */
    public static CharSequence formatMessage(String name, String message) {
        Context context = SysApplication.getInstance();
        SpannableStringBuilder text = new SpannableStringBuilder();
        // A missing name leaves only the coloured message, with no leading space.
        if (!TextUtils.isEmpty(name)) {
            SpannableString nameSpan = new SpannableString(name);
            nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_color)),
                    0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(nameSpan);
        }
        if (!TextUtils.isEmpty(message)) {
            // The space is added only when a name comes before the message.
            if (text.length() > 0) {
                text.append(' ');
            }
            // The span starts after the name and the space, so only the message takes the
            // secondary colour.
            int start = text.length();
            text.append(message);
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.secondary_color)),
                    start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** An @mention in the main colour. */
    public static CharSequence formatMention(String mention) {
        SpannableString text = new SpannableString(mention);
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SysApplication.getInstance(), R.color.main_color)),
                0, mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** The artist shows under the app's artist name, the signed-in user under their own name. */
    public static String getDisplayName(Boolean artist, long userId, String name) {
        // A null artist flag counts as not the artist.
        if (Boolean.TRUE.equals(artist)) {
            return SysApplication.getInstance().getString(R.string.notzz_name);
        }
        // The userId > 0 guard stops an unknown id of 0 from matching the signed-in id while
        // nobody is signed in.
        if (userId > 0 && userId == SysApplication.userId) {
            return SysApplication.getInstance().getMyNickName();
        }
        return name;
    }

    /** The artist shows with the artist's icon, the signed-in user with their own avatar. */
    public static String getAvatarUrl(Boolean artist, long userId, String url) {
        if (Boolean.TRUE.equals(artist)) {
            return "https://artisticon.example/" + SysApplication.shortPackageName + ".png";
        }
        if (userId > 0 && userId == SysApplication.userId) {
            return SysApplication.getInstance().getMyIconUrl();
        }
        return url;
    }

    /** The superfan badge; for the signed-in user it follows the own subscription. */
    public static boolean isBadgeVisible(Boolean superFan, long userId) {
        // The server's superfan flag for the signed-in user may be out of date, so the current
        // subscription state is used instead.
        if (userId > 0 && userId == SysApplication.userId) {
            return SysApplication.getInstance().isSubscribed();
        }
        return Boolean.TRUE.equals(superFan);
    }

    /** The sticker a comment's macro arguments carry, or "" when none. */
    @SuppressWarnings("unchecked")
    public static String getArticonUri(Map<String, Object> macroArguments) {
        String uri = "";
        if (macroArguments == null) {
            return uri;
        }
        // When several arguments are stickers, the last one in the map's iteration order wins.
        for (Object value : macroArguments.values()) {
            if (value instanceof Map && "STICKER".equals(String.valueOf(((Map<String, Object>) value).get("type")))) {
                uri = String.valueOf(((Map<String, Object>) value).get("value"));
            }
        }
        return uri;
    }

    /** The sticker named in fan feed content metadata ({"articon":"x.png"}), or "". */
    public static String getArticonId(String metadata) {
        if (TextUtils.isEmpty(metadata)) {
            return "";
        }
        try {
            // optString gives "" when the key is missing, so JSON without a sticker also yields
            // "".
            return new JSONObject(metadata).optString("articon");
        } catch (JSONException e) {
            return "";
        }
    }

    public static boolean hasDeepLink(String link) {
        return !TextUtils.isEmpty(link);
    }

    /** A web link, followed through its redirect to the app link it stands for. */
    public static boolean isRedirectLink(String link) {
        // The case-insensitive prefix covers both http and https, in any letter case.
        return link != null && link.toLowerCase().startsWith("http");
    }

    /** A link the app opens itself (esc:// or escapex://). */
    public static boolean isAppDeepLink(String link) {
        return link != null && (link.startsWith("esc://") || link.startsWith("escapex://"));
    }

    public static boolean isFanFeedLink(String link) {
        // The link is parsed only after isAppDeepLink passes, so DeepLinkUtil never sees web links
        // or null.
        return isAppDeepLink(link) && "fanfeed".equals(DeepLinkUtil.parseLink(link).ui);
    }

    /** Offers the link to the apps that share text. */
    public static void shareUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * Opens the artist's post editor with a fan feed post linked and its author mentioned.
     */
    public static void repost(Context context, long postId, long authorId, String authorName) {
        // The fan feed post is passed as an app deep link built from the short package name, so
        // the editor can link back to it.
        context.startActivity(new Intent(context, NotzzUploadActivity.class)
                .putExtra("deeplink", "esc://" + SysApplication.shortPackageName + "/fanfeed/" + postId)
                .putExtra("userId", authorId)
                .putExtra("userName", authorName));
    }

    /** Height over width of the post's media, 1 when unknown. */
    public static float getAspectRatio(FeedPost2 post) {
        Integer width = post == null ? null : post.getMediaWidth();
        Integer height = post == null ? null : post.getMediaHeight();
        // A missing or non-positive size on either side falls back to a square.
        if (width == null || height == null || width <= 0 || height <= 0) {
            return 1f;
        }
        // For example, width 1080 and height 1920 give 1.78, so the row is drawn taller than it is
        // wide.
        return height / (float) width;
    }

    /**
     * Explains superstars once, before the first boost; afterwards the listener runs at once.
     */
    public static void showBoostHint(Activity activity, View.OnClickListener listener) {
        // The flag lives in the app's shared preferences, so the hint shows at most once per
        // installation once confirmed.
        SharedPreferences preferences = SysApplication.getInstance().preferenceHelper.preferences;
        if (preferences.getBoolean(HINT_SHOWN, false)) {
            // The listener gets a null view in both branches, so it must not read its argument.
            listener.onClick(null);
            return;
        }
        DialogUtil.showConfirmDialog(activity, activity.getString(R.string.boost_hint),
                activity.getString(R.string.ok), () -> {
                    // The flag is written only in the confirm callback, so the hint counts as
                    // shown only after the user presses OK.
                    preferences.edit().putBoolean(HINT_SHOWN, true).apply();
                    listener.onClick(null);
                });
    }

    /** The popup holding the boost card; FeedBoostManager and FanFeedBoostManager bind it. */
    public static PopupWindow createBoostPopup(Activity activity) {
        View card = LayoutInflater.from(activity).inflate(R.layout.boost_popup, null);
        // The final true makes the popup focusable, so it takes key input, including back, while
        // open.
        PopupWindow popup = new PopupWindow(card, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable lets the outside-touch setting close the popup when
        // the user taps outside the card.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        return popup;
    }

    /** Counts a credit purchase made to boost, by the screen it was made on. */
    public static void trackIapSuccess(String source) {
        SysApplication.getInstance().analyticsClient.track("BoostIAPSuccess", new Property().withSource(source));
    }

    /** A booster from the feed's star users; null without a user id. */
    public static BoostEntry toBoostEntry(FeedStarUser user) {
        if (user == null || user.getUserId() == null) {
            return null;
        }
        // Missing post id, comment id or count become 0, and missing flags become false, so later
        // sorting and comparing never unbox null.
        BoostEntry entry = new BoostEntry(user.getPostId() == null ? 0L : user.getPostId());
        entry.userId = user.getUserId();
        entry.commentId = user.getLatestCommentId() == null ? 0L : user.getLatestCommentId();
        entry.boostCount = user.getSuperstarCount() == null ? 0 : user.getSuperstarCount();
        entry.displayName = user.getDisplayName();
        entry.portraitUrl = user.getPortraitUrl();
        entry.superFan = Boolean.TRUE.equals(user.getSuperFan());
        entry.artist = Boolean.TRUE.equals(user.getArtist());
        return entry;
    }

    /** The signed-in user as the author of a comment just sent. */
    public static FeedStarUser buildAuthor(long postId) {
        // Built from the app's current profile, so a comment sent before the server replies
        // already shows the user's name, avatar and badge.
        SysApplication app = SysApplication.getInstance();
        FeedStarUser user = new FeedStarUser();
        user.setUserId(SysApplication.userId);
        user.setPostId(postId);
        user.setDisplayName(app.getMyNickName());
        user.setPortraitUrl(app.getMyIconUrl());
        user.setArtist(app.isArtist());
        user.setSuperFan(app.isSubscribed());
        // Lists read the count as a number; the larger cached count wins there.
        user.setSuperstarCount(0);
        return user;
    }

    /**
     * The message of a comment just sent, as the feed shows it: the composed parts it was sent as
     * (t 0 text, 1 line break, 2 mention with user_id) become text with a ${key} per mention, each
     * key a USER macro argument; its sticker is a STICKER macro argument.
     */
    public static FeedMessageContext buildContext(String articon, String message) {
        FeedMessageContext context = new FeedMessageContext();
        Map<String, Object> arguments = new HashMap<>();
        // The parts are converted first, so mention keys count only USER arguments: the first
        // mention is user0 and the second user1.
        context.setMessage(fromParts(message, arguments));
        // The sticker goes in under its own key, "sticker", which getArticonUri later finds by its
        // STICKER type.
        if (!TextUtils.isEmpty(articon)) {
            Map<String, Object> sticker = new HashMap<>();
            sticker.put("type", "STICKER");
            sticker.put("value", articon);
            arguments.put("sticker", sticker);
        }
        // Plain text without a sticker leaves the macro arguments unset rather than sending an
        // empty map.
        if (!arguments.isEmpty()) {
            context.setMacroArguments(arguments);
        }
        return context;
    }

    /** Text that is not a list of composed parts is kept as it is. */
    private static String fromParts(String message, Map<String, Object> arguments) {
        JSONArray parts;
        try {
            // Plain text such as "hello" fails to parse and comes back unchanged, and a null
            // message comes back as null through the caught NullPointerException. For example,
            // [{"t":0,"w":"hi "},{"t":2,"w":"@Ann","user_id":7}] becomes "hi ${user0}", with user0
            // mapped to USER "@Ann" and user 7.
            parts = new JSONArray(message);
        } catch (JSONException | NullPointerException e) {
            return message;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.optJSONObject(i);
            // Array elements that are not objects add nothing.
            if (part == null) {
                continue;
            }
            // Missing keys read as "", 0 and 0, so an object without t is treated as text.
            String word = part.optString("w");
            int type = part.optInt("t");
            long userId = part.optLong("user_id");
            if (type == 1) {
                text.append('\n');
            } else if (type == 2 && userId > 0) {
                String key = "user" + arguments.size();
                Map<String, Object> user = new HashMap<>();
                user.put("type", "USER");
                user.put("value", word);
                user.put("userId", userId);
                arguments.put(key, user);
                text.append("${").append(key).append('}');
            } else {
                text.append(word);
            }
        }
        return text.toString();
    }

    public static FanFeedBean toFanFeedBean(FanFeedPost post) {
        FanFeedBean bean = new FanFeedBean();
        // The post id is unboxed here, so the caller must pass a post whose id is not null, as
        // toFanFeedBeans checks.
        bean.id = post.getPostId();
        FanFeedUser user = post.getUser();
        if (user != null) {
            bean.authorId = user.getMemberAppProfileId();
            bean.authorName = user.getDisplayName();
            bean.authorAvatar = user.getUserIcon();
            bean.isSuperfan = Boolean.TRUE.equals(user.getIsSuperfan());
        }
        // Missing counts, time and status default to 0.
        bean.createdAt = post.getCreateTime() == null ? 0L : post.getCreateTime();
        bean.commentCount = post.getCommentCount() == null ? 0 : post.getCommentCount();
        bean.starCount = post.getSuperstarCount() == null ? 0 : post.getSuperstarCount();
        bean.myStarCount = post.getSelfSuperstarCount() == null ? 0 : post.getSelfSuperstarCount();
        bean.status = post.getStatus() == null ? 0 : post.getStatus();
        bean.shareUrl = post.getShareUrl();
        if (post.getComments() != null) {
            bean.comments = new ArrayList<>(post.getComments());
        }
        FanFeedContent content = post.getContent();
        bean.content = content;
        if (content != null) {
            bean.mediaType = content.getType() == null ? 0 : content.getType();
            try {
                // Empty metadata is parsed as "{}", so every media URL stays null instead of
                // failing.
                JSONObject media = new JSONObject(TextUtils.isEmpty(content.getMetadata()) ? "{}" : content.getMetadata());
                // The null fallback keeps an absent key as null rather than "".
                bean.imageUrl = media.optString("photo", null);
                bean.videoUrl = media.optString("res_link", null);
                // Without a thumbnail the photo stands in, so image posts still show a preview.
                bean.thumbnailUrl = media.optString("thumbnail", bean.imageUrl);
                // The video address doubles as the tracking address.
                bean.trackingUrl = bean.videoUrl;
            } catch (JSONException e) {
                // Invalid metadata is only logged; the bean keeps whatever the fields already
                // held.
                Log.e("BoostUtils", "fan feed metadata: " + e);
            }
        }
        bean.debugInfo = post.toString();
        return bean;
    }

    /**
     * The posts of a page as beans, without the posts the user hid.
     */
    public static List<FanFeedBean> toFanFeedBeans(int pageNo, List<FanFeedPost> posts) {
        List<FanFeedBean> beans = new ArrayList<>();
        if (posts == null) {
            return beans;
        }
        List<Long> hidden = SysApplication.getInstance().getFanFeedHideIds();
        // The index i counts every post on the page, hidden ones included. With pageNo 20, the
        // third post (i 2) gets 23 even when the first post was hidden.
        for (int i = 0; i < posts.size(); i++) {
            FanFeedPost post = posts.get(i);
            // Posts without an id are dropped as well, which also keeps toFanFeedBean from
            // unboxing a null id.
            if (post.getPostId() != null && (hidden == null || !hidden.contains(post.getPostId()))) {
                FanFeedBean bean = toFanFeedBean(post);
                bean.pageNo = pageNo + i + 1;
                beans.add(bean);
            }
        }
        return beans;
    }

    /** Each post's boosters, ranked as the server lists them. */
    public static Map<Long, List<BoostEntry>> toSuperstarMap(FanFeedSuperstarBarResponse response) {
        // LinkedHashMap keeps the posts in the order the server returned them.
        Map<Long, List<BoostEntry>> map = new LinkedHashMap<>();
        if (response == null) {
            return map;
        }
        for (FanFeedSuperstarList bar : response) {
            List<BoostEntry> entries = new ArrayList<>();
            if (bar.getSuperstarList() != null) {
                for (FanFeedSuperstar star : bar.getSuperstarList()) {
                    BoostEntry entry = new BoostEntry(bar.getPostId());
                    entry.userId = star.getMemberAppProfileId();
                    entry.boostCount = star.getSuperstar() == null ? 0 : star.getSuperstar();
                    entry.displayName = star.getDisplayName();
                    entry.portraitUrl = star.getUserIcon();
                    entry.superFan = Boolean.TRUE.equals(star.getIsSuperfan());
                    // Rank follows the server's order, 1 for the first star in the bar.
                    entry.rank = entries.size() + 1;
                    entries.add(entry);
                }
            }
            // A bar without a list still maps its post to an empty list, so applySuperstarMap
            // marks that post loaded with no boosters.
            map.put(bar.getPostId(), entries);
        }
        return map;
    }

    /**
     * Each post found in the map is given the map's own list instead of a copy, and is marked
     * loaded. Posts missing from the map keep their earlier boosters and loaded flag.
     */
    public static void applySuperstarMap(List<FanFeedBean> beans, Map<Long, List<BoostEntry>> map) {
        for (FanFeedBean bean : beans) {
            List<BoostEntry> entries = map.get(bean.id);
            if (entries != null) {
                bean.boostEntries = entries;
                bean.fansLoaded = true;
            }
        }
    }

    /**
     * Keeps the beans' order and may repeat ids when beans repeat.
     */
    public static List<Long> getPostIds(List<FanFeedBean> beans) {
        List<Long> ids = new ArrayList<>();
        for (FanFeedBean bean : beans) {
            ids.add(bean.id);
        }
        return ids;
    }

    /**
     * Orders boosters by superstars, most first; with updateRanks each gets its place as rank.
     */
    public static void sortEntries(List<BoostEntry> entries, boolean updateRanks) {
        // Counts are compared in reverse for a descending order. Collections.sort is stable, so
        // equal counts keep their earlier order. For example, counts 3, 9, 3 become 9, 3, 3 with
        // ranks 1, 2, 3.
        Collections.sort(entries, (a, b) -> Integer.compare(b.boostCount, a.boostCount));
        if (updateRanks) {
            for (int i = 0; i < entries.size(); i++) {
                entries.get(i).rank = i + 1;
            }
        }
    }

    /** Keeps the entries in the app's booster cache, of the artist feed or the fan feed. */
    public static void saveBoostEntries(List<BoostEntry> entries, boolean feed) {
        for (BoostEntry entry : entries) {
            // The app cache holds artist feed entries under type 0 and fan feed entries under type
            // 1, keyed by post and user.
            SysApplication.getInstance().putFeedCacheEntry(feed ? 0 : 1, entry.postId, entry.userId, entry);
        }
    }

    /** Gives a post its boosters and caches them; a missing post only caches them. */
    public static void cacheStars(CommentList post, List<BoostEntry> entries, boolean feed) {
        if (entries == null) {
            return;
        }
        if (post != null) {
            // The post's own list is cleared and refilled rather than replaced, so anyone holding
            // that list sees the new boosters.
            post.getBoostEntries().clear();
            post.getBoostEntries().addAll(entries);
        }
        saveBoostEntries(entries, feed);
    }
}
