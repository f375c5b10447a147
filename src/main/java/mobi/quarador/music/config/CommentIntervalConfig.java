/*
 * Gson model for four comment-rate limits, read from the keys named on the fields. The values are
 * boxed Integers, so each getter returns null when its key is absent, and unboxing that into an
 * int throws NullPointerException.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CommentIntervalConfig
{
	public final Integer getCoolDownTime()
	{
		return this.coolDownTime;
	}

	public final Integer getContentLimit()
	{
		return this.contentLimit;
	}

	public final Integer getSameContentTime()
	{
		return this.sameContentTime;
	}

	public final Integer getContentLimitCoolingTime()
	{
		return this.contentLimitCoolingTime;
	}

	@Expose
	@SerializedName("cool_down_time")
	public Integer coolDownTime;
	@Expose
	@SerializedName("content_limit")
	public Integer contentLimit;
	@Expose
	@SerializedName("content_limit_cooling_time")
	public Integer contentLimitCoolingTime;
	@Expose
	@SerializedName("same_content_time")
	public Integer sameContentTime;
}
