/*
 * Builds a debugging screen entirely in code: a password row sits in a ScrollView, and once the
 * password matches, a column of deep-link inputs, a live preview and action buttons replaces it.
 * The text fields and the comment checkbox feed buildDeepLink. updatePreview shows the resulting
 * string after each edit, and the same string is reused by the buttons that dispatch the link
 * in-process or wrap it in a notification that opens SplashActivity. Other buttons launch the
 * tutorial, phone login or the system app-details screen. onCreate creates every input and the
 * preview label before its first updatePreview call, because buildDeepLink reads all of them.
 */
package mobi.quarador.music.standard;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelin.Property;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.ContentChannelHelper;
import mobi.quarador.music.standard.util.TextStyler;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.reminder.SplashActivity;

public class DeepLinkTesterActivity extends Activity {

    /**
     * Set to this in onCreate and used as the Context for every view the helper methods create and
     * for the tutorial and login intents.
     */
    private Context context;

    /**
     * Holds the deep-link inputs and buttons; it is built in onCreate but attached to scrollView
     * only by onUnlockClick.
     */
    private LinearLayout mainLayout;
    private ScrollView scrollView;

    private EditText passwordInput;
    private EditText prefixInput;
    private EditText uiInput;
    private EditText feedIdInput;
    private EditText commentIdInput;
    private EditText replyIdInput;
    private CheckBox commentCheckBox;

    private TextView deepLinkPreview;

    /**
     * Compared exactly, case and whitespace included, with the text of passwordInput by
     * onUnlockClick.
     */
    private final String password = "8086";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        mainLayout = createColumn();
        LinearLayout passwordLayout;

        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        // The ScrollView is the content root and at first hosts only the password column.
        setContentView(scrollView);

        passwordLayout = createColumn();
        scrollView.addView(passwordLayout);

        // The password field gets no text watcher because it takes no part in the deep link.
        passwordLayout.addView(createLabeledRow("Password : ", passwordInput = createEditText("", false)));
        addButton(passwordLayout, "Unlock").setOnClickListener(this::onUnlockClick);

        mainLayout.addView(createLabeledRow("Prefix : ", prefixInput = createEditText("esc://" + SysApplication.shortPackageName + "/", true)));
        mainLayout.addView(createLabeledRow("UI : ", uiInput = createEditText("feed", true)));
        mainLayout.addView(createLabeledRow("Feed Id : ", feedIdInput = createEditText("", true)));
        // The checkbox is not an EditText, so it gets onCommentToggled to refresh the preview
        // itself.
        mainLayout.addView(commentCheckBox = createCheckBoxBox("comment", this::onCommentToggled));
        mainLayout.addView(createLabeledRow("Comment Id : ", commentIdInput = createEditText("", true)));
        mainLayout.addView(createLabeledRow("Reply Id : ", replyIdInput = createEditText("", true)));

        mainLayout.addView(deepLinkPreview = createLabel(""));
        deepLinkPreview.setTextColor(Color.parseColor("#0084ff"));

        addButton(mainLayout, "Start deep link").setOnClickListener(this::startDeepLink);
        addButton(mainLayout, "Create notification").setOnClickListener(this::createNotification);
        addButton(mainLayout, "Start tutorial").setOnClickListener(this::startTutorial);
        addButton(mainLayout, "Start phone login").setOnClickListener(this::startPhoneLogin);
        addButton(mainLayout, "Settings").setOnClickListener(this::openSettings);

        updatePreview();

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // The tester controls are only shown after the correct password is entered
    private void onUnlockClick(View view) {
        if (passwordInput.getText().toString().equals(password)) {
            // A ScrollView accepts only one direct child, so the password column must be removed
            // before mainLayout can be added.
            scrollView.removeAllViews();
            scrollView.addView(mainLayout);
        } else {
            ToastUtil.makeToast(context, "Incorrect password", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checked state is ignored here because buildDeepLink reads isChecked itself.
     */
    private void onCommentToggled(CompoundButton checkBox, boolean isChecked) {
        updatePreview();
    }

    private void startDeepLink(View view) {
        // Parses the same string the preview shows and dispatches it with the deeplink page-view
        // source.
        DeepLinkUtil.dispatchPageWithSource(context, DeepLinkUtil.parseLink(buildDeepLink()), Property.PVSource.deeplink);
    }

    private void createNotification(View view) {
        // Wraps the current link in a notification whose tap launches SplashActivity with action
        // NOTIFICATION, a fixed message id and the link under DEEP_LINK_SCHEME.
        String deepLinkScheme = buildDeepLink();

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.setAction("NOTIFICATION");
        intent.putExtra("MESSAGE_ID", "9999");
        intent.putExtra("DEEP_LINK_SCHEME", deepLinkScheme);

        // The request code is the current time truncated to int, so each call yields a separate
        // PendingIntent instead of matching one from an earlier call with an equal intent.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, 0);
        // The channel is created before the builder refers to it by the contentChannelNotify
        // string.
        ContentChannelHelper.createContentChannel(getApplicationContext());

        NotificationCompat.Builder icompat = new NotificationCompat.Builder(getApplicationContext(), getApplicationContext().getString(R.string.contentChannelNotify));
        NotificationCompat.Builder builder = icompat
                .setContentTitle("title")
                .setContentText("sub title")
                .setSmallIcon(R.drawable.push_icon)
                .setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pIntent);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.gcm_icon);
        int bigWidth =  (int)(getResources().getDimension(android.R.dimen.notification_large_icon_width));
        int bigHeight = (int)(getResources().getDimension(android.R.dimen.notification_large_icon_height));
        // The large icon is scaled, without filtering, to half the platform's large-icon width and
        // height.
        icon = Bitmap.createScaledBitmap(icon, bigWidth /2, bigHeight /2, false);
        builder.setLargeIcon(icon);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText("sub title")).setAutoCancel(true);
        Object manager = getSystemService(Context.NOTIFICATION_SERVICE);
        if ((manager instanceof NotificationManager)) {
            NotificationManager nmgr = (NotificationManager)manager;
            // icompat and builder are the same object because each setter returns the builder, so
            // the intent, icon and style set afterwards are included; the fixed id 1000 makes each
            // new notification replace the previous one.
            nmgr.notify(1000, icompat.build());
        }
    }

    private void startTutorial(View view) {
        // Turns notifications on in the application before the tutorial starts.
        SysApplication.getInstance().setNotificationEnabled(true);
        Long postId;

        // postId defaults to the first loaded feed post's id, or to 0 when that list is empty; a
        // Feed Id that passes TextStyler.isNumeric overrides it, so "42" sends 42 while "abc"
        // keeps the default.
        if (SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().size() > 0)
            postId = SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().get(0).getPostId();
        else
            postId = 0L;
        String userFavoriteId = feedIdInput.getText().toString();
        if (!userFavoriteId.isEmpty() && TextStyler.isNumeric(userFavoriteId))
            postId = Long.valueOf(userFavoriteId);

        startActivity(new Intent(context, TutorialActivity.class).putExtra("postId", postId));
    }

    private void startPhoneLogin(View view) {
        startActivity(new Intent(context, PhoneLoginActivity.class));
    }

    /**
     * Opens the system app-details settings page for this package.
     */
    private void openSettings(View view) {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(localIntent);
    }

    /**
     * Appends each non-empty segment, followed by a slash, to the prefix in a fixed order: ui,
     * feed id, comment, reply.
     */
    private String buildDeepLink() {
        String result;
        String prefix = prefixInput.getText().toString();
        String ui = uiInput.getText().toString();
        String feedId = feedIdInput.getText().toString();
        String commentId = commentIdInput.getText().toString();
        String replyId = replyIdInput.getText().toString();

        result = prefix;

        if (!ui.isEmpty()) {
            result += ui + "/";
        }
        if (!feedId.isEmpty()) {
            result += feedId + "/";
        }
        if (commentCheckBox.isChecked() && commentId.isEmpty()) {
            result += "comment/";
        }
        if (!commentId.isEmpty()) {
            result += "comment/" + commentId + "/";
        }
        if (!replyId.isEmpty()) {
            result += "reply/" + replyId + "/";
        }
        return result;
    }

    /**
     * The button is added to layout before it is returned, so callers can chain
     * setOnClickListener.
     */
    private Button addButton(LinearLayout layout, String value) {
        Button button = new Button(context);
        button.setGravity(Gravity.CENTER);
        button.setText(value);
        button.setTextSize(16);
        layout.addView(button);
        return button;
    }

    private LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        return column;
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private LinearLayout createLabeledRow(String labelText, EditText editText) {
        LinearLayout row = createRow();
        TextView label = createLabel(labelText);
        row.addView(label);
        row.addView(editText);
        return row;
    }

    private TextView createLabel(String value) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(16);
        label.setText(value);
        return label;
    }

    private CheckBox createCheckBoxBox(String value, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setTextSize(16);
        checkBox.setText(value);
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        return checkBox;
    }

    /**
     * The text is set before the watcher is attached, so the default value does not call
     * updatePreview while deepLinkPreview and the later inputs are still null.
     */
    private EditText createEditText(String value, boolean addTextChangedListener) {
        EditText input = new EditText(context);
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setTextSize(16);
        input.setText(value);
        if (addTextChangedListener) {
            input.addTextChangedListener(createWatcher());
        }
        return input;
    }

    // Refreshes the deep link preview on every edit
    private TextWatcher createWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePreview();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Called from every watched field, from the checkbox and from onCreate; it rebuilds the whole
     * string each time.
     */
    final void updatePreview() {
        deepLinkPreview.setText("deeplink : " + buildDeepLink());
    }
}
