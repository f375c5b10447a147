/*
 * The three outcomes an IAPListener receives for a credit purchase.
 */
package mobi.quarador.music.standard.util.listener;

public enum IAPStatus {
    onSuccess, onCancel, onFail
}
