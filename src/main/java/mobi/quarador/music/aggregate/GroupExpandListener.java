/*
 * Keeps one playlist group open at a time by collapsing every other group whenever one expands.
 * Group 1 first needs both external storage permissions: if either is missing, an event asking for
 * write access is posted and the method returns early, leaving the other groups open. With
 * permission, local music is scanned once, guarded by Playlist's musicScanned flag, and the
 * expanded group is then selected.
 */
package mobi.quarador.music.aggregate;

import android.widget.ExpandableListView;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.standard.event.ActionEvent;
import mobi.quarador.music.standard.event.EventType;

import org.greenrobot.eventbus.EventBus;

final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener
{
    final AggregateManager outer;

    GroupExpandListener(AggregateManager aggregateManager)
    {
        super();
        outer = aggregateManager;
    }

    @Override
    public final void onGroupExpand(int groupPosition)
    {
        if (groupPosition == 1)
        {
            if (!PermissionHelper.hasPermissions(outer.context, new String[]
                    {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                    })
                    || !PermissionHelper.hasPermissions(outer.context, new String[]
                            {
                            "android.permission.READ_EXTERNAL_STORAGE"
                            }))
            {

                EventBus.getDefault().post(new ActionEvent(EventType.askWriteExternalStorage));

                return;
            }

            if (!Playlist.peekInstance().musicScanned)
            {
                Playlist.peekInstance().loadLocalMusic();
            }
        }

        // Runs only once permissions are present or a group other than 1 expands; it needs
        // bindView to have set adapter and listView.
        int i = 0;
        for (final int count = outer.adapter.getGroupCount(); i < count; i++)
        {
            if (i != groupPosition)
            {
                outer.listView.collapseGroup(i);
            }
        }

        outer.listView.setSelectedGroup(groupPosition);
    }

}
