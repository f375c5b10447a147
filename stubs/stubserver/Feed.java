// Stub backend part: the artist feed (feed/v1 reads, the EMS post/comment/reply/boost/delete calls, the video storage link and video post).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.standard.base64.ParamCodec;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

/**
 * Posts are made by the artist through EMS (dmo_ntz_upload, or the video storage link and
 * feed/video), comments and replies by anyone signed in (dmo_ntz_c_add, dmo_ntz_r_add). A boost
 * (dmo_ntz_s_like) takes credit from the booster and ranks them among the post's star users.
 */
final class Feed implements StubServer.Service {

    /** The credits a superstar costs, as the app counts them (10 a star). */
    static final int STAR_PRICE = 10;

    static final class Post {
        long id;
        long authorId;
        String type = "IMAGE";
        String status = "READY";
        boolean subscriberOnly;
        boolean pinned;
        String message = "";
        JsonObject macroArguments = new JsonObject();
        String photoUrl = "";
        String videoUrl;
        String musicUrl;
        String deepLink;
        /** The language of the message, when the poster names it (EMS "locale"). */
        String locale;
        int width;
        int height;
        long createdAt;
        final Map<Long, Integer> stars = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
        final Set<Long> tutorialSeen = new HashSet<>();
    }

    static final class Comment {
        long id;
        long postId;
        long authorId;
        String message;
        JsonObject macroArguments;
        long createdAt;
        final List<Comment> replies = new ArrayList<>();
    }

    private final StubServer server;
    private final List<Post> posts = new ArrayList<>();
    /** Storage links handed out for videos, by link without its query. */
    private final Map<String, JsonObject> storage = new LinkedHashMap<>();

    Feed(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        String first = ex.segments.length > 0 ? ex.segments[0] : "";
        boolean ems = first.equals("EMS") && ex.segments.length == 2 && ex.segments[1].startsWith("dmo_ntz_");
        if (!ems && !first.equals("feed")) {
            return false;
        }
        synchronized (server.lock) {
            if (ems) {
                return handleEms(ex, ex.segments[1], ex.emsParams());
            }
            if (ex.match("GET", "feed/resource/storage") != null) {
                storageLink(ex);
                return true;
            }
            if (ex.match("POST", "feed/video") != null) {
                videoPost(ex);
                return true;
            }
            return handleApi(ex);
        }
    }

    // ------------------------------------------------------------------------------------------
    // feed/v1

    private boolean handleApi(StubServer.Exchange ex) throws IOException {
        Members.Member me = server.members.fromAuth(ex);
        Map<String, String> v;
        long offset = StubServer.num(ex.query.get("offset"), 0);
        long limit = StubServer.num(ex.query.get("limit"), 20);
        if (ex.match("GET", "feed/v1/forums/*/posts") != null) {
            List<Post> ordered = new ArrayList<>();
            for (int i = posts.size() - 1; i >= 0; i--) {
                if (posts.get(i).pinned) {
                    ordered.add(posts.get(i));
                }
            }
            for (int i = posts.size() - 1; i >= 0; i--) {
                if (!posts.get(i).pinned) {
                    ordered.add(posts.get(i));
                }
            }
            JsonArray data = new JsonArray();
            for (Post p : StubServer.page(ordered, offset, limit)) {
                data.add(postJson(p, me));
            }
            ex.ok(obj("code", 200, "data", data, "message", "OK"));
            return true;
        }
        if ((v = ex.match("GET", "feed/v1/forums/*/me/boosts")) != null) {
            JsonObject data = new JsonObject();
            String ids = ex.query.get("postIds");
            if (ids != null) {
                for (String id : ids.split(",")) {
                    Post p = post(id.trim());
                    if (p != null) {
                        data.add(String.valueOf(p.id), obj("superstarCount", me == null ? 0 : p.stars.getOrDefault(me.id, 0)));
                    }
                }
            }
            ex.ok(obj("data", data));
            return true;
        }
        if (ex.segments.length < 6 || !ex.segments[4].equals("posts")) {
            return false;
        }
        Post post = post(ex.segments[5]);
        if (post == null) {
            ex.error(404, "no such post");
            return true;
        }
        if (ex.match("GET", "feed/v1/forums/*/posts/*") != null) {
            ex.ok(obj("data", postJson(post, me)));
        } else if (ex.match("GET", "feed/v1/forums/*/posts/*/translation") != null) {
            ex.ok(obj("data", translation(ex, post.message, post.macroArguments)));
        } else if (ex.match("GET", "feed/v1/forums/*/posts/*/comments") != null) {
            boolean withStars = Boolean.parseBoolean(ex.query.get("includeStarUserComments"));
            List<Comment> list = new ArrayList<>();
            for (int i = post.comments.size() - 1; i >= 0; i--) {
                Comment c = post.comments.get(i);
                if (withStars || !post.stars.containsKey(c.authorId)) {
                    list.add(c);
                }
            }
            ex.ok(obj("code", 200, "data", comments(post, StubServer.page(list, offset, limit)), "message", "OK"));
        } else if (ex.match("GET", "feed/v1/forums/*/posts/*/starUserComments") != null) {
            List<Comment> list = new ArrayList<>();
            for (int i = post.comments.size() - 1; i >= 0; i--) {
                if (post.stars.containsKey(post.comments.get(i).authorId)) {
                    list.add(post.comments.get(i));
                }
            }
            // Ranked as the star users are: the screen features the first ones as the top fans.
            list.sort((a, b) -> Integer.compare(post.stars.get(b.authorId), post.stars.get(a.authorId)));
            // The comment screen takes the star users only from an answer with code 0.
            ex.ok(obj("code", 0, "data", comments(post, StubServer.page(list, offset, limit)), "message", "OK"));
        } else if ((v = ex.match("GET", "feed/v1/forums/*/posts/*/starUsers")) != null) {
            String name = ex.query.get("displayName");
            List<Long> ranked = new ArrayList<>();
            for (Long userId : ranked(post)) {
                Members.Member m = server.members.byId.get(userId);
                if (StubServer.empty(name) || (m != null && m.nickName.toLowerCase().contains(name.toLowerCase()))) {
                    ranked.add(userId);
                }
            }
            JsonArray data = new JsonArray();
            for (Long userId : StubServer.page(ranked, offset, limit)) {
                data.add(starUser(userId, post));
            }
            ex.ok(obj("data", data));
        } else if (ex.match("PUT", "feed/v1/forums/*/posts/*/boostTutorial") != null) {
            // The tutorial's free superstar: one star, once per member and post, at no credit.
            if (me != null && post.tutorialSeen.add(me.id)) {
                post.stars.merge(me.id, 1, Integer::sum);
            }
            ex.empty(204);
        } else {
            return commentApi(ex, post);
        }
        return true;
    }

    private boolean commentApi(StubServer.Exchange ex, Post post) throws IOException {
        if (ex.segments.length < 8 || !ex.segments[6].equals("comments")) {
            return false;
        }
        Comment comment = find(post.comments, ex.segments[7]);
        if (comment == null) {
            ex.error(404, "no such comment");
            return true;
        }
        if (ex.match("GET", "feed/v1/forums/*/posts/*/comments/*") != null) {
            ex.ok(obj("data", commentJson(post, comment)));
        } else if (ex.match("GET", "feed/v1/forums/*/posts/*/comments/*/translation") != null) {
            ex.ok(obj("data", translation(ex, comment.message, comment.macroArguments)));
        } else if (ex.match("GET", "feed/v1/forums/*/posts/*/comments/*/replies") != null) {
            JsonArray data = new JsonArray();
            for (Comment r : StubServer.page(comment.replies, StubServer.num(ex.query.get("offset"), 0), StubServer.num(ex.query.get("limit"), 20))) {
                data.add(replyJson(post, comment, r));
            }
            ex.ok(obj("data", data));
        } else if (ex.match("GET", "feed/v1/forums/*/posts/*/comments/*/replies/*/translation") != null) {
            Comment reply = find(comment.replies, ex.segments[9]);
            if (reply == null) {
                ex.error(404, "no such reply");
            } else {
                ex.ok(obj("data", translation(ex, reply.message, reply.macroArguments)));
            }
        } else {
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // EMS

    private boolean handleEms(StubServer.Exchange ex, String call, Map<String, String> p) throws IOException {
        Members.Member me = server.members.fromAccount(p.get("account"));
        if (me == null) {
            ex.ems(obj("response", false, "error_code", 1, "error_msg", "unknown account"));
            return true;
        }
        switch (call) {
            case "dmo_ntz_upload": {
                if (!me.artist) {
                    ex.ems(obj("response", false, "error_code", 2, "error_msg", "only the artist posts here"));
                    return true;
                }
                Post post = newPost(me, p.get("feed_permission"), p.get("deep_link"));
                String text = !StubServer.empty(p.get("msg")) ? p.get("msg") : p.get("comment");
                post.message = text == null ? "" : fromParts(text, post.macroArguments);
                post.locale = p.get("locale");
                if (!StubServer.empty(p.get("articon"))) {
                    post.macroArguments.add("sticker", sticker(p.get("articon")).get("sticker"));
                }
                if (!StubServer.empty(p.get("musiclink"))) {
                    post.type = "AUDIO";
                    post.musicUrl = p.get("musiclink");
                }
                if (!StubServer.empty(p.get("photolink"))) {
                    post.photoUrl = p.get("photolink");
                    int[] size = server.files.imageSize(post.photoUrl);
                    post.width = size[0];
                    post.height = size[1];
                }
                ex.ems(obj("response", true, "id", post.id));
                return true;
            }
            case "dmo_ntz_s_like":
                boost(ex, me, p);
                return true;
            case "dmo_ntz_c_add": {
                Post post = post(p.get("notzzid"));
                if (post == null) {
                    ex.ems(obj("response", false, "error_code", 14, "error_msg", "post not found"));
                    return true;
                }
                if (blocked(post.authorId, me.id)) {
                    ex.ems(obj("response", false, "error_code", 30, "error_msg", "you are blocked"));
                    return true;
                }
                Comment c = newComment(me, post.id, p);
                post.comments.add(c);
                server.inbox.add(post.authorId, me.id, "${user} commented on your post", obj("user", me.nickName),
                        post.photoUrl, appLink(p) + "/feed/" + post.id + "/comment/" + c.id, "ACTIVITY", "FEED");
                ex.ems(obj("response", true, "id", c.id, "comment_channel", "comment." + c.id));
                return true;
            }
            case "dmo_ntz_r_add": {
                Post post = post(p.get("notzz_id"));
                Comment comment = post == null ? null : find(post.comments, p.get("comment_id"));
                if (comment == null) {
                    ex.ems(obj("response", false, "error_code", 14, "error_msg", "comment not found"));
                    return true;
                }
                if (blocked(post.authorId, me.id)) {
                    ex.ems(obj("response", false, "error_code", 30, "error_msg", "you are blocked"));
                    return true;
                }
                Comment r = newComment(me, post.id, p);
                comment.replies.add(r);
                server.inbox.add(comment.authorId, me.id, "${user} replied to your comment", obj("user", me.nickName),
                        post.photoUrl, appLink(p) + "/feed/" + post.id + "/comment/" + comment.id, "ACTIVITY", "FEED");
                ex.ems(obj("response", true, "id", r.id));
                return true;
            }
            case "dmo_ntz_c_delete": {
                long commentId = StubServer.num(p.get("commentId"), -1);
                for (Post post : posts) {
                    Comment c = find(post.comments, String.valueOf(commentId));
                    if (c != null && (c.authorId == me.id || me.artist)) {
                        post.comments.remove(c);
                        block(me, c.authorId, p);
                        ex.ems(obj("response", true, "id", commentId));
                        return true;
                    }
                }
                ex.ems(obj("response", false, "error_code", 14, "error_msg", "comment not found"));
                return true;
            }
            case "dmo_ntz_r_delete": {
                Post post = post(p.get("notzz_id"));
                Comment comment = post == null ? null : find(post.comments, p.get("comment_id"));
                Comment reply = comment == null ? null : find(comment.replies, p.get("reply_id"));
                if (reply == null || (reply.authorId != me.id && !me.artist)) {
                    ex.ems(obj("response", false, "error_code", 14, "error_msg", "reply not found"));
                    return true;
                }
                comment.replies.remove(reply);
                block(me, reply.authorId, p);
                ex.ems(obj("response", true, "id", reply.id));
                return true;
            }
            case "dmo_ntz_delete": {
                Post post = post(p.get("notzzid"));
                boolean removed = post != null && (post.authorId == me.id || me.artist) && posts.remove(post);
                ex.ems(obj("response", removed));
                return true;
            }
            default:
                return false;
        }
    }

    /** The app's deep link start, "esc://" and the forum named by the EMS package name. */
    private static String appLink(Map<String, String> p) {
        String name = p.get("packagename") == null ? "" : p.get("packagename");
        return "esc://" + name.substring(name.lastIndexOf('.') + 1);
    }

    private void boost(StubServer.Exchange ex, Members.Member me, Map<String, String> p) throws IOException {
        Post post = post(p.get("notzz_id"));
        if (post == null) {
            ex.ems(obj("response", false, "error_code", 14, "error_msg", "post not found"));
            return;
        }
        if (blocked(post.authorId, me.id)) {
            ex.ems(obj("response", false, "error_code", 30, "error_msg", "you are blocked"));
            return;
        }
        int count = (int) Math.max(1, StubServer.num(p.get("like_count"), 1));
        int cost = count * STAR_PRICE;
        if (me.credit < cost) {
            ex.ems(obj("response", false, "error_code", 20, "error_msg", "not enough credit",
                    "remainingStar", me.credit, "requiredStar", cost, "lackStar", cost - me.credit, "decutStar", 0));
            return;
        }
        me.credit -= cost;
        me.starsGiven += count;
        post.stars.merge(me.id, count, Integer::sum);
        long receiver = StubServer.num(p.get("boost_to_id"), post.authorId);
        server.inbox.add(receiver, me.id, "${user} gave you ${stars} superstars", obj("user", me.nickName, "stars", count),
                post.photoUrl, appLink(p) + "/feed/" + post.id, "BOOST", "FEED");
        ex.ems(obj("response", true, "error_code", 0, "remainingStar", me.credit, "requiredStar", cost,
                "lackStar", 0, "decutStar", cost));
    }

    /** Video upload, step 1: a storage link for the file. */
    private void storageLink(StubServer.Exchange ex) throws IOException {
        JsonObject res;
        try {
            res = JsonParser.parseString(ParamCodec.decode(ex.query.get("res"))).getAsJsonObject();
        } catch (RuntimeException e) {
            ex.send(200, "text/plain", ParamCodec.encode(obj("error_code", 1, "error_msg", "bad res").toString()).getBytes("UTF-8"));
            return;
        }
        JsonObject metadata = res.has("metadata") && res.get("metadata").isJsonObject() ? res.getAsJsonObject("metadata") : new JsonObject();
        String link = server.uploadLink("feed", str(metadata, "res_format") == null ? "mp4" : str(metadata, "res_format"));
        metadata.addProperty("res_link", link);
        res.add("metadata", metadata);
        storage.put(link.replaceFirst("\\?.*$", ""), res);
        ex.send(200, "text/plain", ParamCodec.encode(obj("error_code", -1, "res", res).toString()).getBytes("UTF-8"));
    }

    /** Video upload, step 3 (after the PUT of the file): the post. */
    private void videoPost(StubServer.Exchange ex) throws IOException {
        Members.Member me = server.members.fromAccount(StubServer.Exchange.decodeEms(ex.header("account")));
        Map<String, String> form = ex.form();
        JsonObject answer;
        String resText = form.containsKey("res") ? StubServer.Exchange.decodeEms(form.get("res")) : null;
        JsonObject res = null;
        try {
            res = resText == null ? null : JsonParser.parseString(resText).getAsJsonObject();
        } catch (RuntimeException ignored) {
            res = null;
        }
        String link = res == null ? null : str(res.getAsJsonObject("metadata"), "res_link");
        String file = link == null ? null : link.replaceFirst("\\?.*$", "");
        if (me == null || !me.artist) {
            answer = obj("error_code", 2, "error_msg", "only the artist posts here");
        } else if (file == null || !storage.containsKey(file) || !server.files.has(file)) {
            answer = obj("error_code", 3, "error_msg", "the video was not uploaded");
        } else {
            Post post = newPost(me, StubServer.Exchange.decodeEms(form.get("feed_permission")),
                    form.containsKey("deep_link") ? StubServer.Exchange.decodeEms(form.get("deep_link")) : null);
            post.type = "VIDEO";
            post.videoUrl = file;
            post.message = form.containsKey("article") ? StubServer.Exchange.decodeEms(form.get("article")) : "";
            storage.remove(file);
            answer = obj("error_code", -1, "id", post.id);
        }
        ex.send(200, "text/plain", ParamCodec.encode(answer.toString()).getBytes("UTF-8"));
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    private Post newPost(Members.Member author, String permission, String deepLink) {
        Post post = new Post();
        post.id = server.nextId();
        post.authorId = author.id;
        post.subscriberOnly = "1".equals(permission);
        post.deepLink = StubServer.empty(deepLink) ? null : deepLink;
        post.createdAt = System.currentTimeMillis();
        posts.add(post);
        return post;
    }

    private Comment newComment(Members.Member author, long postId, Map<String, String> p) {
        Comment c = new Comment();
        c.id = server.nextId();
        c.postId = postId;
        c.authorId = author.id;
        String text = !StubServer.empty(p.get("msg")) ? p.get("msg") : p.get("message");
        c.macroArguments = StubServer.empty(p.get("articon")) ? new JsonObject() : sticker(p.get("articon"));
        c.message = text == null ? "" : fromParts(text, c.macroArguments);
        c.createdAt = System.currentTimeMillis();
        return c;
    }

    /**
     * The EMS "msg" is the app's composed text, a list of parts (t 0 text, 1 line break, 2 mention
     * with user_id). The feed API shows it as text with a ${key} per mention, each key a USER
     * macro added to macros. Text that is not such a list is kept as it came.
     */
    static String fromParts(String msg, JsonObject macros) {
        JsonArray parts;
        try {
            parts = JsonParser.parseString(msg).getAsJsonArray();
        } catch (RuntimeException e) {
            return msg;
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement e : parts) {
            JsonObject part = e.getAsJsonObject();
            String word = str(part, "w") == null ? "" : str(part, "w");
            int type = part.has("t") ? part.get("t").getAsInt() : 0;
            long userId = StubServer.num(str(part, "user_id"), 0);
            if (type == 1) {
                text.append('\n');
            } else if (type == 2 && userId > 0) {
                String key = "user" + macros.size();
                macros.add(key, obj("type", "USER", "value", word, "userId", userId));
                text.append("${").append(key).append('}');
            } else {
                text.append(word);
            }
        }
        return text.toString();
    }

    static JsonObject sticker(String articon) {
        return obj("sticker", obj("type", "STICKER", "value", articon));
    }

    /** The remover blocks the author when the request says so (blockUser=true). */
    private void block(Members.Member remover, long authorId, Map<String, String> p) {
        if (Boolean.parseBoolean(p.get("blockUser")) && authorId != remover.id) {
            remover.blocked.add(authorId);
        }
    }

    private boolean blocked(long ownerId, long userId) {
        Members.Member owner = server.members.byId.get(ownerId);
        return owner != null && owner.blocked.contains(userId);
    }

    Post post(String id) {
        long postId = StubServer.num(id, -1);
        for (Post p : posts) {
            if (p.id == postId) {
                return p;
            }
        }
        return null;
    }

    private static Comment find(List<Comment> list, String id) {
        long wanted = StubServer.num(id, -1);
        for (Iterator<Comment> it = list.iterator(); it.hasNext(); ) {
            Comment c = it.next();
            if (c.id == wanted) {
                return c;
            }
        }
        return null;
    }

    /** The post's star users, most superstars first. */
    private static List<Long> ranked(Post post) {
        List<Long> ids = new ArrayList<>(post.stars.keySet());
        ids.sort((a, b) -> Integer.compare(post.stars.get(b), post.stars.get(a)));
        return ids;
    }

    private static int total(Post post) {
        int sum = 0;
        for (int stars : post.stars.values()) {
            sum += stars;
        }
        return sum;
    }

    private JsonObject starUser(long userId, Post post) {
        Members.Member m = server.members.byId.get(userId);
        long latest = 0;
        for (Comment c : post.comments) {
            if (c.authorId == userId) {
                latest = c.id;
            }
        }
        JsonObject user = server.members.user(m);
        user.addProperty("postId", post.id);
        user.addProperty("latestCommentId", latest);
        user.addProperty("superstarCount", post.stars.getOrDefault(userId, 0));
        user.addProperty("createdAt", StubServer.iso(post.createdAt));
        return user;
    }

    private JsonObject context(String message, JsonObject macroArguments) {
        return obj("message", message, "macroArguments", macroArguments == null ? new JsonObject() : macroArguments,
                "translationToggle", false);
    }

    /**
     * No translation service here: the text comes back tagged with the language asked for
     * (ESCAPEX-ACCEPT-LANGUAGE), e.g. "[ja] hello".
     */
    static JsonObject translation(StubServer.Exchange ex, String message, JsonElement macroArguments) {
        String lang = ex.header("ESCAPEX-ACCEPT-LANGUAGE");
        lang = StubServer.empty(lang) ? "en" : lang;
        return obj("message", message, "translatedMessage", "[" + lang + "] " + message,
                "macroArguments", macroArguments == null ? new JsonObject() : macroArguments,
                "locale", lang, "translationToggle", true);
    }

    private JsonObject commentJson(Post post, Comment c) {
        JsonArray top = new JsonArray();
        for (Comment r : c.replies.subList(Math.max(0, c.replies.size() - 2), c.replies.size())) {
            top.add(replyJson(post, c, r));
        }
        return obj("postId", post.id, "commentId", c.id, "author", starUser(c.authorId, post),
                "context", context(c.message, c.macroArguments), "createdAt", StubServer.iso(c.createdAt),
                "replyCount", c.replies.size(), "topReplies", top);
    }

    private JsonObject replyJson(Post post, Comment c, Comment r) {
        return obj("postId", post.id, "commentId", c.id, "replyId", r.id, "author", starUser(r.authorId, post),
                "context", context(r.message, r.macroArguments), "createdAt", StubServer.iso(r.createdAt));
    }

    private JsonArray comments(Post post, List<Comment> list) {
        JsonArray data = new JsonArray();
        for (Comment c : list) {
            data.add(commentJson(post, c));
        }
        return data;
    }

    private JsonObject postJson(Post p, Members.Member me) {
        JsonArray starUsers = new JsonArray();
        for (Long userId : StubServer.page(ranked(p), 0, 3)) {
            starUsers.add(starUser(userId, p));
        }
        JsonArray topComments = new JsonArray();
        for (int i = p.comments.size() - 1; i >= 0 && topComments.size() < 3; i--) {
            topComments.add(commentJson(p, p.comments.get(i)));
        }
        String photo = p.photoUrl;
        JsonObject multimedia = obj("mediaPhotoUrl", photo, "resolutions", obj("preview", obj("mediaPhotoUrl", photo)));
        JsonObject context = context(p.message, p.macroArguments);
        if (p.locale != null) {
            context.addProperty("locale", p.locale);
        }
        return obj("postId", p.id, "postType", p.type, "postStatus", p.status,
                "subscriberOnly", p.subscriberOnly, "pinned", p.pinned,
                "context", context, "multimedia", multimedia,
                "videoUrl", p.videoUrl != null ? p.videoUrl : p.musicUrl, "videoWidth", p.width, "videoHeight", p.height,
                "mediaWidth", p.width, "mediaHeight", p.height, "trackingUrl", p.videoUrl,
                "sharedUrl", server.getBaseUrl() + "/share/feed/" + p.id, "deepLink", p.deepLink,
                "engagementCount", total(p) + p.comments.size(), "commentCount", p.comments.size(),
                "superstarCount", total(p), "me", obj("boosted", me == null ? 0 : p.stars.getOrDefault(me.id, 0)),
                "starUsers", starUsers, "topComments", topComments, "createdAt", StubServer.iso(p.createdAt));
    }
}
