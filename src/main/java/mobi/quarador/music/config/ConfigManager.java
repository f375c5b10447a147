/*
 * Builds the app's shared AppConfig in layers. init stores the Context and a Gson. loadAsset
 * parses the bundled app_config.json as the baseline, and loadCache lays config.txt from private
 * storage over it through mergeContent, which hands back the previous value when the new text
 * cannot be parsed. fetchPrimaryConfig downloads the general config and then the per-app config
 * through a chain of callbacks, sending the stored Last-Modified value for each URL. clearCache
 * deletes the file and resets those stored values.
 */
package mobi.quarador.music.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.server.ServerEnvironment;

import okhttp3.Request;

public final class ConfigManager {
    private static final String TAG = "ConfigManager";

    private static final String FILE_CONFIG_TXT = "config.txt";
    private static final String ASSET_APP_CONFIG_JSON = "app_config.json";

    /**
     * Created on the first getInstance call; init must run before any method that touches context
     * or gson.
     */
    public static ConfigManager instance;
    public Context context;
    public Gson gson;
    /**
     * Static and shared, and null until loadAsset runs, so a getter called before that throws
     * NullPointerException.
     */
    public static AppConfig config;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public final void init(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * The bundled asset is the baseline that the cache and the fetched configs are laid over.
     */
    public final void loadAsset() {
        // Null when the asset is missing or unreadable, and then a fresh AppConfig is used
        // instead.
        String json = loadJsonFromAsset();
        AppConfig assetConfig = json == null ? null : gson.fromJson(json, AppConfig.class);
        config = assetConfig == null ? new AppConfig() : assetConfig;
    }

    /**
     * Lays the saved merged config over the current one; a missing or empty file changes nothing.
     */
    public final void loadCache() {
        // Must follow loadAsset: with a null config, gson.toJson gives "null", getAsJsonObject
        // throws, and mergeContent hands back that same null.
        String cached = readConfigFile();
        if (!cached.isEmpty()) {
            config = mergeContent(cached, config);
        }
    }

    /**
     * Fetches the general config, then (through ConfigLoadCallback) the per-app config, merging
     * each into the current one; listener hears the per-app outcome.
     */
    public final void fetchPrimaryConfig(ContentCallback listener) {
        // Returns at once; because the request is enqueued, listener is called later on the HTTP
        // client's callback thread.
        String generalConfigUrl = ServerEnvironment.getAppConfigUrl(false);
        fetchModifiedConfig(generalConfigUrl,
                new GeneralConfigCallback(this, generalConfigUrl, new ConfigLoadCallback(this, listener)));
    }

    public final AppFeatureConfig getAutoPlay() {
        // Each getter reads the static config when called, and a merge assigns a newly
        // deserialized AppConfig, so a section taken before a merge keeps the old values.
        return config.misc;
    }

    public final AdsConfig getFeedItemConfig() {
        return config.feed;
    }

    public final PromotionConfig getPromotionConfig() {
        return config.promotion;
    }

    public final PubNubConfig getPubnubConfig() {
        return config.notification;
    }

    public final StoreConfig getStoreConfig() {
        return config.store;
    }

    public final SubscriptionConfig getSubscriptionOption() {
        return config.subscription;
    }

    public final boolean isCacheExists() {
        boolean ret = false;
        try {
            // Opening and closing is only an existence test; a missing file is logged and gives
            // false.
            InputStream inputStream = context.openFileInput(FILE_CONFIG_TXT);
            if (inputStream != null) {
                inputStream.close();
                ret = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
        return ret;
    }

    public final String loadJsonFromAsset() {
        // Any IOException, including a missing asset, leaves json null.
        String json = null;
        try {
            InputStream is = context.getAssets().open(ASSET_APP_CONFIG_JSON);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            Log.e(TAG, "loadJSONFromAsset - ex: " + ex);
        }
        return json;
    }

    /**
     * Package-private for the fetch callbacks; MODE_PRIVATE replaces any earlier content, and true
     * comes back only after close succeeds.
     */
    final boolean writeConfigFile(String content) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    context.openFileOutput(FILE_CONFIG_TXT, Context.MODE_PRIVATE));
            outputStreamWriter.write(content);
            outputStreamWriter.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
        return false;
    }

    public final String readConfigFile() {
        // Stays "" when the file is missing or unreadable, which loadCache treats as no cache.
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput(FILE_CONFIG_TXT);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are appended with no separator, so line breaks in the file are dropped.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
        return ret;
    }

    public final void clearCache() {
        // Only the stored copies are reset; the in-memory static config is left as it is. Both
        // URLs get an empty last-modified value, so the next fetchModifiedConfig reads "" for
        // them.
        context.deleteFile(FILE_CONFIG_TXT);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        String generalConfigUrl = ServerEnvironment.getAppConfigUrl(false);
        String perAppConfigUrl = ServerEnvironment.getAppConfigUrl(true);
        editor.putString("http_last_modified_" + generalConfigUrl, "");
        editor.putString("http_last_modified_" + perAppConfigUrl, "");
        editor.remove("last_config_ts_general");
        editor.remove("last_config_ts_general_perapp");
        editor.commit();
    }

    /**
     * If any step throws, the passed config comes back unchanged: for example, fetched text "[]"
     * parses to an array, getAsJsonObject throws IllegalStateException, and appConfig is returned.
     */
    public final AppConfig mergeContent(String fetchedContent, AppConfig appConfig) {
        AppConfig ac = appConfig;
        try {
            JsonParser parser = new JsonParser();
            // The current config is turned into a JSON tree so it can be merged key by key with
            // the fetched tree.
            JsonObject currentJsonObj = parser.parseString(gson.toJson(appConfig)).getAsJsonObject();
            JsonObject fetchedJsonObj = parser.parseString(fetchedContent).getAsJsonObject();
            // Non-null values of the fetched content override the current ones.
            GsonTools.mergeJsonObjects(
                    currentJsonObj,
                    GsonTools.ConflictStrategy.PREFER_SECOND_NON_NULL,
                    fetchedJsonObj
            );
            // The result is read back from currentJsonObj, which the merge fills in place, and it
            // becomes a new AppConfig object.
            ac = gson.fromJson(currentJsonObj, AppConfig.class);
        } catch (Exception ex) {
            Log.e(TAG, "mergeContent - ex: " + ex);
        }
        return ac;
    }

    public final void fetchModifiedConfig(final String fetchUrl,
                                     final FetchCallback2 fetchCallback) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Only download the config again when it changed since the last fetch.
        String lastModified = pref.getString("http_last_modified_" + fetchUrl, "");
        // With If-Modified-Since set, an unchanged config can come back as 304, which
        // ModifiedContentCallback reports as onFailure.
        Request req = new Request.Builder()
                .header("If-Modified-Since", lastModified)
                .url(fetchUrl)
                .build();

        // Asynchronous: fetchCallback runs on the HTTP client's callback thread after this method
        // returns.
        SysApplication.getInstance().createHttpClient("").newCall(req)
            .enqueue(new ModifiedContentCallback(this, fetchCallback));
    }

}
