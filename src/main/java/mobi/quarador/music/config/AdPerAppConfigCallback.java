/*
 * Handles the result of one per-app ad config fetch: a non-empty body is merged into the shared
 * AdConfigManager.adConfig and written out through the manager, and only then is its Last-Modified
 * value stored under a preference key built from this callback's key. The raw body is passed to
 * the listener on success or failure.
 */
package mobi.quarador.music.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

final class AdPerAppConfigCallback
		implements FetchCallback
{
	final AdConfigManager		manager;

	final String				key;

	final ContentCallback	listener;

	AdPerAppConfigCallback(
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
		(new StringBuilder("fetchS3AdPerAppConfig - response: "))
		.append(s)
		.append(", last modified: ")
		.append(s1);
		if(!TextUtils.isEmpty(s))
		{
			// adConfig is static, so the merged result replaces the config for every user of
			// AdConfigManager, even when writing the file then fails.
			AdConfigManager.adConfig = manager.mergeConfig(s, AdConfigManager.adConfig);
			// The Last-Modified value is saved only when the merged config reached disk. Otherwise
			// the next request still sends the previous date.
			if(manager.writeConfigFile(manager.gson.toJson(AdConfigManager.adConfig)))
			{
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(manager.context).edit();
				// With key "feed", for example, the preference name is http_last_modified_ad_feed,
				// so each key keeps its own date.
				String s2 = (new StringBuilder("http_last_modified_ad_")).append(key).toString();
				editor.putString(s2, s1);
				editor.apply();
			}
		}
		// Unlike the general callback, the listener is notified even for an empty body and
		// receives that empty or null string.
		if(listener != null)
			listener.onContent(s);
	}

	@Override
	public final void onFailure()
	{
		// A failed fetch reaches the listener as null, the same value a successful but null body
		// produces.
		if(listener != null)
			listener.onContent(null);
	}
}
