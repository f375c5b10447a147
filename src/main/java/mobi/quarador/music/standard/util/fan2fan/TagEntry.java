package mobi.quarador.music.standard.util.fan2fan;

public class TagEntry {
}
