/*
 * Kinds of feed post; FeedUploadTask accepts only PHOTO and EMOJIS.
 */
package mobi.quarador.music.escapexAPI;

public enum FeedPostType {
    NONE,
    PHOTO,
    EMOJIS,
    VIDEO
}
