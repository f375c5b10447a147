/*
 * Builds a Retrofit call on demand, possibly throwing the checked exception E.
 */
package mobi.quarador.music.api;

import retrofit2.Call;

public interface ApiRequest<E extends Exception> {
    Call doApi() throws E;
}
