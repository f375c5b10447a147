/*
 * Gson model for the ad config's placements list. The constructor starts the list empty, so
 * loadAsset's fallback and JSON without a placements key both give an empty list rather than null.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlacementConfig
{
	public final List<AdRuleConfig> getPlacements()
	{
		return this.placements;
	}

	@Expose
	@SerializedName("placements")
	public List<AdRuleConfig> placements;

	public PlacementConfig()
	{
		this.placements = new ArrayList<>();
	}
}
