/*
 * Handles a long press on a playlist row. It finds the pressed child item, offers to delete it
 * when it is an unselected Type_ item, and for contentType 3 makes it the current playlist entry
 * and asks MusicService to play it.
 */
package mobi.quarador.music.aggregate;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.spotify.LoginDialogHolder;

import org.greenrobot.eventbus.EventBus;

final class ChildLongClickListener implements AdapterView.OnItemLongClickListener
{
    final AggregateManager outer;

    ChildLongClickListener(AggregateManager aggregateManager)
    {
        super();
        outer = aggregateManager;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        PlaylistItem playlistItem;
        // The id is read as an ExpandableListView packed position; type 1 is
        // PACKED_POSITION_TYPE_CHILD, so a long press on a group header does nothing but is still
        // consumed.
        long packedPosition = id;
        Intent localIntent;


        if (ExpandableListView.getPackedPositionType(packedPosition) == 1)
        {
            // The group and child indexes are taken from the flat list position through
            // getExpandableListPosition.
            packedPosition = ((ExpandableListView) parent).getExpandableListPosition(position);
            int groupPos = ExpandableListView.getPackedPositionGroup(packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(packedPosition);

            playlistItem = (PlaylistItem) outer.adapter.getChild(groupPos, childPos);

            if (playlistItem == null) {
                return true;
            }

            // True only when the item is not selected and its title starts with Type_; for example
            // an unselected item titled Type_A asks for delete confirmation, while a selected one
            // does not.
            if (!(playlistItem.selected
                    || !playlistItem.title.startsWith("Type_")
            ))
            {
                outer.adapter.confirmDelete(playlistItem);
            }

            if ("3".equals(playlistItem.contentType))
            {
                Playlist playlist = Playlist.peekInstance();

                // indexOf gives -1 when the item is no longer in the list; then the index falls
                // back to 0 and nothing is played.
                playlist.currentIndex = playlist.playlistItems.indexOf(playlistItem);

                if (playlist.currentIndex < 0)
                {
                    playlist.currentIndex = 0;
                }
                else
                {
                    // The last song is recorded before the ASSIGNEDPLAY request, and a
                    // LoginDialogHolder with retryCount 0 is posted on the EventBus.
                    playlist.setLastSong(playlistItem);

                    localIntent = new Intent(playlist.context, MusicService.class);
                    localIntent.setAction("mobi.quarador.music.standard.ASSIGNEDPLAY");

                    playlist.context.startService(localIntent);

                    LoginDialogHolder localLoginDialogHolder = new LoginDialogHolder();
                    localLoginDialogHolder.retryCount = 0;
                    EventBus.getDefault().post(localLoginDialogHolder);
                }
            }
        }

        return true;
    }
}
