package mobi.quarador.music.standard;

/**
 * The page now showing. It stays NONE until a page is shown, and back finishes on NONE.
 */
enum FanFeedUploadActivity$UI_PAGE {
    CAMERA,
    PREVIEW,
    NONE;

}
