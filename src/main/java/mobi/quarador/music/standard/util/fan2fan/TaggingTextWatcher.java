/*
 * Watches a comment EditText to cap its line count, drive @mention lookups and keep tag entry
 * positions in step with edits. beforeTextChanged records the cursor position before an edit, and
 * onTextChanged records it after. afterTextChanged then shifts entries at or after the old cursor
 * by the difference. onTextChanged finds the last @ and, unless stopQueryFlag is set, posts the
 * shared query runnable after dropping any pending post or running lookup.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.Iterator;

import mobi.quarador.music.standard.util.LineUtils;

final class TaggingTextWatcher implements TextWatcher {
    
    final EditText editText;
    final Handler handler;
    /**
     * A limit on the number of line separators, not on characters.
     */
    final int maxLength;
    final F2FUtil owner;
    final RelativeLayout layout;
    final TaggingQueryRunnable queryRunnable;
    int selectionStart;
    int selectionEnd;
    
    TaggingTextWatcher(F2FUtil f2FUtil, EditText editText, int maxLength, RelativeLayout layout, Handler handler, TaggingQueryRunnable queryRunnable) {
        this.owner = f2FUtil;
        this.editText = editText;
        this.maxLength = maxLength;
        this.layout = layout;
        this.handler = handler;
        this.queryRunnable = queryRunnable;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        selectionStart = this.editText.getSelectionStart();
    }
    
    @Override
    public void onTextChanged(CharSequence CharSequence, int start, int before, int count) {
        new StringBuilder("onTextChanged - CharSequence = ").append(CharSequence);
        // When the separator count is over the limit: if the inserted text is exactly one line
        // separator, it is removed; otherwise everything from the index returned by
        // LineUtils.findEighthNewline to the end is deleted.
        if (LineUtils.countLineSeparators(CharSequence) > this.maxLength) {
            int index = LineUtils.findEighthNewline(CharSequence.toString());
            if (index != -1) {
                int start2 = start + count;
                CharSequence cs = CharSequence.subSequence(start, start2);
                if (cs.toString().equals(System.getProperty("line.separator"))) {
                    this.editText.getText().delete(start, start2);
                } else {
                    this.editText.getText().delete(index, CharSequence.length());
                }
            }
        }
        // The suggestion list is hidden on each change; it becomes visible again only when a
        // lookup returns results.
        if (this.layout != null) {
            this.layout.setVisibility(View.GONE);
        }
        this.selectionEnd = this.editText.getSelectionStart();
        String s = CharSequence.toString();
        int index2 = s.lastIndexOf("@");
        new StringBuilder("stopQueryFlag = ").append(F2FUtil.stopQueryFlag);
        // A newly typed or removed @ moves the last @ index and stops lookups until a fresh @
        // clears the flag.
        if(index2 != this.owner.lastAtIndex){
            F2FUtil.stopQueryFlag = true;
        }
        // The flag clears only when the text from the change start to the end is exactly "@".
        // Example: typing @ at the end of "hi " gives start 3, and substring(3) is "@".
        if("@".equals(CharSequence.toString().substring(start))) {
            F2FUtil.stopQueryFlag = false;
        }
        if(-1 != index2) {
            // A lookup stops when the text after the last @ is exactly one space, as in "hi @ ".
            if(!" ".equals(s.substring(index2 + 1, s.length()))){
                this.owner.cancelQuery();
                this.handler.removeCallbacks(this.queryRunnable);
                this.queryRunnable.query = s;
                this.queryRunnable.position = this.selectionEnd;
                this.queryRunnable.atIndex = index2;
                int len = s.substring(index2).length();
                // len includes the @, so "@bob" (4) queries the server while "@bo" (3) stays
                // local.
                this.queryRunnable.fetchMode = len > 3 ? "fetchByServer" : "fetchByLocal";
                if(!F2FUtil.stopQueryFlag) {
                    // Server lookups wait 1000 ms, so fast typing replaces the pending post,
                    // unless the @ sits at the change start. Local lookups are posted at once.
                    if(index2 != start && len > 3) {
                        this.handler.postDelayed(this.queryRunnable, 1000L);
                    } else {
                        this.handler.post(this.queryRunnable);
                    }
                }
                this.owner.lastAtIndex = index2;
            } else {
                F2FUtil.stopQueryFlag = true;
            }
        } else {
            this.owner.cancelQuery();
            this.handler.removeCallbacks(this.queryRunnable);
        }
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // shift the tagged entries at or after the edit point by the length change
        if(this.owner.entries != null && !this.owner.entries.isEmpty()) {
            Collections.sort(this.owner.entries);
            Iterator it = this.owner.entries.iterator();
            while (it.hasNext()) {
                TagEntry entry = (TagEntry) it.next();
                // Example: with an entry at 10, and the cursor moving from 4 to 6 after two
                // characters are typed, the entry moves to 12. Entries before the old cursor keep
                // their positions.
                if(this.selectionStart <= entry.position) {
                    int delta = this.selectionEnd - this.selectionStart;
                    entry.position += delta;
                    entry.endPosition += delta;
                }
            }
        }
        if(TextUtils.isEmpty(text)) {
            this.owner.cancelQuery();
        }
        if(this.layout != null) {
            this.layout.setVisibility(View.GONE);
        }
    }
}
