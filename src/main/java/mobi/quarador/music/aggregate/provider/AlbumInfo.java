package mobi.quarador.music.aggregate.provider;

import java.util.List;

public final class AlbumInfo {
    public String packageName;
    public String title;
    public List<String> songs;

    /**
     * songs is kept as the same list object, so later changes to the caller's list show up
     * here.
     */
    public AlbumInfo(String packageName, String title, List<String> songs) {
        this.packageName = packageName;
        this.title = title;
        this.songs = songs;
    }
}
