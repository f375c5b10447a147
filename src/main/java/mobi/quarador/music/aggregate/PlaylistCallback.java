/*
 * Callback for playlist changes given a start index and the affected strings, which also receives
 * permission request results.
 */
package mobi.quarador.music.aggregate;

import java.util.List;

public abstract interface PlaylistCallback extends android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback
{
    public abstract void onItemsChanged(int fromIndex, List<String> contents);

    public abstract void onItemsInserted(int fromIndex, List<String> contents);
}
