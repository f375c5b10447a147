/*
 * Lets a caller ask whether an options panel is showing and close it.
 */
package mobi.quarador.music.standard.mainView.adapter;

public interface CommentActionCallback {
    boolean isOptionVisible();

    void hideOptions();
}
