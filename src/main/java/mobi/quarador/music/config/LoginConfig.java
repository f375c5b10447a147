/*
 * Holds the names listed under login_options.
 */
package mobi.quarador.music.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class LoginConfig {
    // Login options for supported login methods.

    @Expose
    @SerializedName("login_options")
    public List<String> loginOptions;

    /**
     * There is no initializer, so this returns null, not an empty list, when the key is absent.
     */
    public final List<String> getLoginOptions() {
        return loginOptions;
    }
}
