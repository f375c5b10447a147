/*
 * Callback that UnsubscribeAllCallback runs through ChannelSync.notifyFinish when push removal
 * ends.
 */
package mobi.quarador.music.channel;

public interface FinishCallback {
  void onFinish();
}
