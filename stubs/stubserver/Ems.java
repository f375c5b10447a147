// Stub backend part: the EMS account calls (user_profile, subs, heart_add, ialist, fanboardq) and the fan board file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static stubserver.StubServer.obj;

/**
 * EMS requests name the member by "account" (the client ticket). heart_add gives one credit per
 * event in the batch. The fan board ranks the fans by the superstars they gave.
 */
final class Ems implements StubServer.Service {

    private final StubServer server;

    Ems(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        String last = ex.segments.length > 0 ? ex.segments[ex.segments.length - 1] : "";
        boolean board = "GET".equals(ex.method) && last.startsWith("fanboard") && (last.endsWith(".json") || last.endsWith(".txt"));
        if (!board && (ex.segments.length != 2 || !ex.segments[0].equals("EMS"))) {
            return false;
        }
        synchronized (server.lock) {
            if (board) {
                ex.send(200, "application/json; charset=utf-8", obj("fanboard", ranking()).toString().getBytes(StandardCharsets.UTF_8));
                return true;
            }
            Map<String, String> p = ex.emsParams();
            Members.Member me = server.members.fromAccount(p.get("account"));
            String call = ex.segments[1];
            if (call.equals("ialist")) {
                JsonArray list = new JsonArray();
                for (String key : server.files.keys("stickers/")) {
                    if (key.endsWith(".zip")) {
                        list.add(obj("item_link", server.getBaseUrl() + "/" + key));
                    }
                }
                ex.ems(obj("response", true, "version", p.get("version"), "articon_list", list));
                return true;
            }
            if (me == null) {
                ex.ems(obj("response", false, "error_code", 2, "error_msg", "unknown account"));
                return true;
            }
            switch (call) {
                case "user_profile": {
                    JsonObject answer = obj("response", true, "id", me.id, "current_heart", me.credit,
                            "account_type", me.artist ? 1 : 0, "subscription", obj("status", me.superFan ? 1 : 0));
                    if (me.emsDeviceId == null) {
                        answer.addProperty("require_device_id", true);
                    } else {
                        answer.addProperty("device_id", me.emsDeviceId);
                    }
                    ex.ems(answer);
                    return true;
                }
                case "subs":
                    me.emsDeviceId = p.get("device_id");
                    ex.ems(obj("response", true, "device_id", me.emsDeviceId));
                    return true;
                case "heart_add": {
                    int events = countEvents(p.get("event"));
                    if (events < 0) {
                        ex.ems(obj("response", false, "error_code", 3, "error_msg", "unreadable events", "current_heart", me.credit));
                        return true;
                    }
                    me.credit += events;
                    ex.ems(obj("response", true, "error_code", 0, "error_msg", "", "added", events, "current_heart", me.credit));
                    return true;
                }
                case "fanboardq": {
                    JsonObject mine = new JsonObject();
                    for (JsonElement entry : ranking()) {
                        if (entry.getAsJsonObject().get("social_id").getAsString().equals(String.valueOf(me.id))) {
                            mine = entry.getAsJsonObject();
                        }
                    }
                    ex.ems(obj("response", true, "userBoard", mine));
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    /** The events of a heart_add batch: Base64 of the gzipped JSON array; -1 when unreadable. */
    private static int countEvents(String encoded) {
        if (StubServer.empty(encoded)) {
            return -1;
        }
        try {
            byte[] zipped = Base64.getMimeDecoder().decode(encoded.replace('-', '+').replace('_', '/'));
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                JsonElement events = JsonParser.parseString(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
                return events.isJsonArray() ? events.getAsJsonArray().size() : -1;
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Fans (not the artist) who gave superstars, most first. */
    private JsonArray ranking() {
        List<Members.Member> fans = new ArrayList<>();
        for (Members.Member m : server.members.byId.values()) {
            if (!m.artist && m.starsGiven > 0) {
                fans.add(m);
            }
        }
        fans.sort((a, b) -> Long.compare(b.starsGiven, a.starsGiven));
        JsonArray board = new JsonArray();
        for (int i = 0; i < fans.size(); i++) {
            Members.Member m = fans.get(i);
            board.add(obj("nick_name", m.nickName, "rank", i + 1, "user_icon", m.portraitUrl,
                    "board_score", m.starsGiven, "social_id", String.valueOf(m.id),
                    "social_type", m.loginType == null ? "" : m.loginType));
        }
        return board;
    }
}
