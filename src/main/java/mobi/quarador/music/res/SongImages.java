/*
 * Has no fields and only a private constructor, so reflection over it finds no image.
 */
package mobi.quarador.music.res;

/**
 * Cover images of the songs bundled with the app, one static int field music_<name> each holding
 * a drawable id, found by SongsLoader through reflection. This build bundles no songs.
 */
public final class SongImages {

    private SongImages() {
    }
}
