// Stub backend part: the fan feed (fanfeed_<env>/v1 posts, comments, replies, superstars, blocks, hidden posts, trial quota, media links; fanfeed/v1 translations).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

/**
 * Any signed-in member posts, comments and replies; superstars are paid from the giver's credit.
 * A member who is neither the artist nor a super fan may make {@link #TRIAL_POSTS} posts. Blocking
 * an author hides their content from the member who blocked; hidden posts are kept per member.
 */
final class FanFeed implements StubServer.Service {

    static final int TRIAL_POSTS = 3;

    static final class Item {
        long id;
        long postId;
        long commentId;
        long authorId;
        int type;
        String article = "";
        String metadata = "";
        String deeplink;
        String locale = "en";
        long createdAt;
        boolean userless;
        final Map<Long, Integer> stars = new LinkedHashMap<>();
        final List<Item> children = new ArrayList<>();
    }

    private final StubServer server;
    private final List<Item> posts = new ArrayList<>();
    private final Map<Long, Set<Long>> hidden = new HashMap<>();

    FanFeed(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        String first = ex.segments.length > 0 ? ex.segments[0] : "";
        if (!first.startsWith("fanfeed")) {
            return false;
        }
        synchronized (server.lock) {
            Members.Member me = server.members.fromAuth(ex);
            if (first.equals("fanfeed")) {
                return translate(ex, me);
            }
            return route(ex, me);
        }
    }

    private boolean route(StubServer.Exchange ex, Members.Member me) throws IOException {
        // The app counts list positions from 1 (posts, comments and replies).
        long start = Math.max(0, StubServer.num(ex.query.get("start"), 1) - 1);
        long limit = StubServer.num(ex.query.get("limit"), 20);
        if (ex.match("GET", "*/v1/forums/*/posts") != null) {
            long author = StubServer.num(ex.query.get("memberAppProfileId"), -1);
            List<Item> list = new ArrayList<>();
            for (int i = posts.size() - 1; i >= 0; i--) {
                Item p = posts.get(i);
                if (visible(me, p) && (author < 0 || p.authorId == author)) {
                    list.add(p);
                }
            }
            JsonArray data = new JsonArray();
            for (Item p : StubServer.page(list, start, limit)) {
                data.add(postJson(p, me));
            }
            ex.ok(data);
            return true;
        }
        if (ex.match("GET", "*/v1/forums/*/superstars") != null) {
            String name = ex.query.get("displayName");
            long top = StubServer.num(ex.query.get("topRank"), 20);
            JsonArray data = new JsonArray();
            for (String id : csv(ex.query.get("postIds"))) {
                Item p = find(posts, id);
                if (p == null) {
                    continue;
                }
                JsonArray bar = new JsonArray();
                for (Long userId : ranked(p)) {
                    Members.Member m = server.members.byId.get(userId);
                    if (bar.size() < top && (StubServer.empty(name) || (m != null && m.nickName.toLowerCase().contains(name.toLowerCase())))) {
                        bar.add(superstar(p, userId));
                    }
                }
                data.add(obj("postId", p.id, "superstarList", bar));
            }
            ex.ok(data);
            return true;
        }
        if (ex.match("GET", "*/v1/forums/*/superstars/users") != null) {
            JsonArray data = new JsonArray();
            for (String key : csv(ex.query.get("keys"))) {
                String[] pair = key.replace("\"", "").split("-");
                Item p = pair.length == 2 ? find(posts, pair[0]) : null;
                if (p != null) {
                    JsonArray bar = new JsonArray();
                    long userId = StubServer.num(pair[1], -1);
                    if (p.stars.containsKey(userId)) {
                        bar.add(superstar(p, userId));
                    }
                    data.add(obj("postId", p.id, "superstarList", bar));
                }
            }
            ex.ok(data);
            return true;
        }
        if (ex.match("GET", "*/v1/forums/*/hiddenPosts") != null) {
            JsonArray data = new JsonArray();
            if (me != null) {
                for (Long id : hidden.getOrDefault(me.id, new LinkedHashSet<>())) {
                    data.add(id);
                }
            }
            ex.ok(data);
            return true;
        }
        if (me == null && ex.match("GET", "*/v1/forums/*/posts/*") != null) {
            // Guests see a single post as they see the list.
            Item post = find(posts, ex.segments[5]);
            if (post == null) {
                ex.error(404, "no such post");
            } else {
                ex.ok(postJson(post, null));
            }
            return true;
        }
        if (me == null) {
            ex.error(401, "not signed in");
            return true;
        }
        if (ex.match("GET", "*/v1/quota/trial") != null) {
            boolean unlimited = me.artist || me.superFan;
            ex.ok(obj("remainQuota", unlimited ? -1 : Math.max(0, TRIAL_POSTS - countPosts(me.id)), "isSuperFan", me.superFan));
            return true;
        }
        if (ex.match("DELETE", "*/v1/forums/*/hiddenPosts") != null) {
            hidden.remove(me.id);
            ex.empty(204);
            return true;
        }
        if (ex.match("GET", "*/v1/forums/*/resources/storage") != null) {
            String format = ex.query.get("format");
            ex.ok(obj("url", server.uploadLink("fanfeed/" + me.id, format == null ? "" : format)));
            return true;
        }
        if (ex.match("POST", "*/v1/forums/*/posts") != null) {
            if (!me.artist && !me.superFan && countPosts(me.id) >= TRIAL_POSTS) {
                ex.error(403, "trial quota used up");
                return true;
            }
            Item p = newItem(me, ex.jsonObject());
            posts.add(p);
            ex.ok(postJson(p, me));
            return true;
        }
        if (ex.segments.length < 6 || !ex.segments[4].equals("posts")) {
            return false;
        }
        Item post = find(posts, ex.segments[5]);
        if (post == null) {
            ex.error(404, "no such post");
            return true;
        }
        if (ex.match("GET", "*/v1/forums/*/posts/*") != null) {
            ex.ok(postJson(post, me));
        } else if (ex.match("DELETE", "*/v1/forums/*/posts/*") != null) {
            if (post.authorId != me.id && !me.artist) {
                ex.error(403, "not your post");
            } else {
                posts.remove(post);
                ex.empty(204);
            }
        } else if (ex.match("PUT", "*/v1/forums/*/posts/*/hide") != null) {
            hidden.computeIfAbsent(me.id, id -> new LinkedHashSet<>()).add(post.id);
            ex.empty(204);
        } else if (ex.match("POST", "*/v1/forums/*/posts/*/block") != null) {
            blockAuthor(ex, me, post.authorId);
        } else if (ex.match("POST", "*/v1/forums/*/posts/*/superstars") != null) {
            boost(ex, me, post);
        } else if (ex.match("GET", "*/v1/forums/*/posts/*/comments") != null) {
            List<Item> list = new ArrayList<>();
            for (int i = post.children.size() - 1; i >= 0; i--) {
                if (visible(me, post.children.get(i))) {
                    list.add(post.children.get(i));
                }
            }
            JsonArray comments = new JsonArray();
            for (Item c : StubServer.page(list, start, limit)) {
                comments.add(commentJson(post, c, me));
            }
            JsonArray topFans = new JsonArray();
            for (Long userId : ranked(post)) {
                Item latest = null;
                for (Item c : list) {
                    if (c.authorId == userId && latest == null) {
                        latest = c;
                    }
                }
                if (latest != null && topFans.size() < 3) {
                    topFans.add(commentJson(post, latest, me));
                }
            }
            ex.ok(obj("commentList", comments, "topFanComments", topFans));
        } else if (ex.match("POST", "*/v1/forums/*/posts/*/comments") != null) {
            Item c = newItem(me, ex.jsonObject());
            c.postId = post.id;
            post.children.add(c);
            server.inbox.add(post.authorId, me.id, "${user} commented on your fan post", obj("user", me.nickName),
                    null, "esc://" + ex.segments[3] + "/fanfeed/" + post.id + "/comment/" + c.id, "ACTIVITY", "FANFEED");
            ex.ok(commentJson(post, c, me));
        } else {
            return commentRoute(ex, me, post, start, limit);
        }
        return true;
    }

    private boolean commentRoute(StubServer.Exchange ex, Members.Member me, Item post, long start, long limit) throws IOException {
        if (ex.segments.length < 8 || !ex.segments[6].equals("comments")) {
            return false;
        }
        Item comment = find(post.children, ex.segments[7]);
        if (comment == null) {
            ex.error(404, "no such comment");
            return true;
        }
        if (ex.match("GET", "*/v1/forums/*/posts/*/comments/*") != null) {
            ex.ok(commentJson(post, comment, me));
        } else if (ex.match("DELETE", "*/v1/forums/*/posts/*/comments/*") != null) {
            if (comment.authorId != me.id && post.authorId != me.id && !me.artist) {
                ex.error(403, "not your comment");
            } else {
                post.children.remove(comment);
                ex.empty(204);
            }
        } else if (ex.match("POST", "*/v1/forums/*/posts/*/comments/*/block") != null) {
            blockAuthor(ex, me, comment.authorId);
        } else if (ex.match("GET", "*/v1/forums/*/posts/*/comments/*/replies") != null) {
            List<Item> list = new ArrayList<>();
            for (Item r : comment.children) {
                if (visible(me, r)) {
                    list.add(r);
                }
            }
            JsonArray replies = new JsonArray();
            for (Item r : StubServer.page(list, start, limit)) {
                replies.add(replyJson(post, r));
            }
            ex.ok(obj("replyList", replies));
        } else if (ex.match("POST", "*/v1/forums/*/posts/*/comments/*/replies") != null) {
            Item r = newItem(me, ex.jsonObject());
            r.postId = post.id;
            r.commentId = comment.id;
            comment.children.add(r);
            server.inbox.add(comment.authorId, me.id, "${user} replied to your comment", obj("user", me.nickName),
                    null, "esc://" + ex.segments[3] + "/fanfeed/" + post.id + "/comment/" + comment.id, "ACTIVITY", "FANFEED");
            ex.ok(replyJson(post, r));
        } else if (ex.segments.length == 10 || ex.segments.length == 11) {
            Item reply = find(comment.children, ex.segments[9]);
            if (reply == null) {
                ex.error(404, "no such reply");
            } else if (ex.match("DELETE", "*/v1/forums/*/posts/*/comments/*/replies/*") != null) {
                if (reply.authorId != me.id && post.authorId != me.id && !me.artist) {
                    ex.error(403, "not your reply");
                } else {
                    comment.children.remove(reply);
                    ex.empty(204);
                }
            } else if (ex.match("POST", "*/v1/forums/*/posts/*/comments/*/replies/*/block") != null) {
                blockAuthor(ex, me, reply.authorId);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /** fanfeed/v1/forums/{f}/posts/{p}[/comments/{c}[/replies/{r}]]/translation */
    private boolean translate(StubServer.Exchange ex, Members.Member me) throws IOException {
        String[] s = ex.segments;
        if (!"GET".equals(ex.method) || s.length < 7 || !s[s.length - 1].equals("translation")) {
            return false;
        }
        if (me == null) {
            ex.error(401, "not signed in");
            return true;
        }
        Item item = find(posts, s[5]);
        if (item != null && s.length >= 9) {
            item = find(item.children, s[7]);
        }
        if (item != null && s.length >= 11) {
            item = find(item.children, s[9]);
        }
        if (item == null) {
            ex.error(404, "no such content");
        } else {
            // The article is the app's part array: the text it composes is translated, mentions as USER macros.
            JsonObject macros = new JsonObject();
            JsonObject translation = Feed.translation(ex, Feed.fromParts(item.article, macros), macros);
            // The fan-feed screens flip this flag when the translation arrives, so it comes showing the original.
            translation.addProperty("translationToggle", false);
            ex.ok(obj("data", translation));
        }
        return true;
    }

    private void boost(StubServer.Exchange ex, Members.Member me, Item post) throws IOException {
        JsonObject body = ex.jsonObject();
        int count = (int) Math.max(1, StubServer.num(str(body, "superStarCount"), 1));
        int cost = count * Feed.STAR_PRICE;
        if (me.credit < cost) {
            ex.ok(obj("resp", 0, "decutStar", 0, "remainingStar", me.credit, "lackStar", cost - me.credit,
                    "superStarCount", 0));
            return;
        }
        me.credit -= cost;
        me.starsGiven += count;
        post.stars.merge(me.id, count, Integer::sum);
        long receiver = StubServer.num(str(body, "targetUserId"), post.authorId);
        server.inbox.add(receiver, me.id, "${user} gave you ${stars} superstars", obj("user", me.nickName, "stars", count),
                null, "esc://" + ex.segments[3] + "/fanfeed/" + post.id, "BOOST", "FANFEED");
        // superStarCount is what this request gave; the app adds it to my count on the post.
        ex.ok(obj("resp", 1, "decutStar", cost, "remainingStar", me.credit, "lackStar", 0,
                "superStarCount", count));
    }

    private void blockAuthor(StubServer.Exchange ex, Members.Member me, long authorId) throws IOException {
        if (authorId != me.id) {
            me.blocked.add(authorId);
        }
        ex.empty(204);
    }

    private Item newItem(Members.Member author, JsonObject request) {
        Item item = new Item();
        item.id = server.nextId();
        item.authorId = author.id;
        item.type = (int) StubServer.num(str(request, "type"), 0);
        item.article = str(request, "article") == null ? "" : str(request, "article");
        item.metadata = str(request, "metadata") == null ? "" : str(request, "metadata");
        item.deeplink = str(request, "deeplink");
        item.locale = str(request, "locale") == null ? item.locale : str(request, "locale");
        item.createdAt = System.currentTimeMillis();
        item.userless = request.has("user") && request.get("user").isJsonNull();
        item.postId = item.id;
        return item;
    }

    private int countPosts(long authorId) {
        int n = 0;
        for (Item p : posts) {
            if (p.authorId == authorId) {
                n++;
            }
        }
        return n;
    }

    private boolean visible(Members.Member me, Item item) {
        if (me == null) {
            return true;
        }
        return !me.blocked.contains(item.authorId) && !hidden.getOrDefault(me.id, new LinkedHashSet<>()).contains(item.id);
    }

    private static Item find(List<Item> list, String id) {
        long wanted = StubServer.num(id, -1);
        for (Item item : list) {
            if (item.id == wanted) {
                return item;
            }
        }
        return null;
    }

    private static List<String> csv(String value) {
        return value == null ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    private static List<Long> ranked(Item post) {
        List<Long> ids = new ArrayList<>(post.stars.keySet());
        ids.sort((a, b) -> Integer.compare(post.stars.get(b), post.stars.get(a)));
        return ids;
    }

    private JsonObject user(long userId, Item post) {
        Members.Member m = server.members.byId.get(userId);
        return obj("memberAppProfileId", userId, "displayName", m == null ? "" : m.nickName,
                "userIcon", m == null ? "" : m.portraitUrl, "isArtist", m != null && m.artist,
                "isSuperfan", m != null && m.superFan, "superstarCount", post.stars.getOrDefault(userId, 0));
    }

    private JsonObject superstar(Item post, long userId) {
        Members.Member m = server.members.byId.get(userId);
        return obj("memberAppProfileId", userId, "superstar", post.stars.get(userId),
                "displayName", m == null ? "" : m.nickName, "userIcon", m == null ? "" : m.portraitUrl,
                "isArtist", m != null && m.artist, "isSuperfan", m != null && m.superFan);
    }

    private static JsonObject content(Item item) {
        return obj("type", item.type, "article", item.article, "metadata", item.metadata, "locale", item.locale);
    }

    private JsonObject postJson(Item p, Members.Member me) {
        int total = 0;
        for (int stars : p.stars.values()) {
            total += stars;
        }
        JsonArray comments = new JsonArray();
        for (int i = p.children.size() - 1; i >= 0 && comments.size() < 3; i--) {
            if (visible(me, p.children.get(i))) {
                comments.add(commentJson(p, p.children.get(i), me));
            }
        }
        return obj("postId", p.id, "user", user(p.authorId, p), "content", content(p), "status", 0,
                "commentCount", p.children.size(), "superstarCount", total,
                "selfSuperstarCount", me == null ? 0 : p.stars.getOrDefault(me.id, 0), "comments", comments,
                "shareUrl", server.getBaseUrl() + "/share/fanfeed/" + p.id, "createTime", p.createdAt);
    }

    private JsonObject commentJson(Item post, Item c, Members.Member me) {
        JsonArray top = new JsonArray();
        for (Item r : c.children.subList(Math.max(0, c.children.size() - 2), c.children.size())) {
            top.add(replyJson(post, r));
        }
        return obj("commentId", c.id, "postId", post.id, "user", user(c.authorId, post), "content", content(c),
                "meta", obj("replyCount", c.children.size(), "topReplies", top,
                        "selfSuperstarCount", me == null ? 0 : post.stars.getOrDefault(me.id, 0)),
                "createTime", c.createdAt);
    }

    private JsonObject replyJson(Item post, Item r) {
        return obj("replyId", r.id, "commentId", r.commentId, "postId", post.id, "user", r.userless ? null : user(r.authorId, post),
                "content", content(r), "createTime", r.createdAt);
    }
}
