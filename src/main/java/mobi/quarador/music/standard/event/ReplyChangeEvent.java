/*
 * Carries the post, the user and that user's new count as public fields filled by the constructor.
 */
package mobi.quarador.music.standard.event;

/**
 * A user's superstar count on a feed post changed.
 */
public final class ReplyChangeEvent {

    public long postId;
    public long userId;
    public int boostCount;

    public ReplyChangeEvent(long postId, long userId, int boostCount) {
        this.postId = postId;
        this.userId = userId;
        this.boostCount = boostCount;
    }
}
