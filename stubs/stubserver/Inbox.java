// Stub backend part: the inbox (messages the other parts leave for a member, their labels, and the member's real-time channel).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.obj;

/**
 * A message is left when someone boosts, comments on or replies to a member's content; it starts
 * UNREAD, and the member's inbox channel gets a "system:activity-notify" message.
 */
final class Inbox implements StubServer.Service {

    static final class Message {
        long id;
        long receiverId;
        long senderId;
        final Set<String> labels = new LinkedHashSet<>();
        String text;
        JsonObject macroArguments;
        String thumbnail;
        String deeplink;
        long createdAt;
    }

    private final StubServer server;
    private final List<Message> messages = new ArrayList<>();
    /** The forums whose channel each member asked for. */
    private final Map<Long, Set<String>> forums = new HashMap<>();

    Inbox(StubServer server) {
        this.server = server;
    }

    static String channelOf(String forumId, long userId) {
        return forumId + ".inbox." + userId;
    }

    /** Leaves a message; nothing when the receiver is the sender or unknown. */
    void add(long receiverId, long senderId, String text, JsonObject macroArguments, String thumbnail,
             String deeplink, String... labels) {
        if (receiverId <= 0 || receiverId == senderId) {
            return;
        }
        Message m = new Message();
        m.id = server.nextId();
        m.receiverId = receiverId;
        m.senderId = senderId;
        m.labels.addAll(Arrays.asList(labels));
        m.labels.add("UNREAD");
        m.text = text;
        // Each ${key} of the text is described as the app reads it: its type and value.
        m.macroArguments = new JsonObject();
        if (macroArguments != null) {
            for (Map.Entry<String, JsonElement> e : macroArguments.entrySet()) {
                m.macroArguments.add(e.getKey(), e.getKey().equals("user")
                        ? obj("type", "USER", "value", e.getValue(), "userId", senderId)
                        : obj("type", "TEXT", "value", e.getValue()));
            }
        }
        m.thumbnail = thumbnail;
        m.deeplink = deeplink;
        m.createdAt = System.currentTimeMillis();
        messages.add(m);
        for (String forum : forums.getOrDefault(receiverId, new LinkedHashSet<>())) {
            // The app reads the notice from the payload's "message", and reloads its Activity tab on meta.action UPDATE.
            server.pubNub.publish(channelOf(forum, receiverId), obj("message", obj("type", "system:activity-notify",
                    "meta", obj("action", "UPDATE"), "messageId", m.id, "labels", labels(m))));
        }
    }

    /** Marks every ACTIVITY message of the member READ; answers how many changed. */
    int markActivityRead(long userId) {
        int changed = 0;
        for (Message m : messages) {
            if (m.receiverId == userId && m.labels.contains("ACTIVITY") && m.labels.remove("UNREAD")) {
                m.labels.add("READ");
                changed++;
            }
        }
        return changed;
    }

    private static JsonArray labels(Message m) {
        JsonArray labels = new JsonArray();
        for (String label : m.labels) {
            labels.add(label);
        }
        return labels;
    }

    private JsonObject json(Message m) {
        return obj("messageId", m.id, "labels", labels(m), "thumbnail", m.thumbnail,
                "context", obj("message", m.text, "macroArguments", m.macroArguments == null ? new JsonObject() : m.macroArguments),
                "createdAt", StubServer.iso(m.createdAt), "deeplink", m.deeplink,
                "sender", m.senderId == 0 ? null : server.members.user(server.members.byId.get(m.senderId)),
                "receiver", server.members.user(server.members.byId.get(m.receiverId)));
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        if (ex.segments.length < 2 || !ex.segments[0].equals("inbox")) {
            return false;
        }
        synchronized (server.lock) {
            Members.Member me = server.members.fromAuth(ex);
            if (me == null) {
                ex.error(401, "not signed in");
                return true;
            }
            Map<String, String> v;
            if (ex.match("POST", "inbox/_stub/messages") != null) {
                // Tests: a message to me from no one (sender 0, sent as no sender).
                JsonObject body = ex.jsonObject();
                add(me.id, 0, StubServer.str(body, "text"), null, null, null, "ACTIVITY");
                ex.ok(obj("code", 200, "message", "OK"));
            } else if ((v = ex.match("GET", "inbox/v1/forums/{forumId}/channels")) != null) {
                forums.computeIfAbsent(me.id, id -> new LinkedHashSet<>()).add(v.get("forumId"));
                JsonArray data = new JsonArray();
                data.add(obj("channelId", me.id, "channelName", channelOf(v.get("forumId"), me.id),
                        "channelSubscriptionType", "REAL_TIME"));
                ex.ok(obj("data", data));
            } else if (ex.match("GET", "inbox/v1/forums/*/messages") != null) {
                String wanted = ex.query.get("queryLabels");
                List<String> queryLabels = StubServer.empty(wanted) ? new ArrayList<>() : Arrays.asList(wanted.split(","));
                List<Message> mine = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (m.receiverId != me.id) {
                        continue;
                    }
                    boolean any = queryLabels.isEmpty();
                    for (String label : queryLabels) {
                        any |= m.labels.contains(label.trim());
                    }
                    if (any) {
                        mine.add(m);
                    }
                }
                JsonArray data = new JsonArray();
                for (Message m : StubServer.page(mine, StubServer.num(ex.query.get("offset"), 0), StubServer.num(ex.query.get("limit"), 20))) {
                    data.add(json(m));
                }
                ex.ok(obj("data", data));
            } else if ((v = ex.match("GET", "inbox/v1/forums/*/messages/{messageId}")) != null) {
                Message m = find(me, v.get("messageId"));
                if (m == null) {
                    ex.error(404, "no such message");
                } else {
                    ex.ok(obj("data", json(m)));
                }
            } else if ((v = ex.match("PUT", "inbox/v1/forums/*/messages/{messageId}/labels")) != null) {
                Message m = find(me, v.get("messageId"));
                if (m == null) {
                    ex.error(404, "no such message");
                    return true;
                }
                JsonElement labels = ex.jsonObject().get("labels");
                if (labels != null && labels.isJsonArray()) {
                    for (JsonElement label : labels.getAsJsonArray()) {
                        String l = label.getAsString();
                        m.labels.add(l);
                        if (l.equals("READ")) {
                            m.labels.remove("UNREAD");
                        } else if (l.equals("UNREAD")) {
                            m.labels.remove("READ");
                        }
                    }
                }
                ex.ok(obj("code", 200, "message", "OK"));
            } else {
                return false;
            }
            return true;
        }
    }

    private Message find(Members.Member me, String id) {
        long messageId = StubServer.num(id, -1);
        for (Message m : messages) {
            if (m.id == messageId && m.receiverId == me.id) {
                return m;
            }
        }
        return null;
    }
}
