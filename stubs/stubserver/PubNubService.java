// Stub backend part: what the real PubNub client sends when its origin is this server (push channel provisions, subscribe, publish, presence, time).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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
 * Published messages are kept per channel with a timetoken; a subscribe with timetoken 0 answers
 * the current timetoken at once, a later one answers the newer messages of its channels or waits
 * for one (up to {@link #WAIT_MILLIS}) and then answers an empty list.
 */
final class PubNubService implements StubServer.Service {

    static final long WAIT_MILLIS = 10_000;

    private static final class Published {
        final String channel;
        final JsonElement payload;
        final long timetoken;
        final String publisher;

        Published(String channel, JsonElement payload, long timetoken, String publisher) {
            this.channel = channel;
            this.payload = payload;
            this.timetoken = timetoken;
            this.publisher = publisher;
        }
    }

    private final List<Published> published = new ArrayList<>();
    private final Map<String, Set<String>> pushChannels = new HashMap<>();
    private long lastTimetoken = System.currentTimeMillis() * 10_000L;
    private boolean stopped;

    PubNubService() {
    }

    private synchronized long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000L);
        return lastTimetoken;
    }

    /** Publishes on a channel (from the server itself). */
    synchronized long publish(String channel, JsonElement payload) {
        return publish(channel, payload, "server");
    }

    private synchronized long publish(String channel, JsonElement payload, String publisher) {
        long tt = nextTimetoken();
        published.add(new Published(channel, payload, tt, publisher));
        notifyAll();
        return tt;
    }

    synchronized void wakeAll() {
        stopped = true;
        notifyAll();
    }

    /** The channels pushed to a device token (GCM), for tests. */
    synchronized Set<String> pushChannels(String token) {
        return new LinkedHashSet<>(pushChannels.getOrDefault(token, new LinkedHashSet<>()));
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        Map<String, String> v;
        // Device registrations are kept by token alone, shared across every sub key in the path
        // and without regard to a push type, whereas PubNub keeps a device's channel list
        // separately for each keyset.
        if ((v = ex.match("GET", "v1/push/sub-key/*/devices/{token}")) != null) {
            synchronized (this) {
                Set<String> channels = pushChannels.computeIfAbsent(v.get("token"), t -> new LinkedHashSet<>());
                if (ex.query.containsKey("add") || ex.query.containsKey("remove")) {
                    channels.addAll(list(ex.query.get("add")));
                    channels.removeAll(list(ex.query.get("remove")));
                    ex.ok(array(1, "Modified Channels"));
                } else {
                    JsonArray list = new JsonArray();
                    for (String c : channels) {
                        list.add(c);
                    }
                    ex.ok(list);
                }
            }
        } else if ((v = ex.match("GET", "v1/push/sub-key/*/devices/{token}/remove")) != null) {
            synchronized (this) {
                pushChannels.remove(v.get("token"));
            }
            ex.ok(array(1, "Removed Device"));
        } else if ((v = ex.match("GET", "v2/subscribe/{subKey}/{channels}/0")) != null) {
            subscribe(ex, v.get("subKey"), list(v.get("channels")), StubServer.num(ex.query.get("tt"), 0));
        } else if ((v = ex.match("GET", "publish/*/{subKey}/0/{channel}/0/{message}")) != null) {
            JsonElement payload = parse(v.get("message"));
            ex.ok(array(1, "Sent", String.valueOf(publish(v.get("channel"), payload, ex.query.getOrDefault("uuid", "")))));
        } else if ((v = ex.match("POST", "publish/*/{subKey}/0/{channel}/0")) != null) {
            JsonElement payload = parse(ex.text());
            ex.ok(array(1, "Sent", String.valueOf(publish(v.get("channel"), payload, ex.query.getOrDefault("uuid", "")))));
        } else if (ex.segments.length > 1 && ex.segments[0].equals("v2") && ex.segments[1].equals("presence")) {
            ex.ok(obj("status", 200, "message", "OK", "service", "Presence"));
        } else if (ex.match("GET", "time/0") != null) {
            ex.ok(array(nextTimetoken()));
        } else {
            return false;
        }
        return true;
    }

    private void subscribe(StubServer.Exchange ex, String subKey, List<String> channels, long since) throws IOException {
        List<Published> found = new ArrayList<>();
        long now;
        synchronized (this) {
            if (since == 0) {
                now = nextTimetoken();
            } else {
                long deadline = System.currentTimeMillis() + WAIT_MILLIS;
                while (true) {
                    for (Published p : published) {
                        if (p.timetoken > since && channels.contains(p.channel)) {
                            found.add(p);
                        }
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (!found.isEmpty() || left <= 0 || stopped) {
                        break;
                    }
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                now = found.isEmpty() ? Math.max(since, lastTimetoken) : found.get(found.size() - 1).timetoken;
            }
        }
        JsonArray messages = new JsonArray();
        for (Published p : found) {
            messages.add(obj("a", "1", "f", 0, "i", p.publisher, "p", obj("t", String.valueOf(p.timetoken), "r", 1),
                    "k", subKey, "c", p.channel, "b", p.channel, "d", p.payload));
        }
        ex.ok(obj("t", obj("t", String.valueOf(now), "r", 1), "m", messages));
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new JsonPrimitive(text);
        }
    }

    private static List<String> list(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null) {
            for (String item : Arrays.asList(csv.split(","))) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    private static JsonArray array(Object... items) {
        JsonArray array = new JsonArray();
        for (Object item : items) {
            if (item instanceof Number) {
                array.add((Number) item);
            } else {
                array.add(String.valueOf(item));
            }
        }
        return array;
    }
}
