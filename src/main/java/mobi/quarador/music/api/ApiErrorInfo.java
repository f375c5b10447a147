/*
 * Holds an error's code and message; the message-only constructor sets code 999.
 */
package mobi.quarador.music.api;

public class ApiErrorInfo {

    int code;
    public String message;

    public ApiErrorInfo() {
    }

    public ApiErrorInfo(String msg) {
        code = 999;
        message = msg;
    }

}
