/*
 * Callback that PlayPanelLayout runs when its playlist button is tapped.
 */
package mobi.quarador.music.standard.mainView;

public interface PlaylistClickListener {
    void execute();
}
