/*
 * Holds a check for Spotify track URIs and the list of UI page kinds.
 */
package mobi.quarador.music.aggregate;

import android.text.TextUtils;

public final class Constants
{
	public static boolean isSpotifyTrack(String url)
	{
		// Null or empty input returns false before contains is called.
		return (!TextUtils.isEmpty(url)) && url.contains("spotify:track");
	}

	public enum UI_PAGE
	{
		FEED_LIST_PAGE,
		SINGLE_PAGE,
		COMMENT_PAGE,
		REPLY_PAGE,
		FANFEED_LIST_PAGE,
		FANFEED_SINGLE_PAGE,
		FANFEED_COMMENT_PAGE,
		FANFEED_REPLY_PAGE,
		STAR_PAGE,
		BROWSER,
		NONE
	}
}
