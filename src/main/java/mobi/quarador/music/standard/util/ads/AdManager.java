package mobi.quarador.music.standard.util.ads;

public class AdManager {
}
