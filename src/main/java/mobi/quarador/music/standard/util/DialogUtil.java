/*
 * Builds AlertDialogs from inflated custom layouts, fills their text views, and shows them through
 * one guarded call that logs instead of throwing. Shorter overloads pass defaults down to the
 * fullest form: a null title, cancel on outside touch switched on, and -1 for no text color. Each
 * button first dismisses its dialog and then calls the listener if one was given. A block-reason
 * list reports the chosen reason to analytics, and API errors become a toast or a one-button
 * dialog.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.Property;

import quarador.android.a878.R;

import io.swagger.client.ApiException;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.json.JSONObject;

public final class DialogUtil {
    /**
     * confirmation Dialog without title
     * @param context
     */
    public static void showConfirmDialog(Context context, String content, String okStr, ButtonClickListener listener){
        // Passes a null title, which hides the title view in the full form.
        showConfirmDialog(context, null, content, okStr, listener);
    }

    /**
     * two button dialog without title
     * @param context
     * @param content
     * @param leftText
     * @param rightText
     * @param listener
     */
    public static void showTwoButtonDialog(Context context, String content, String leftText, String rightText, TwoButtonListener listener){
        // A null title hides the title row, and the buttons keep the layout's own text color.
        showTwoButtonDialog(context, null, content, leftText, rightText, listener);
    }

    /**
     * confirmation Dialog
     * @param context
     * @param title
     * @param content
     * @param okStr
     * @param listener ok button listener
     */
    public static void showConfirmDialog(Context context, String title, String content, String okStr, ButtonClickListener listener) {
        // Defaults to allowing cancel by outside touch, so a CancelableClickListener can receive
        // onCancel that way.
        showConfirmDialog(context, title, content, okStr, true, listener);
    }

    /**
     * confirmation dialog
     * @param context
     * @param title
     * @param message
     * @param okBtnText
     * @param cancelOnTouchOutSide
     * @param listener
     */
    public static void showConfirmDialog(Context context, String title, String message, String okBtnText, boolean cancelOnTouchOutSide, ButtonClickListener listener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.common_comfirm_dialog, null);
        alertBuilder.setView(layout);

        final AlertDialog alertDlg = alertBuilder.create();
        // When false, setCancelable(false) blocks both back and outside touch, so the user can
        // never reach onCancel; when true, only outside touch is set explicitly and back still
        // cancels as it does by default.
        if (cancelOnTouchOutSide) {
        	alertDlg.setCanceledOnTouchOutside(true);
        } else {
        	//backオフ
        	alertDlg.setCancelable(false);
        }
        
        TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
        TextView tvOk = (TextView)layout.findViewById(R.id.tvOk);
        
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title instead of
        // showing an empty row.
        if (TextUtils.isEmpty(title)) {
        	tvTitle.setVisibility(View.GONE);
        } else {
        	tvTitle.setVisibility(View.VISIBLE);
        	tvTitle.setText(title);
        }
        // A null message or button label is replaced by "" so every view is always set and any
        // text left in the layout is cleared.
        if (TextUtils.isEmpty(message)) {
        	message = "";
        }
        tvMessage.setText(message);
        if (TextUtils.isEmpty(okBtnText)) {
            okBtnText = "";
        }
        tvOk.setText(okBtnText);
        // Widens the OK tap region through UiUtil; every button in this class uses the same
        // values.
        UiUtil.expandTouchArea(tvOk, 50, 20, 20, 20, context);

        // Dismissing does not fire the cancel listener, so a tap on OK gives onButtonClick only,
        // never onCancel as well; a null listener just closes the dialog.
        tvOk.setOnClickListener(view -> {
            alertDlg.dismiss();

            if (listener != null) {
                listener.onButtonClick();
            }
        });

        // Only a listener that also implements CancelableClickListener hears back or outside-touch
        // cancels; a plain ButtonClickListener gets no call in that case.
        if (listener instanceof CancelableClickListener) {
        	alertDlg.setOnCancelListener(dialog -> ((CancelableClickListener) listener).onCancel());
        }
        
        DialogUtil.showDialogSafely(alertDlg);
    }

    public static void showTutorialDialog(Context context, String message, String secondMessage, String okBtnText, int textColor, ButtonClickListener listener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.tutorial_comfirm_dialog, null);
        alertBuilder.setView(layout);

        final AlertDialog alertDlg = alertBuilder.create();
        // Back and outside touch do nothing here, so the OK button is the user's way out of the
        // tutorial dialog.
        alertDlg.setCancelable(false);

        TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
        TextView tvSecondMessage = (TextView)layout.findViewById(R.id.tvSecondMessage);
        TextView tvOk = (TextView)layout.findViewById(R.id.tvOk);

        // -1 means keep the layout's color. As a color int, -1 is also opaque white, so white
        // cannot be set through this parameter.
        if (textColor != -1) {
            tvOk.setTextColor(textColor);
        }

        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        tvMessage.setText(message);

        if (TextUtils.isEmpty(secondMessage)) {
            secondMessage = "";
        }
        tvSecondMessage.setText(secondMessage);

        if (TextUtils.isEmpty(okBtnText)) {
            okBtnText = "";
        }
        tvOk.setText(okBtnText);
        UiUtil.expandTouchArea(tvOk, 50, 20, 20, 20, context);

        tvOk.setOnClickListener(view -> {
            alertDlg.dismiss();

            if (listener != null) {
                listener.onButtonClick();
            }
        });

        if (listener instanceof CancelableClickListener) {
            alertDlg.setOnCancelListener(dialog -> ((CancelableClickListener) listener).onCancel());
        }

        DialogUtil.showDialogSafely(alertDlg);
    }

    public static void showTwoButtonDialog(Context context,
                                           String title,
                                           String content,
                                           String leftText,
                                           String rightText,
                                           TwoButtonListener listener){
        // -1 keeps the layout's button colors.
        showTwoButtonDialog(context, title, content, leftText, rightText, -1, listener);
    }

    /**
     * two button dialog
     * @param context
     */
    public static void showTwoButtonDialog(Context context,
                                           String title,
                                           String content,
                                           String leftText,
                                           String rightText,
                                           int textColor,
                                           TwoButtonListener listener){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.common_comfirm_dialog_two_button, null);
        alertBuilder.setView(layout);
        final AlertDialog alertDlg = alertBuilder.create();
        // Outside touch closes the dialog with neither onLeftClick nor onRightClick called, since
        // TwoButtonListener has no cancel hook.
        alertDlg.setCanceledOnTouchOutside(true);

        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        TextView tvContent = layout.findViewById(R.id.tvMessage);
        TextView tvLeftBtn = layout.findViewById(R.id.tvLeft);
        TextView tvRightBtn = layout.findViewById(R.id.tvRight);

        if (textColor != -1) {
            tvLeftBtn.setTextColor(textColor);
            tvRightBtn.setTextColor(textColor);
        }

        //set height of tap area
        UiUtil.expandTouchArea(tvLeftBtn, 50, 20, 20, 20, context);
        UiUtil.expandTouchArea(tvRightBtn, 50, 20, 20, 20, context);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        tvContent.setText(content);

        if (TextUtils.isEmpty(leftText)) {
            leftText = "";
        }
        tvLeftBtn.setText(leftText);

        if (TextUtils.isEmpty(rightText)) {
            rightText = "";
        }
        tvRightBtn.setText(rightText);

        // Both buttons dismiss before calling back, and a null listener just closes the dialog.
        tvLeftBtn.setOnClickListener(view -> {
            alertDlg.dismiss();

            if (listener != null){
                listener.onLeftClick();
            }
        });

        tvRightBtn.setOnClickListener(view -> {
            alertDlg.dismiss();

            if (listener != null){
                listener.onRightClick();
            }
        });

        DialogUtil.showDialogSafely(alertDlg);
    }
    
    /**
     * block dialog
     * @param context
     */
    public static void showBlockDialog(Context context, String cueballId, Property property) {
        // Shows the block_reason array as a list; a tap maps its position back to a string
        // resource id, so the switch matches on resources and not on display text.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.feed_block_message);
        alertBuilder.setItems(R.array.block_reason, (dialogInterface, position) -> {
            TypedArray ta = context.getResources().obtainTypedArray(R.array.block_reason);
            // A missing id yields 0, which falls to the default branch and only dismisses.
            int resId = ta.getResourceId(position, 0);
            // Abusive and spam each send a block event for cueballId with their reason tag and
            // show the same report toast; any other reason closes without tracking.
            switch (resId) {
                case R.string.feed_block_abusive:
                    SysApplication.getInstance().analyticsClient.trackBlock(cueballId, property.withMessage("abusive"));
                    ToastUtil.makeToast(context, R.string.Comment_Report_Toast_Text, Toast.LENGTH_SHORT).show();
                    break;
                case R.string.feed_block_spam:
                    SysApplication.getInstance().analyticsClient.trackBlock(cueballId, property.withMessage("spam"));
                    ToastUtil.makeToast(context, R.string.Comment_Report_Toast_Text, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Dismisses for every item, tracked or not.
            dialogInterface.dismiss();
        });

        AlertDialog alertDlg = alertBuilder.create();
        alertDlg.setCanceledOnTouchOutside(true);
        DialogUtil.showDialogSafely(alertDlg);
    }

    public static void showTutorialCompleteDialog(Context context, String title, String message, String okBtnText, ButtonClickListener listener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.tutorial_complete_dialog, null);
        alertBuilder.setView(layout);

        final AlertDialog alertDlg = alertBuilder.create();
        alertDlg.setCanceledOnTouchOutside(true);

        TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView)layout.findViewById(R.id.tvMessage);
        TextView tvOk = (TextView)layout.findViewById(R.id.tvOk);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        tvMessage.setText(message);
        if (TextUtils.isEmpty(okBtnText)) {
            okBtnText = "";
        }
        tvOk.setText(okBtnText);
        UiUtil.expandTouchArea(tvOk, 50, 20, 20, 20, context);

        // OK dismisses the dialog and calls onButtonClick when a listener is given.
        tvOk.setOnClickListener(view -> {
            alertDlg.dismiss();

            if (listener != null) {
                listener.onButtonClick();
            }
        });

        alertDlg.setOnCancelListener(dialog -> ((CancelableClickListener) listener).onCancel());
        alertDlg.setCancelable(false);
        DialogUtil.showDialogSafely(alertDlg);
    }

    public static void showApiException(Activity activity, ApiException ex) {
        // Nothing is shown for a missing activity, a missing exception, or an activity that is
        // already finishing, since a dialog needs a live window.
        if (activity == null || ex == null || activity.isFinishing()) {
            return;
        }
        
        int code = ex.getCode();
        // Code 999 gives a short toast on the application context with the code appended, e.g.
        // "...(999)", and shows no dialog.
        if (code == 999) {
            ToastUtil.makeToast(
                    SysApplication.getInstance(),
                    SysApplication.getInstance().getString(R.string.err_feed_upload_server_no_response)
                            + "(" + code + ")",
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        
        // 404 returns without showing anything.
        if (code == 404) {//Not found do nothing
            return;
        }
        
        // The body is read as JSON, preferring "code" and falling back to "error"; optInt gives 0
        // when a key is absent or not numeric, and a body that fails to parse is logged and leaves
        // 0.
        int errorCode = 0;
        try {
            JSONObject json = new JSONObject(ex.getResponseBody());
            errorCode = json.optInt("code");
            if (errorCode == 0) {
                //"code"がない場合は"error"を使う
                errorCode = json.optInt("error");
            }
        } catch (Exception e) {
            Log.e("DialogUtil", "showApiException: ", e);
        }
        
        // With no usable code in the body, the HTTP code is shown instead. Example: getCode() 500
        // with body {"error":12} shows (12), and with a non-JSON body it shows (500).
        if (errorCode == 0) {
            errorCode = code;
        }
        
        // Only a positive code opens the dialog: no title, the error text plus the code, and an OK
        // button with no listener; zero or a negative code shows nothing.
        if (errorCode > 0) {
            DialogUtil.showConfirmDialog(activity,
                    activity.getString(R.string.err_feed_upload_server_no_response)
                            + "(" + errorCode + ")",
                    activity.getString(R.string.ok),
                    null);
        }
    }
    
    /**
     * Every dialog in this class is shown through here. A failure in show(), such as a window
     * token that is no longer valid, is logged and swallowed, so callers never see an exception or
     * any sign that nothing appeared.
     */
    private static void showDialogSafely(AlertDialog alertDialog) {
        try {
            alertDialog.show();
        } catch(Exception ex) {
            Log.e("DialogUtil", "alertShow - ex: " + ex);
        }
    }
}
