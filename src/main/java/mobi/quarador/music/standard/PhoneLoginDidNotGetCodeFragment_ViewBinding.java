/*
 * Binds the resend screen's number label and send button to a PhoneLoginDidNotGetCodeFragment.
 * Taps on the button go through a debounced listener to clickSend. unbind clears both fields and
 * the listener, and it can run only once; a second call throws IllegalStateException.
 */
package mobi.quarador.music.standard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;
import butterknife.internal.DebouncingOnClickListener;

public class PhoneLoginDidNotGetCodeFragment_ViewBinding implements Unbinder {
    private PhoneLoginDidNotGetCodeFragment target;

    /**
     * Kept so that unbind can clear the listener after the fragment's tvSend field is nulled.
     */
    private View sendView;

    public PhoneLoginDidNotGetCodeFragment_ViewBinding(final PhoneLoginDidNotGetCodeFragment target, View source) {
        this.target = target;

        View view;
        target.tvVerifyNumber = Utils.findRequiredViewAsType(source, R.id.tvVerifyNumber, "field 'tvVerifyNumber'", TextView.class);
        // One lookup serves both the tvSend field and the click handler; a missing view or one of
        // the wrong class throws IllegalStateException.
        view = Utils.findRequiredView(source, R.id.tvSend, "field 'tvSend' and method 'clickSend'");
        target.tvSend = Utils.castView(view, R.id.tvSend, "field 'tvSend'", TextView.class);
        sendView = view;
        view.setOnClickListener(new SendClickListener(this, target));
    }

    public void unbind() {
        PhoneLoginDidNotGetCodeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVerifyNumber = null;
        target.tvSend = null;

        // Removing the listener drops the view's hold on the fragment, so taps after unbind cannot
        // reach clickSend.
        sendView.setOnClickListener(null);
        sendView = null;
    }

    /**
     * The debouncing lets a burst of taps call clickSend, and through it the host's refresh, only
     * once.
     */
    static final class SendClickListener extends DebouncingOnClickListener {
        final PhoneLoginDidNotGetCodeFragment_ViewBinding binding;
        final PhoneLoginDidNotGetCodeFragment fragment;

        SendClickListener(PhoneLoginDidNotGetCodeFragment_ViewBinding binding, PhoneLoginDidNotGetCodeFragment fragment) {
            super();
            this.binding = binding;
            this.fragment = fragment;
        }

        @Override
        public final void doClick(View p0) {
            this.fragment.clickSend();
        }
    }
}
