package mobi.quarador.music.standard;

/**
 * Steps of the phone-login flow. PhoneLoginActivity.onBackPressed decides what Back does for each
 * one.
 */
public enum PhoneLoginActivity$Page {
    numberInput,
    codeInput,
    numberProgress,
    codeProgress,
    didNotGetCode,
    numberVerify,
    codeVerify,
    codeInvalid,
    numberError,
    codeError,
}
