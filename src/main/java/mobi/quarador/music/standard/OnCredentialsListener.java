package mobi.quarador.music.standard;

/**
 * Delivers a phone number and its code together in one call.
 */
public interface OnCredentialsListener {
    /**
     * On credentials.
     *
     * @param phoneNumber the phone number
     * @param code        the code
     */
    public void onCredentials(String phoneNumber, String code);
}
