/*
 * Builds and shows a dialog that cannot be cancelled, styled with a transparent theme, whose only
 * content is a spinning ProgressBar. The constructor is private, so instances come only from
 * showProgressDialog, which returns a dialog already showing for the caller to dismiss.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import quarador.android.a878.R;

public final class CustomProgressDialog extends Dialog {

    /**
     * Names the two theme choices the factory switches between.
     */
    public enum TRANSPARENCY {
        ONE_HUNDRED, SEVENTY
    }

    private CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 带progressbar的dialog
     */
    public static CustomProgressDialog showProgressDialog(Context context,
                                                          CharSequence message) {
        CustomProgressDialog customProgressDialog = null;
        // The switch is on a constant, so the ONE_HUNDRED branch with TransparentProgressDialog is
        // always taken.
        switch (TRANSPARENCY.ONE_HUNDRED) {
            case ONE_HUNDRED:
                customProgressDialog = new CustomProgressDialog(context,
                        R.style.TransparentProgressDialog);
                break;
            default:
                customProgressDialog = new CustomProgressDialog(context,
                        R.style.SeventyTransparentProgressDialog);
                break;
        }
        customProgressDialog.setTitle(message);
        // The back key cannot dismiss the dialog, so the caller must dismiss the returned instance
        // itself.
        customProgressDialog.setCancelable(false);
        customProgressDialog.setOnCancelListener(null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        ProgressBar mProgressBar = new ProgressBar(context);
        // The ProgressBar is added with wrap_content in both directions, so the content is only as
        // large as the spinner.
        customProgressDialog.addContentView(mProgressBar, lp);
        customProgressDialog.show();
        return customProgressDialog;
    }
}
