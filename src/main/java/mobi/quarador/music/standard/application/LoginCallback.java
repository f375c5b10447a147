/*
 * Has a single method that takes no arguments and returns nothing.
 */
package mobi.quarador.music.standard.application;

/**
 * An action that waits for a sign-in: SysApplication.loginCallback and the screens' pending
 * actions run it once the login result arrives.
 */
public interface LoginCallback {

    void loginSuccess();
}
