/*
 * Mutable record for one playlist entry, kept as public or package-visible fields covering the
 * song's package, title, URI, sync versions and selection state. The constructor fills only the
 * identity and origin fields, and every other field keeps its Java default or its initializer.
 * toString gives a one-line summary for logs.
 */
package mobi.quarador.music.aggregate.playlist;

public final class PlaylistItem {

    public String uid;

    public String packageName;
    public String title;
    public String song;

    public String serverId;

    public String createTime;
    public String updateTime;

    public boolean fromAlbum;

    public boolean inMyMusic;
    ItemType itemType;

    public int songId;
    public String songUri;
    String localPath;

    public boolean selected;
    public int position;

    public boolean isLocal;
    /**
     * Both version strings start as "0" rather than null, so toString on a fresh item prints
     * "modifyVersion: 0" and "serverModifyVersion: 0".
     */
    public String modifyVersion = "0";
    public String serverModifyVersion = "0";

    public int sortIndex;

    int id;

    public String photo;
    public String preview;

    public String contentType;

    public boolean isPrivate;
    public String description;

    /**
     * Package-visible flags that start false, so only code in this package can read or change
     * them.
     */
    boolean isDirty = false;
    boolean isDeleted = false;
    // Lyric order of a bundled song (PlayerListEnum.order), 0 for others
    public int count;
    // Set when the item could not be played
    public boolean playFailed;

    /**
     * The localPath argument is stored in songUri, and the localPath field is not assigned here,
     * so it stays null until something in this package sets it.
     */
    public PlaylistItem(String pkg, String title, String song, boolean inMyMusic, boolean fromAlbum, int songId, String localPath) {
        this.packageName = pkg;
        this.title = title;
        this.song = song;
        this.inMyMusic = inMyMusic;
        this.fromAlbum = fromAlbum;
        this.songId = songId;
        this.songUri = localPath;
    }

    @Override
    public String toString() {
        // A selected item is prefixed with "===> ", so in a logged list of items the selected one
        // stands out; for example "===> Package: p, Title: t, ...".
        return (selected ? "===> " : "")
                + "Package: " + packageName + ", Title: " + title + ", Song: " + song
                + ", SongUri: " + songUri + ", serverModifyVersion: " + serverModifyVersion + ", modifyVersion: " + modifyVersion
                + ", contentType: " + contentType + ", preview: " + preview + ", photo: " + photo;
    }

    public enum ItemType {
        TYPE_ID,
        TYPE_MY_MUSIC,
        TYPE_IN_STREAM,
        TYPE_MYMUSIC_TO_ALBUM,
        TYPE_NO_DEFINE,
        TYPE_FROM_REWARD
    }
}
