/*
 * Holds upload options (public flag, photo flag, title) alongside the upload activity; the byte
 * constructor only delegates to the private one.
 */
package mobi.quarador.music.standard;

final class NotzzUploadState {

    final NotzzUploadActivity activity;
    boolean isPublic;
    boolean isPhoto;
    String title;

    private NotzzUploadState(NotzzUploadActivity activity) {
        this.activity = activity;
    }

    NotzzUploadState(NotzzUploadActivity activity, byte b) {
        this(activity);
    }
}
