package mobi.quarador.music.standard.stream;

/**
 * NONE holds from construction until the first focus change. Only FOCUSED stops the focus request
 * in onPlaybackEvent.
 */
enum SpotifyMusic$Focus {
    NONE,
    NO_FOCUS_NO_DUCK,
    NO_FOCUS_CAN_DUCK,
    FOCUSED
}
