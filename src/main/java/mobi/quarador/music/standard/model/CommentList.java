/*
 * Lets BoostUtils read and replace the booster list of any post, on the artist feed or the fan
 * feed.
 */
package mobi.quarador.music.standard.model;

import java.util.List;

/**
 * A post seen through its boosters, the part BoostUtils works on for artist and fan feed posts
 * alike.
 */
public interface CommentList {

    List<BoostEntry> getBoostEntries();
}
