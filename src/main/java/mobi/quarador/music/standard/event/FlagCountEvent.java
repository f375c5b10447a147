/*
 * Pairs a boolean flag with an int count, both set by the constructor.
 */
package mobi.quarador.music.standard.event;

public final class FlagCountEvent {

    public boolean flag;
    public int count;

    public FlagCountEvent(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }
}
