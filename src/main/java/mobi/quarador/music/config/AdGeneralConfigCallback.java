/*
 * Receives the result of fetching the general ad configuration and merges a non-empty body into
 * the shared AdConfigManager.adConfig. It writes the merged config to the config file and, only
 * after that write succeeds, stores the Last-Modified value under a preference key built from key.
 * The listener receives the raw body on success and null on failure.
 */
package mobi.quarador.music.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class AdGeneralConfigCallback
		implements FetchCallback
{
	/**
	 * Supplies the merge, the Gson instance, the file write and the context for preferences.
	 */
	final AdConfigManager		manager;

	/**
	 * Suffix of the preference key; for example "general" gives "http_last_modified_ad_general".
	 */
	final String				key;

	/**
	 * May be null; both callbacks check before notifying it.
	 */
	final ContentCallback	listener;

	public AdGeneralConfigCallback(
			AdConfigManager adconfigmanager,
			String s,
			ContentCallback configloadlistener)
	{
		manager = adconfigmanager;
		key = s;
		listener = configloadlistener;
	}

	@Override
	public final void onSuccess(String s, String s1)
	{
		(new StringBuilder("fetchS3AdGeneralConfig - content: "))
		.append(s)
		.append(", last modified: ")
		.append(s1);
		// A null or empty body leaves the config and file untouched. Unlike the per-app callback,
		// the listener is not notified in that case.
		if(!TextUtils.isEmpty(s))
		{
			// Replaces the static config with the merged result, so other readers of
			// AdConfigManager.adConfig see it even if the file write below fails.
			AdConfigManager.adConfig = manager.mergeConfig(s, AdConfigManager.adConfig);
			// The Last-Modified value is stored only after the file write succeeds. A failed write
			// therefore leaves the old If-Modified-Since value for the next request.
			if(manager.writeConfigFile(manager.gson.toJson(AdConfigManager.adConfig)))
			{
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(manager.context).edit();
				String s2 = (new StringBuilder("http_last_modified_ad_")).append(key).toString();
				editor.putString(s2, s1);
				editor.apply();
			}
			// Gets the raw fetched body, not the merged config, and is called whether or not the
			// file write succeeded.
			if(listener != null)
				listener.onContent(s);
		}
	}

	@Override
	public final void onFailure()
	{
		// Null content is the only failure signal the listener gets.
		if(listener != null)
			listener.onContent(null);
	}
}
