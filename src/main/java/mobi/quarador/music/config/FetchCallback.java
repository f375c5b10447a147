/*
 * Receives a fetched body with its Last-Modified header, or a failure.
 */
package mobi.quarador.music.config;

public interface FetchCallback
{

    public abstract void onSuccess(String s, String s1);

    public abstract void onFailure();
}
