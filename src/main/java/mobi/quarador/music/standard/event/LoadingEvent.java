/*
 * Carries a single loading flag, set through the constructor.
 */
package mobi.quarador.music.standard.event;

/**
 * Loading flag changed event.
 */
public final class LoadingEvent {

    public boolean loading;

    public LoadingEvent(boolean loading) {
        this.loading = loading;
    }
}
