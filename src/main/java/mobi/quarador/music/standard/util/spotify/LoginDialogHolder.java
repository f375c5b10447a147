package mobi.quarador.music.standard.util.spotify;

import android.app.Dialog;

public final class LoginDialogHolder {
    public int retryCount;
    public static Dialog dialog;
    // Set once the user chose "drop" in the Spotify option dialog.
    public static boolean dropped;
    /**
     * The reference is cleared after dismissing, so repeated calls do nothing once the dialog is
     * gone.
     */
    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
