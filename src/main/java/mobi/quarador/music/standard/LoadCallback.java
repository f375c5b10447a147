package mobi.quarador.music.standard;

/**
 * Two no-argument hooks; neither passes a result or an error.
 */
public interface LoadCallback {
    /**
     * On code submitted.
     */
    public void onCodeSubmitted();

    /**
     * On finish.
     */
    public void onFinish();
}
