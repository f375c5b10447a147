package mobi.quarador.music.aggregate.provider;

import android.content.Context;

/**
 * Holds fields only. The single instance is created on the first getInstance call.
 */
public final class AlbumProvider {
    public static AlbumProvider instance;

    public static AlbumProvider getInstance() {
        if (instance == null) {
            instance = new AlbumProvider();
        }
        return instance;
    }

    public Context context;
    public AlbumDatabase albumDb;
    public AlbumInfo albumInfo;


}
