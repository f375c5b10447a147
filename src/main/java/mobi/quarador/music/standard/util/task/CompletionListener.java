/*
 * Single callback that DelayTask invokes on the main thread once its wait ends.
 */
package mobi.quarador.music.standard.util.task;

public interface CompletionListener {
    void onComplete();
}
