package mobi.quarador.music.standard.util;

public interface DialogButtonListener {
}
