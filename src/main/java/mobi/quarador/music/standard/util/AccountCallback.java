package mobi.quarador.music.standard.util;

/**
 * Callback for the result of the app id check.
 */
public interface AccountCallback {
    /**
     * Notify when the check succeeded.
     *
     * @param position the reported value as a string.
     */
    void onSuccess(String position);

    /**
     * Notify when the check failed.
     */
    void onError();
}
