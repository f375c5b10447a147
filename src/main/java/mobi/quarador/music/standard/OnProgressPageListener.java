package mobi.quarador.music.standard;

/**
 * PhoneLoginProgressFragment's host must implement this; flags come from PhoneLoginActivity's
 * static switches.
 */
public interface OnProgressPageListener {
    /**
     * Show loading.
     *
     * @param flag the flag
     */
    public void showLoading(boolean flag);

    /**
     * Show success.
     *
     * @param flag the flag
     */
    public void showSuccess(boolean flag);
}
