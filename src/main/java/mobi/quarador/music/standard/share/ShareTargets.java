package mobi.quarador.music.standard.share;

public class ShareTargets {
}
