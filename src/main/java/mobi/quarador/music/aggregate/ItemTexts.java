/*
 * Plain holder of four public text fields with no behavior of its own.
 */
package mobi.quarador.music.aggregate;

public final class ItemTexts {
    public String primary;
    public String secondary;
    public String tertiary;
    public String quaternary;
}
