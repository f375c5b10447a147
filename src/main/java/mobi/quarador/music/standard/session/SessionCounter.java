/*
 * Holds the stopwatches and accumulated foreground and background milliseconds that SessionTracker
 * updates.
 */
package mobi.quarador.music.standard.session;

public final class SessionCounter {
    Stopwatch backgroundWatch = new Stopwatch();
    Stopwatch foregroundWatch = new Stopwatch();
    long foregroundTime = 0;
    long backgroundTime = 0;
    boolean sendEvents = false;
}
