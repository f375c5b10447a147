/*
 * Orders mention entries by start offset only, so sorting a list of them puts them in text order.
 * Two entries with the same position compare as equal, whatever their other fields hold.
 */
package mobi.quarador.music.standard.util.fan2fan;

/**
 * A user mention ("@nick") in a comment being typed: where it starts and ends in the text and
 * whom it names. Entries sort by their position in the text.
 */
public class TagEntry implements Comparable<TagEntry> {

    public int position;
    public int endPosition;
    public long userId;
    public String nickName;

    @Override
    public int compareTo(TagEntry other) {
        return Integer.compare(position, other.position);
    }
}
