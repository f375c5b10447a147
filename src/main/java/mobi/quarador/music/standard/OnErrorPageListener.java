/*
 * Callback an error page uses to ask its host to try again.
 */
package mobi.quarador.music.standard;

public interface OnErrorPageListener {
    /**
     * On retry.
     */
    public void onRetry();
}
