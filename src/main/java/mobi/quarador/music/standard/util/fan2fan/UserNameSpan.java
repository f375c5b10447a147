/*
 * Clickable span on a rendered user name. A tap logs an analytics event and calls insertMention,
 * which puts a mention of that user into the given EditText.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class UserNameSpan extends ClickableSpan {
    final EditText editText;
    final F2FUtil owner;
    final long userId;
    final String userName;

    UserNameSpan(F2FUtil f2FUtil, long userId, String username, EditText editText) {
        super();
        this.owner = f2FUtil;
        this.userId = userId;
        this.userName = username;
        this.editText = editText;
    }

    @Override
    public void onClick(View widget) {
        AmplitudeTracker.getInstance();
        AmplitudeTracker.logEvent("Mentioned_In_Feed_Page_Comment", "Click_User_Name");
        AmplitudeTracker.getInstance();
        AmplitudeTracker.flush();
        // Drops the first character, the @ of a type 2 word such as "@bob", so insertMention
        // receives "bob".
        owner.insertMention(this.userId, this.userName.substring(1), this.editText);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draws the name in fake bold with no underline.
        ds.setFakeBoldText(true);
        ds.setUnderlineText(false);
    }
}
