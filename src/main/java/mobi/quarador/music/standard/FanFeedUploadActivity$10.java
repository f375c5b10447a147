package mobi.quarador.music.standard;

import android.content.DialogInterface;

final class FanFeedUploadActivity$10 implements DialogInterface.OnClickListener {
    final FanFeedUploadActivity activity;

    FanFeedUploadActivity$10(FanFeedUploadActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // The flag is set first because there is no task to cancel before the link arrives, so the
        // callbacks rely on the flag alone.
        this.activity.uploadCancelled = true;
        this.activity.progressDialog.setMessage("Cancel...");
        if(this.activity.uploadTask != null && !this.activity.uploadTask.isCancelled()) {
            this.activity.uploadTask.cancel(true);
        }

        dialog.dismiss();
    }
}
