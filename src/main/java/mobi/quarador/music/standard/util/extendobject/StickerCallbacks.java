package mobi.quarador.music.standard.util.extendobject;

public interface StickerCallbacks {
}
