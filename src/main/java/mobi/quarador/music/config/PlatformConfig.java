/*
 * Wraps the update policy read from the JSON key android, which is null when the key is absent.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PlatformConfig
{
	public final UpdatePolicy getAndroid()
	{
		return this.android;
	}

	@Expose
	@SerializedName("android")
	public UpdatePolicy android;
}
