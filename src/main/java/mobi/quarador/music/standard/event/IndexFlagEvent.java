/*
 * Pairs an int index with a boolean flag; both come from the constructor.
 */
package mobi.quarador.music.standard.event;

/**
 * Index changed event.
 */
public final class IndexFlagEvent {

    public int index;
    public boolean flag;

    public IndexFlagEvent(int index, boolean flag) {
        this.index = index;
        this.flag = flag;
    }
}
