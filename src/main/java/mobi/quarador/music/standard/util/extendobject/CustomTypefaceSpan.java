package mobi.quarador.music.standard.util.extendobject;

public class CustomTypefaceSpan {
}
