package mobi.quarador.music.res;

public class SongImages {
}
