package mobi.quarador.music.standard.util.listener;

public abstract class OnRcvScrollListener {
}
