/*
 * Gson type token for HashMap<String, Object>, used by buildMessage to read macro arguments.
 */
package mobi.quarador.music.standard.util.fan2fan;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class MacroArgsTypeToken extends TypeToken<HashMap<String, Object>> {
    MacroArgsTypeToken(F2FUtil f2FUtil) {
        super();
    }
}
