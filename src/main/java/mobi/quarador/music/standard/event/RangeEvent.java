/*
 * Holds two ints, first and second, passed in that order to the constructor.
 */
package mobi.quarador.music.standard.event;

public final class RangeEvent {

    public int first;
    public int second;

    public RangeEvent(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
