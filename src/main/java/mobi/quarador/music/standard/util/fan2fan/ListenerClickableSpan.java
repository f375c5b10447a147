/*
 * Clickable span that passes taps on styled message text to the caller's listener, and draws that
 * text without the default link underline.
 */
package mobi.quarador.music.standard.util.fan2fan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class ListenerClickableSpan extends ClickableSpan {
    final View.OnClickListener listener;
    final F2FUtil owner;

    ListenerClickableSpan(F2FUtil f2FUtil, View.OnClickListener listener) {
        super();
        this.owner = f2FUtil;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
