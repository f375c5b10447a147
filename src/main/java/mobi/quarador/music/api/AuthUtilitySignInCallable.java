package mobi.quarador.music.api;

import java.util.concurrent.Callable;

/**
 * The result is always null. The call exists for its side effect on ApiCenter.
 */
final class AuthUtilitySignInCallable implements Callable {
    @Override public final Object call() throws Exception {
        return runSilentSignIn();
    }

    private static Void runSilentSignIn() {
        try {
            // The sign-in result is passed on only when this check holds.
            if (AuthUtility.googleApiClient.f().b()) {
                com.google.android.gms.auth.api.signin.e opr =
                        (com.google.android.gms.auth.api.signin.e) com.google.android.gms.auth.api.a_2.h
                                .b(AuthUtility.googleApiClient).a();
                ApiCenter.getInstance().handleGoogleSignInResult(opr);
            }
        } finally {
            // Runs whether the block above returns normally, skips the sign-in, or throws.
            AuthUtility.googleApiClient.g();
        }
        return null;
    }
}
