/*
 * Carries one download's identifiers and the stored paths of its song and lyric files to event
 * subscribers, with a success flag set afterwards.
 */
package mobi.quarador.music.standard.event;

/**
 * Result of one song download (song file plus lyric file), posted by DownloadContentService.
 */
public final class DownloadResultEvent {

    public String songAlbum;
    public String songName;
    public String songIndex;
    public String songPath;
    public String filePath;
    public String songId;
    public String lyricFilePath;
    public String serverModifyVersion;
    /**
     * Set by the poster after construction: true only when both files were stored.
     */
    public boolean success;

    /**
     * All eight parameters are strings, so swapped arguments still compile; success is left false
     * here.
     */
    public DownloadResultEvent(String songAlbum, String songName, String songIndex, String songPath,
            String filePath, String songId, String lyricFilePath, String serverModifyVersion) {
        this.songAlbum = songAlbum;
        this.songName = songName;
        this.songIndex = songIndex;
        this.songPath = songPath;
        this.filePath = filePath;
        this.songId = songId;
        this.lyricFilePath = lyricFilePath;
        this.serverModifyVersion = serverModifyVersion;
    }
}
