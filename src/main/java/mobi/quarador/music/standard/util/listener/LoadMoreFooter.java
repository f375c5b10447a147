package mobi.quarador.music.standard.util.listener;

public class LoadMoreFooter {
}
