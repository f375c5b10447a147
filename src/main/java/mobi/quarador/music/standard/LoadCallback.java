package mobi.quarador.music.standard;

/**
 * Two no-argument hooks; neither passes a result or an error.
 */
public interface LoadCallback {
    /**
     * On start.
     */
    public void onStart();

    /**
     * On finish.
     */
    public void onFinish();
}
