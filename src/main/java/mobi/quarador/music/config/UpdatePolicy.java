/*
 * Holds update-policy values parsed from JSON: three strings and four Integer periods, each null
 * when its key is missing.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class UpdatePolicy
{
	public final String getMaster()
	{
		return this.master;
	}

	public final String getNewest()
	{
		return this.newest;
	}

	public final String getMust()
	{
		return this.must;
	}

	public final Integer getOptionalStartPeriod()
	{
		return this.optionalStartPeriod;
	}

	public final Integer getOptionalMaxPeriod()
	{
		return this.optionalMaxPeriod;
	}

	public final Integer getMustStartPeriod()
	{
		return this.mustStartPeriod;
	}

	public final Integer getMustMaxPeriod()
	{
		return this.mustMaxPeriod;
	}

	/**
	 * Gson fills private fields by reflection just as it fills public ones, so the getters are the
	 * uniform way to read all seven values; a null Integer must be checked before unboxing.
	 */
	@Expose
	@SerializedName("optional_start_period")
	private Integer optionalStartPeriod;
	@Expose
	@SerializedName("optional_max_period")
	public Integer optionalMaxPeriod;
	@Expose
	@SerializedName("must_start_period")
	private Integer mustStartPeriod;
	@Expose
	@SerializedName("must_max_period")
	public Integer mustMaxPeriod;
	@Expose
	@SerializedName("must")
	public String must;
	@Expose
	@SerializedName("newest")
	public String newest;
	@Expose
	@SerializedName("master")
	private String master;
}
