package mobi.quarador.music.aggregate.provider;

import java.util.List;

public final class AlbumInfo {
    public String albumName;
    public String albumPath;
    public List<String> songNames;

    /**
     * songNames is kept as the same list object, so later changes to the caller's list show up
     * here.
     */
    public AlbumInfo(String albumName, String albumPath, List<String> songNames) {
        this.albumName = albumName;
        this.albumPath = albumPath;
        this.songNames = songNames;
    }
}
