// A plain stand-in for the ad SDK's own servers and its ad network: config, placements, ad source, one ADLIST script, the ad list, creatives and tracking, from in-memory state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;

/**
 * Paths under /ads (the SDK's base URL is {@link #baseUrl()}, set as the system property
 * "elderix.ad.server"): geo, serving_config, placements, source/{crystalId}/{key}, script/{id},
 * adlist/{id}, creative/{file}, track. Nothing is served until it was posted: placement groups
 * (POST /ads/_stub/groups), ads (POST /ads/_stub/ads: a native ad profile whose image assets may
 * give {width, height, color} instead of a url: a PNG of that colour is made and its url filled
 * in; a video asset with a duration and no url gets a placeholder file) and serving config keys (POST /ads/_stub/settings, merged into the config). Tracking posts
 * are kept (GET /ads/_stub/events).
 */
public final class AdServer implements StubServer.Service {

    /** The one ad network: its ads come from the list below, through an ADLIST script. */
    private static final int PROVIDER_ID = 1;

    private final StubServer server;
    private final List<JsonObject> groups = new ArrayList<>();
    private final List<JsonObject> ads = new ArrayList<>();
    private final Map<String, byte[]> creatives = new LinkedHashMap<>();
    private final JsonObject settings = new JsonObject();
    private final List<JsonObject> events = new ArrayList<>();
    /** Bumped whenever the ad list changes, so the SDK sees a newer ad source. */
    private long version = 1;

    AdServer(StubServer server) {
        this.server = server;
    }

    /** The base URL the SDK is pointed at. */
    public String baseUrl() {
        return server.getBaseUrl() + "/ads";
    }

    /** The tracking events posted so far (each as the SDK sent it). */
    public List<JsonObject> events() {
        synchronized (server.lock) {
            return new ArrayList<>(events);
        }
    }

    /** Merges keys into the serving config (e.g. {"enabled": false}). */
    public void setSettings(JsonObject keys) {
        synchronized (server.lock) {
            for (Map.Entry<String, JsonElement> e : keys.entrySet()) {
                settings.add(e.getKey(), e.getValue());
            }
            version++;
        }
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        if (ex.segments.length < 2 || !ex.segments[0].equals("ads")) {
            return false;
        }
        synchronized (server.lock) {
            String call = ex.segments[1];
            if ("_stub".equals(call) && ex.segments.length == 3) {
                return stub(ex, ex.segments[2]);
            }
            switch (call) {
                case "geo":
                    ex.ok(geo(ex.query.get("lat"), ex.query.get("long")));
                    return true;
                case "serving_config":
                    ex.ok(servingConfig(ex.query.get("crystalId")));
                    return true;
                case "placements": {
                    JsonArray list = new JsonArray();
                    groups.forEach(list::add);
                    ex.ok(obj("placement_groups", list));
                    return true;
                }
                case "source":
                    if (ex.segments.length != 4) {
                        return false;
                    }
                    ex.ok(adSource());
                    return true;
                case "script":
                    ex.ok(adListScript());
                    return true;
                case "adlist": {
                    JsonArray list = new JsonArray();
                    ads.forEach(list::add);
                    ex.ok(obj("ads", list));
                    return true;
                }
                case "creative": {
                    byte[] png = ex.segments.length == 3 ? creatives.get(ex.segments[2]) : null;
                    if (png == null) {
                        ex.error(404, "no such creative");
                    } else {
                        ex.send(200, "image/png", png);
                    }
                    return true;
                }
                case "track": {
                    JsonElement list = ex.jsonObject().get("events");
                    if (!"POST".equals(ex.method) || list == null || !list.isJsonArray()) {
                        ex.error(400, "events expected");
                        return true;
                    }
                    for (JsonElement e : list.getAsJsonArray()) {
                        if (e.isJsonObject()) {
                            events.add(e.getAsJsonObject());
                        }
                    }
                    ex.ok(obj("received", list.getAsJsonArray().size()));
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    private boolean stub(StubServer.Exchange ex, String what) throws IOException {
        if ("GET".equals(ex.method) && what.equals("events")) {
            JsonArray list = new JsonArray();
            events.forEach(list::add);
            ex.ok(list);
            return true;
        }
        if (!"POST".equals(ex.method)) {
            return false;
        }
        JsonObject body = ex.jsonObject();
        switch (what) {
            case "groups":
                groups.add(body);
                ex.ok(body);
                return true;
            case "ads":
                ex.ok(addAd(body));
                return true;
            case "settings":
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    settings.add(e.getKey(), e.getValue());
                }
                version++;
                ex.ok(settings);
                return true;
            default:
                return false;
        }
    }

    /** Keeps the profile for the ad list; image assets given as a colour get a PNG of their own. */
    private JsonObject addAd(JsonObject profile) throws IOException {
        profile.addProperty("provider_id", PROVIDER_ID);
        JsonObject assets = profile.getAsJsonObject("assets");
        if (assets != null) {
            for (Map.Entry<String, JsonElement> e : assets.entrySet()) {
                JsonObject asset = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : null;
                if (asset != null && asset.has("color") && !asset.has("url")) {
                    String file = profile.get("ad_id").getAsString() + "-" + e.getKey() + ".png";
                    byte[] png = FileStore.png(asset.get("width").getAsInt(), asset.get("height").getAsInt(), asset.get("color").getAsString());
                    creatives.put(file, png);
                    asset.remove("color");
                    asset.addProperty("url", baseUrl() + "/creative/" + file);
                    asset.addProperty("size", png.length);
                } else if (asset != null && asset.has("duration") && !asset.has("url")) {
                    // a video asset: a placeholder file stands for the clip (nothing here decodes it)
                    String file = profile.get("ad_id").getAsString() + "-" + e.getKey() + ".mp4";
                    byte[] clip = ("placeholder video " + file).getBytes("UTF-8");
                    creatives.put(file, clip);
                    asset.addProperty("url", baseUrl() + "/creative/" + file);
                    asset.addProperty("size", clip.length);
                }
            }
        }
        ads.add(profile);
        version++;
        return profile;
    }

    private static JsonObject geo(String lat, String lng) {
        JsonObject geo = obj("country", "US", "city", "", "region", 0);
        geo.addProperty("latitude", StubServer.empty(lat) ? 0d : Double.parseDouble(lat));
        geo.addProperty("longitude", StubServer.empty(lng) ? 0d : Double.parseDouble(lng));
        return geo;
    }

    private JsonObject servingConfig(String crystalId) {
        JsonObject groupSettings = new JsonObject();
        for (JsonObject g : groups) {
            groupSettings.add(g.has("name") ? g.get("name").getAsString() : g.get("id").getAsString(), obj("max_preload", 1));
        }
        JsonObject config = obj("id", "stub-" + crystalId + "-" + version,
                "tracking_url", baseUrl() + "/track",
                "ad_source_url", baseUrl() + "/source",
                "ad_source_key", "default",
                "ad_source_version", version,
                "group_settings", groupSettings);
        for (Map.Entry<String, JsonElement> e : settings.entrySet()) {
            config.add(e.getKey(), e.getValue());
        }
        return config;
    }

    private JsonObject adSource() {
        JsonObject provider = obj("provider_id", PROVIDER_ID, "url", baseUrl() + "/script/" + PROVIDER_ID,
                "updated_time", 1, "type", "ADLIST", "name", "stub ad list",
                "props", obj("ad_list_url", baseUrl() + "/adlist/" + PROVIDER_ID));
        JsonArray providers = new JsonArray();
        providers.add(provider);
        return obj("providers", providers, "units", new JsonArray(), "inventories", new JsonArray(), "app", new JsonObject());
    }

    // The ADLIST script, in the JSON form com.elderix.script.ScriptEngine runs:
    // getAdListTag(p) { httpGet({url: getProviderProperty({key: "ad_list_url"}), callback: "onAdList"}) }
    // onAdList(r) { if (r.result.value == "OK") emit({type: "UPDATE_AD_LIST", adlist: r.data}); emit({type: "READY"}) }
    private static JsonObject adListScript() {
        JsonObject getAdListTag = function("p", stmt(call("httpGet", object(
                "url", call("getProviderProperty", object("key", str("ad_list_url"))),
                "callback", str("onAdList")))));
        JsonObject ok = obj("t", "bin", "op", "==",
                "l", get(get(var("r"), "result"), "value"), "r", str("OK"));
        JsonObject update = stmt(call("emit", object("type", str("UPDATE_AD_LIST"), "adlist", get(var("r"), "data"))));
        JsonArray body = new JsonArray();
        body.add(obj("t", "if", "c", ok, "then", update));
        body.add(stmt(call("emit", object("type", str("READY")))));
        JsonObject onAdList = obj("params", array("r"), "body", obj("t", "block", "b", body));
        return obj("functions", obj("getAdListTag", getAdListTag, "onAdList", onAdList));
    }

    private static JsonObject function(String param, JsonObject statement) {
        JsonArray body = new JsonArray();
        body.add(statement);
        return obj("params", array(param), "body", obj("t", "block", "b", body));
    }

    private static JsonArray array(String... items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    private static JsonObject stmt(JsonObject e) {
        return obj("t", "expr", "e", e);
    }

    private static JsonObject call(String f, JsonObject arg) {
        JsonArray a = new JsonArray();
        a.add(arg);
        return obj("t", "call", "f", var(f), "a", a);
    }

    private static JsonObject object(Object... keyValues) {
        return obj("t", "obj", "v", obj(keyValues));
    }

    private static JsonObject var(String name) {
        return obj("t", "var", "n", name);
    }

    private static JsonObject get(JsonObject o, String p) {
        return obj("t", "get", "o", o, "p", p);
    }

    private static JsonObject str(String v) {
        return obj("t", "str", "v", v);
    }
}
