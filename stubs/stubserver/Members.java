// Stub backend part: members and sessions (membership), devices, push channel lists (rms), activity marks and user search (baboon).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.str;

/**
 * A member signs in with a provider token (POST membership/v1/st) and gets a service ticket, an
 * access token, a client ticket (its EMS account) and an api key; any of them names the member in
 * later requests. The member is found again by its e-mail, else by provider and token.
 */
final class Members implements StubServer.Service {

    static final class Member {
        long id;
        String key;
        String loginType;
        String email;
        String nickName = "";
        String portraitUrl = "";
        boolean artist;
        boolean superFan;
        long credit;
        long starsGiven;
        String serviceTicket;
        String accessToken;
        String clientTicket;
        String apiKey;
        String emsDeviceId;
        long lastForeground;
        final Map<String, JsonElement> preferences = new LinkedHashMap<>();
        final Set<Long> blocked = new HashSet<>();
        final Map<String, Long> devices = new LinkedHashMap<>();
    }

    private final StubServer server;
    final Map<Long, Member> byId = new LinkedHashMap<>();
    private final Map<String, Member> byToken = new LinkedHashMap<>();

    Members(StubServer server) {
        this.server = server;
    }

    /** The member that the request's Authorization header names, or null. */
    Member fromAuth(StubServer.Exchange ex) {
        for (String value : ex.headers("Authorization")) {
            Member m = byToken.get(value.replaceFirst("^Bearer\\s+", "").trim());
            if (m != null) {
                return m;
            }
        }
        String secret = ex.header("ESCAPEX-Upload-Secret-Key");
        return secret == null ? null : byToken.get(secret.replaceFirst("^Bearer\\s+", "").trim());
    }

    /** The member whose EMS account (client ticket) is given, or null. */
    Member fromAccount(String account) {
        return account == null ? null : byToken.get(account);
    }

    Member artist() {
        for (Member m : byId.values()) {
            if (m.artist) {
                return m;
            }
        }
        return null;
    }

    /** The member as a FeedStarUser / InboxMessageUser. */
    JsonObject user(Member m) {
        if (m == null) {
            return obj("userId", 0, "displayName", "", "portraitUrl", "", "artist", false, "superFan", false);
        }
        return obj("userId", m.id, "displayName", m.nickName, "portraitUrl", m.portraitUrl,
                "artist", m.artist, "superFan", m.superFan);
    }

    private Member signIn(String loginType, String token, String email, String displayName, String portraitUrl) {
        String key = !StubServer.empty(email) ? "email:" + email : loginType + ":" + token;
        Member m = null;
        for (Member candidate : byId.values()) {
            if (key.equals(candidate.key)) {
                m = candidate;
            }
        }
        if (m == null) {
            m = new Member();
            m.id = server.nextId();
            m.key = key;
            m.email = email;
            m.nickName = displayName == null ? "" : displayName;
            m.portraitUrl = portraitUrl == null ? "" : portraitUrl;
            byId.put(m.id, m);
        }
        m.loginType = loginType;
        newTickets(m);
        return m;
    }

    private void newTickets(Member m) {
        dropTickets(m);
        m.serviceTicket = "st-" + UUID.randomUUID();
        m.accessToken = "at-" + UUID.randomUUID();
        m.clientTicket = "ct-" + UUID.randomUUID();
        m.apiKey = "ak-" + UUID.randomUUID();
        byToken.put(m.serviceTicket, m);
        byToken.put(m.accessToken, m);
        byToken.put(m.clientTicket, m);
        byToken.put(m.apiKey, m);
    }

    private void dropTickets(Member m) {
        byToken.remove(m.serviceTicket);
        byToken.remove(m.accessToken);
        byToken.remove(m.clientTicket);
        byToken.remove(m.apiKey);
    }

    /** A new member (no nickname yet) is told isNew, so the app asks for one. */
    JsonObject ticket(Member m) {
        return obj("serviceTicket", m.serviceTicket, "accessToken", m.accessToken, "clientTicket", m.clientTicket,
                "apiKey", m.apiKey, "email", m.email, "userId", m.id,
                "content", obj("isArtist", m.artist, "isSuperFan", m.superFan, "isNew", StubServer.empty(m.nickName)));
    }

    private JsonObject memberJson(Member m) {
        return obj("userId", m.id, "nickName", m.nickName, "portraitUrl", m.portraitUrl, "email", m.email);
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        String first = ex.segments.length > 0 ? ex.segments[0] : "";
        if (!first.equals("membership") && !first.equals("device") && !first.equals("rms")
                && !first.startsWith("activity_") && !first.equals("baboon") && !first.equals("_stub")) {
            return false;
        }
        synchronized (server.lock) {
            return route(ex);
        }
    }

    private boolean route(StubServer.Exchange ex) throws IOException {
        Map<String, String> v;
        if (ex.match("POST", "_stub/members") != null) {
            // Seed and tests: make or change a member, with the flags and credit given.
            JsonObject body = ex.jsonObject();
            Member m = signIn(str(body, "loginType") == null ? "GOOGLE" : str(body, "loginType"),
                    str(body, "token"), str(body, "email"), str(body, "displayName"), str(body, "portraitUrl"));
            if (body.has("artist")) {
                m.artist = body.get("artist").getAsBoolean();
            }
            if (body.has("superFan")) {
                m.superFan = body.get("superFan").getAsBoolean();
            }
            if (body.has("credit")) {
                m.credit = body.get("credit").getAsLong();
            }
            if (str(body, "displayName") != null) {
                m.nickName = str(body, "displayName");
            }
            ex.ok(ticket(m));
            return true;
        }
        if (ex.match("POST", "membership/v1/st") != null) {
            JsonObject body = ex.jsonObject();
            if (StubServer.empty(str(body, "token"))) {
                ex.error(400, "token missing");
                return true;
            }
            ex.ok(ticket(signIn(str(body, "loginType"), str(body, "token"), str(body, "email"),
                    str(body, "displayName"), str(body, "portraitUrl"))));
            return true;
        }
        if (ex.match("POST", "membership/v1/st/renewal") != null) {
            Member m = fromAccount(str(ex.jsonObject(), "clientTicket"));
            if (m == null) {
                ex.error(401, "unknown client ticket");
                return true;
            }
            newTickets(m);
            ex.ok(ticket(m));
            return true;
        }
        if (ex.match("POST", "membership/v1/st/migration") != null) {
            Member m = fromAuth(ex);
            ex.ok(obj("migrated", true, "userId", m == null ? 0 : m.id));
            return true;
        }
        Member me = fromAuth(ex);
        if (ex.segments[0].equals("membership") || ex.segments[0].equals("device")) {
            if (me == null) {
                ex.error(401, "not signed in");
                return true;
            }
        }
        if (ex.match("DELETE", "membership/v1/st") != null) {
            dropTickets(me);
            ex.ok(obj("userId", me.id));
        } else if (ex.match("GET", "membership/v1/members/me") != null) {
            ex.ok(memberJson(me));
        } else if (ex.match("PUT", "membership/v1/members/me") != null) {
            String nick = str(ex.jsonObject(), "nickName");
            if (nick != null) {
                me.nickName = nick;
            }
            ex.ok(memberJson(me));
        } else if (ex.match("POST", "membership/v1/members/me/uploadLink") != null) {
            String type = str(ex.jsonObject(), "resourceType");
            ex.ok(obj("uploadLink", server.uploadLink((type == null ? "avatar" : type.toLowerCase()) + "/" + me.id, "jpg")));
        } else if (ex.match("PUT", "membership/v1/members/me/portrait") != null) {
            String link = str(ex.jsonObject(), "uploadLink");
            if (link != null) {
                me.portraitUrl = link.replaceFirst("\\?.*$", "");
            }
            ex.ok(memberJson(me));
        } else if (ex.match("GET", "membership/v1/memberAppProfiles/*/me/preferences") != null) {
            ex.ok(preferences(me));
        } else if (ex.match("PUT", "membership/v1/memberAppProfiles/*/me/preferences") != null) {
            JsonElement body = ex.json();
            if (body.isJsonArray()) {
                for (JsonElement p : body.getAsJsonArray()) {
                    String key = str(p.getAsJsonObject(), "preferenceKey");
                    if (key != null) {
                        me.preferences.put(key, p.getAsJsonObject().get("preferenceValue"));
                    }
                }
            }
            ex.ok(preferences(me));
        } else if (ex.match("POST", "device/v1/forums/*/devices") != null) {
            JsonObject body = ex.jsonObject();
            String uuid = str(body, "deviceUuid") == null ? String.valueOf(str(body, "regId")) : str(body, "deviceUuid");
            Long deviceId = me.devices.get(uuid);
            if (deviceId == null) {
                deviceId = server.nextId();
                me.devices.put(uuid, deviceId);
            }
            ex.ok(obj("data", obj("deviceId", deviceId)));
        } else if ((v = ex.match("DELETE", "device/v1/forums/*/devices/{deviceId}")) != null) {
            boolean removed = me.devices.values().remove(StubServer.num(v.get("deviceId"), -1));
            if (removed) {
                ex.empty(204);
            } else {
                ex.error(404, "no such device");
            }
        } else if ((v = ex.match("GET", "rms/v1/users/{userId}/channels")) != null) {
            Member user = byId.get(StubServer.num(v.get("userId"), -1));
            ex.ok(channels(ex.query.get("packageName"), user));
        } else if ((v = ex.match("GET", "rms/v1/guest/store/{packageName}/channels")) != null) {
            ex.ok(channels(v.get("packageName"), null));
        } else if ((v = ex.match("PUT", "*/activity/v1/memberAppProfiles/{userId}/activityRead")) != null) {
            long userId = StubServer.num(v.get("userId"), -1);
            ex.ok(obj("read", server.inbox.markActivityRead(userId)));
        } else if ((v = ex.match("POST", "*/activity/v1/memberAppProfiles/{userId}/foreground")) != null) {
            Member user = byId.get(StubServer.num(v.get("userId"), -1));
            if (user != null) {
                user.lastForeground = System.currentTimeMillis();
            }
            ex.ok(obj("userId", v.get("userId"), "foreground", StubServer.iso(System.currentTimeMillis())));
        } else if (ex.match("POST", "baboon/v1/users/search") != null) {
            JsonObject query = ex.jsonObject();
            String pattern = str(query, "pattern") == null ? "" : str(query, "pattern").toLowerCase();
            List<Member> found = new ArrayList<>();
            for (Member m : byId.values()) {
                if (!StubServer.empty(m.nickName) && m.nickName.toLowerCase().contains(pattern)) {
                    found.add(m);
                }
            }
            JsonArray results = new JsonArray();
            for (Member m : StubServer.page(found, StubServer.num(str(query, "offset"), 0), StubServer.num(str(query, "limit"), 20))) {
                results.add(obj("userId", m.id, "displayName", m.nickName, "portraitUrl", m.portraitUrl, "isSuperFan", m.superFan));
            }
            ex.ok(obj("results", results));
        } else {
            return false;
        }
        return true;
    }

    private static JsonArray preferences(Member m) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> p : m.preferences.entrySet()) {
            list.add(obj("preferenceKey", p.getKey(), "preferenceValue", p.getValue()));
        }
        return list;
    }

    /**
     * The push channels of the app: every install listens on "&lt;package&gt;.all"; a member also
     * on its own channel, and the artist on the artist channel.
     */
    private static JsonArray channels(String packageName, Member m) {
        String prefix = packageName == null ? "app" : packageName;
        JsonArray list = new JsonArray();
        list.add(obj("name", prefix + ".all", "forPushNotification", true, "forArtist", false));
        if (m != null) {
            list.add(obj("name", prefix + ".user." + m.id, "forPushNotification", true, "forArtist", false));
            list.add(obj("name", prefix + ".artist", "forPushNotification", true, "forArtist", true));
        }
        return list;
    }
}
