package mobi.quarador.music.standard.util.sticker;

public class StickerManager {
}
