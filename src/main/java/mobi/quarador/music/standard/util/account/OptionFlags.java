package mobi.quarador.music.standard.util.account;

/**
 * Five independent options, each false until a caller sets it.
 */
public final class OptionFlags {
    public boolean firstFlag;
    public boolean secondFlag;
    public boolean thirdFlag;
    public boolean fourthFlag;
    public boolean fifthFlag;

}
