package mobi.quarador.music.res;

public class StyleableAttrs {
}
