package mobi.quarador.music.standard.stream;

/**
 * Persisted by onLoggedIn as "From_App" or "From_Web". A new constant would be stored as
 * "From_Web".
 */
public enum SpotifyMusic$AuthMode {
    MODE_FROM_APP,
    MODE_FROM_WEB
}
