/*
 * Holds the app's ad placement config in a static field and keeps it current from three sources: a
 * bundled JSON asset as the baseline, a private cache file, and conditional HTTP GETs. After init,
 * callers run loadAsset and then loadCache so that the cache merges onto the asset. fetchConfig
 * sends the general request, whose callback chain then asks for the per-app config through
 * ConfigLoadWrapper. Each request carries the Last-Modified stored in default SharedPreferences
 * for its URL, and clearCache wipes both the file and those stamps.
 */
package mobi.quarador.music.config;

import android.content.Context;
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

import okhttp3.Call;
import okhttp3.Request;

public final class AdConfigManager
{
	public Context context;
	/**
	 * Static and shared by every caller; it stays null until loadAsset sets it.
	 */
	public static PlacementConfig adConfig;
	public static AdConfigManager instance;
	public Gson gson;

	/**
	 * Built on the first call and returned unchanged afterwards; init must still be called on it
	 * once.
	 */
	public static AdConfigManager getInstance()
	{
		if(instance == null)
			instance = new AdConfigManager();
		return instance;
	}

	/**
	 * Must run before the other methods, because context backs all file, asset and preference
	 * access and gson is used by loadAsset and mergeConfig.
	 */
	public final void init(Context context)
	{
		this.context = context;
		gson = new Gson();
	}

	// The bundled asset is the baseline; an unreadable asset leaves an empty placement list.
	public final void loadAsset()
	{
		String json = loadJsonFromAsset();
		// Gson returns null for empty input, so that case also falls back to an empty
		// PlacementConfig, while malformed asset JSON throws from fromJson here instead.
		PlacementConfig assetConfig = json == null ? null : gson.fromJson(json, PlacementConfig.class);
		adConfig = assetConfig == null ? new PlacementConfig() : assetConfig;
	}

	public final void loadCache()
	{
		// readConfigFile returns "" for a missing or unreadable file, which leaves adConfig as it
		// is. Call this after loadAsset: with a null adConfig the merge fails inside its try and
		// returns null.
		String cached = readConfigFile();
		if(!cached.isEmpty())
			adConfig = mergeConfig(cached, adConfig);
	}

	/**
	 * Deletes the saved file and blanks the stored Last-Modified of both URLs, so the next fetch
	 * of either downloads the config again.
	 */
	public final void clearCache(String generalUrl, String perAppUrl)
	{
		deleteConfigFile();
		// commit writes synchronously, so the blanked stamps are saved before this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("http_last_modified_ad_" + generalUrl, "")
				.putString("http_last_modified_ad_" + perAppUrl, "")
				.commit();
	}

	/**
	 * Fetches the general ad config, then (through ConfigLoadWrapper) the per-app one; listener
	 * hears the per-app outcome.
	 */
	public final void fetchConfig(ContentCallback listener)
	{
		// false selects the general config URL; ConfigLoadWrapper later requests the one for true.
		String url = ServerEnvironment.getAdConfigUrl(false);
		fetchConfig(url, new AdGeneralConfigCallback(this, url, new ConfigLoadWrapper(this, listener)));
	}

	public final boolean isCacheExists()
	{
		boolean flag = false;
		try
		{
			// Existence is tested by opening the file, and a missing file is logged and reported
			// as false.
			InputStream inputstream = context.openFileInput("ad_config.txt");
			if(inputstream != null)
			{
				inputstream.close();
				flag = true;
			}
		} catch(FileNotFoundException filenotfoundexception)
		{
			Log.e("ConfigAdManager", (new StringBuilder("File not found: ")).append(filenotfoundexception.toString()).toString());
		} catch(IOException ioexception)
		{
			Log.e("ConfigAdManager", (new StringBuilder("Can not read file: ")).append(ioexception.toString()).toString());
		}
		return flag;
	}

	public final String loadJsonFromAsset()
	{
		String s = null;
		try
		{
			InputStream is = context.getAssets().open("app_ad_config.json");
			// The buffer is sized from available() and decoded as UTF-8; null is returned if the
			// asset cannot be opened or read.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			s = new String(buffer, "UTF-8");
		} catch(IOException ioexception)
		{
			Log.e("ConfigAdManager", (new StringBuilder("loadJSONFromAsset - ex: ")).append(ioexception).toString());
		}
		return s;
	}

	final boolean writeConfigFile(String s)
	{
		try
		{
			// Mode 0 is MODE_PRIVATE, which replaces any previous contents; a failed write is
			// logged and returns false.
			OutputStreamWriter outputstreamwriter = new OutputStreamWriter(context.openFileOutput("ad_config.txt", 0));
			outputstreamwriter.write(s);
			outputstreamwriter.close();
			return true;
		} catch(IOException ioexception)
		{
			Log.e("ConfigAdManager", (new StringBuilder("File write failed: ")).append(ioexception.toString()).toString());
			return false;
		}
	}

	public final String readConfigFile()
	{
		String s = "";
		try
		{
			InputStream inputstream = context.openFileInput("ad_config.txt");
			if(inputstream != null)
			{
				InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
				StringBuilder stringbuilder = new StringBuilder();
				do
				{
					// Lines are joined without their line breaks.
					String s1 = bufferedreader.readLine();
					if(s1 == null)
						break;
					stringbuilder.append(s1);
				} while(true);
				inputstream.close();
				s = stringbuilder.toString();
			}
		} catch(FileNotFoundException filenotfoundexception)
		{
			Log.e("ConfigAdManager", (new StringBuilder("File not found: ")).append(filenotfoundexception.toString()).toString());
		} catch(IOException ioexception)
		{
			Log.e("ConfigAdManager", (new StringBuilder("Can not read file: ")).append(ioexception.toString()).toString());
		}
		return s;
	}

	public final void deleteConfigFile()
	{
		context.deleteFile("ad_config.txt");
	}

	// Overlays the remote JSON onto the current config; keeps the current config on any error.
	public final PlacementConfig mergeConfig(String remoteConfig, PlacementConfig currentConfig)
	{
		PlacementConfig placementconfig = currentConfig;
		try
		{
			new JsonParser();
			// currentConfig is turned into a JSON tree so both sides can be merged key by key; a
			// null currentConfig makes getAsJsonObject throw, and the catch then returns null.
			JsonObject previousConfigJson = JsonParser.parseString(gson.toJson(currentConfig)).getAsJsonObject();
			// Malformed remote JSON, or a top-level value that is not an object, throws here and
			// keeps currentConfig.
			JsonObject remoteConfigJson = JsonParser.parseString(remoteConfig).getAsJsonObject();
			// The merge writes into previousConfigJson, so the result is read back from it on the
			// next line, with remote values taken under the PREFER_SECOND_NON_NULL strategy.
			GsonTools.mergeJsonObjects(previousConfigJson, GsonTools.ConflictStrategy.PREFER_SECOND_NON_NULL, remoteConfigJson);
			placementconfig = gson.fromJson(previousConfigJson, PlacementConfig.class);
		} catch(Exception exception)
		{
			Log.e("ConfigAdManager", (new StringBuilder("mergeContent - ex: ")).append(exception).toString());
		}
		return placementconfig;
	}

	/**
	 * Sends an asynchronous GET whose If-Modified-Since carries the value stored under this exact
	 * URL's key, or an empty value when none is stored or clearCache blanked it; the response
	 * reaches fetchcallback through HttpConfigCallback on OkHttp's thread.
	 */
	public final void fetchConfig(String url, FetchCallback fetchcallback)
	{
		String tag = (new StringBuilder("http_last_modified_ad_")).append(url).toString();
		String ifModified = PreferenceManager.getDefaultSharedPreferences(context).getString(tag, "");
		Request getrequest = new Request.Builder()
				.header("If-Modified-Since", ifModified)
				.url(url)
				.build();
		Call call = SysApplication.getInstance().createHttpClient("").newCall(getrequest);
		call.enqueue(new HttpConfigCallback(this, fetchcallback));
	}

}
