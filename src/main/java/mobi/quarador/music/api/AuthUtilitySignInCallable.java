/*
 * Callable that bolts runs from AuthUtility.googleSilentSignIn to connect the shared Google client
 * and try a silent sign-in.
 */
package mobi.quarador.music.api;

import java.util.concurrent.Callable;

final class AuthUtilitySignInCallable implements Callable {
    @Override public final Object call() throws Exception {
        return runSilentSignIn();
    }

    private static Void runSilentSignIn() {
        try {
            // The silent sign-in runs only after a successful blocking connect; a failed connect
            // skips it and gives ApiCenter nothing.
            if (AuthUtility.googleApiClient.blockingConnect().isSuccess()) {
                com.google.android.gms.auth.api.signin.GoogleSignInResult opr =
                        com.google.android.gms.auth.api.Auth.GoogleSignInApi
                                .silentSignIn(AuthUtility.googleApiClient).get();
                ApiCenter.getInstance().handleGoogleSignInResult(opr);
            }
        } finally {
            AuthUtility.googleApiClient.disconnect();
        }
        return null;
    }
}
