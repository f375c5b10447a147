/*
 * A single-method interface, so callers may pass a lambda.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * Result of a credit purchase started through IAPManager.
 */
public interface IAPListener {

    void onStatusChanged(IAPStatus status);
}
