/*
 * Selects whether a comment or reply carries an articon or a text message.
 */
package mobi.quarador.music.escapexAPI;

public enum CommentType {
    Articon,
    Message
}
