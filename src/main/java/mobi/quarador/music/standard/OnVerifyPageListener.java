package mobi.quarador.music.standard;

/**
 * PhoneLoginVerifyFragment's host must implement this, or onAttach throws.
 */
public interface OnVerifyPageListener {
    /**
     * On sent done.
     */
    public void onSentDone();

    /**
     * On success done.
     */
    public void onSuccessDone();
}
