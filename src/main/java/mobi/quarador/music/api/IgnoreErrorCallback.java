/*
 * ApiCallback base whose onError does nothing; subclasses supply only onSuccess.
 */
package mobi.quarador.music.api;

public abstract class IgnoreErrorCallback implements ApiCallback {
    // Failures are ignored
    @Override
    public final void onError(Object t) {
    }
}
