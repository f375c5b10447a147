/*
 * Lets a component be asked to reload what it shows.
 */
package mobi.quarador.music.standard;

public interface Refreshable {
    /**
     * Refresh.
     */
    public void refresh();
}
