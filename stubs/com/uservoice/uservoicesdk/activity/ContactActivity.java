// Stand-in for the UserVoice Android SDK in this build: a plain "Contact us" screen whose message stays on the device.
package com.uservoice.uservoicesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.Map;

/** Shows the session's custom fields, an email and a message box; Send keeps the message and closes. */
public class ContactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Contact us");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Contact us");
        title.setTextSize(20);
        form.addView(title);

        Config config = UserVoice.getConfig();
        if (config != null) {
            for (Map.Entry<String, String> field : config.getCustomFields().entrySet()) {
                TextView row = new TextView(this);
                row.setText(field.getKey() + ": " + field.getValue());
                form.addView(row);
            }
        }

        final EditText email = new EditText(this);
        email.setHint("Your email address");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(email);

        final EditText message = new EditText(this);
        message.setHint("How can we help you today?");
        message.setMinLines(4);
        form.addView(message);

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            if (TextUtils.isEmpty(message.getText())) {
                message.setError("Please enter a message");
                return;
            }
            // Send checks only that a message was typed and accepts a blank email, whereas the
            // real UserVoice contact form submits a ticket to the configured site.
            UserVoice.sendMessage(email.getText().toString(), message.getText().toString());
            finish();
        });
        form.addView(send);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }
}
