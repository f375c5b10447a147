package mobi.quarador.music.standard.util;

public class CloseAppBroadcastReceiver {
}
