/*
 * Plain holder of five public boolean account-result flags, all false by default.
 */
package mobi.quarador.music.standard.util.account;

public final class OptionFlags {
    public boolean success;
    public boolean isNewUser;
    public boolean isLoginSuccess;
    public boolean loginFailed;
    public boolean updated;

}
