/*
 * Handles a tap on a playlist row by flagging the item as in My Music, redrawing the list and
 * asking Playlist to play it. For items whose contentType is 2 it also logs an analytics event and
 * flushes it at once.
 */
package mobi.quarador.music.aggregate;

import android.view.View;
import android.widget.ExpandableListView;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class ChildClickListener implements ExpandableListView.OnChildClickListener
{
    final AggregateManager outer;

    ChildClickListener(AggregateManager aggregateManager)
    {
        super();
        outer = aggregateManager;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        PlaylistItem playlistItem = (PlaylistItem) outer.adapter.getChild(groupPosition, childPosition);
        // A missing child still consumes the click, so the list takes no default action.
        if (playlistItem == null) {
            return true;
        }
        // Set before the redraw so the row shows its new state as playback starts.
        playlistItem.inMyMusic = true;
        outer.adapter.notifyDataSetChanged();

        Playlist.peekInstance().startPlayItem(playlistItem);

        if ("2".equals(playlistItem.contentType))
        {
            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("Radio_In_Playlist");

            AmplitudeTracker.getInstance();
            AmplitudeTracker.flush();
        }

        return true;
    }
}
