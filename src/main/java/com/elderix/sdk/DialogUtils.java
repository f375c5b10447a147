/*
 * Shows a non-cancelable alert whose only way out is its button, which dismisses the dialog and
 * then finishes the activity.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A one-button message dialog; the button closes the activity that shows it. */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void showDialog(final Activity activity, String message, String button) {
        // Nothing is shown for a missing activity or for one that is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }
}
