/*
 * Carries a list of strings; the constructor stores the caller's list itself, not a copy.
 */
package mobi.quarador.music.standard.event;

import java.util.ArrayList;

/**
 * String list event.
 */
public final class StringListEvent {

    public ArrayList<String> items;

    public StringListEvent(ArrayList<String> items) {
        this.items = items;
    }
}
