package mobi.quarador.music.standard.util.fanboard;

public class FanBoardEntry {
}
