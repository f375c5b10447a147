/*
 * Declares one method per outcome, and neither carries a payload.
 */
package mobi.quarador.music.escapexAPI.listener;

/**
 * Told whether a credit refresh went through.
 */
public interface CreditCallback {
    void onSuccess();

    void onFailure();
}
