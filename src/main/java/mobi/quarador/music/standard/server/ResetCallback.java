/*
 * Runs ServerEnvironment.resetAndExit whether the API call succeeds or fails, so the reset and
 * exit happen either way.
 */
package mobi.quarador.music.standard.server;

import mobi.quarador.music.api.ApiCallback;

public final class ResetCallback implements ApiCallback {
    @Override
    public final void onSuccess(Object data) {
        ServerEnvironment.resetAndExit();
    }

    @Override
    public final void onError(Object error) {
        ServerEnvironment.resetAndExit();
    }
}
