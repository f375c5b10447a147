package mobi.quarador.music.aggregate.provider;

import android.content.Context;

/**
 * Holds fields only. Nothing in this class assigns instance, so it stays null until some caller
 * sets it.
 */
public final class AlbumProvider {
    public static AlbumProvider instance;

    public Context context;
    public AlbumDatabase albumDb;
    public AlbumInfo albumInfo;


}
