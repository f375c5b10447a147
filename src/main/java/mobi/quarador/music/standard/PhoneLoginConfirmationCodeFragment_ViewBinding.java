/*
 * Connects the confirmation-code screen's views to a PhoneLoginConfirmationCodeFragment and sends
 * two kinds of tap to it. The constructor finds the title, the continue button and six code boxes
 * inside the given root view and stores each one on the fragment. It also attaches debounced click
 * listeners that call clickContinue and clickDidNotGetCode. unbind reverses this only once: it
 * nulls the fragment's fields, detaches both listeners and drops its own references, so a second
 * call fails.
 */
package mobi.quarador.music.standard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;
import butterknife.internal.DebouncingOnClickListener;

public class PhoneLoginConfirmationCodeFragment_ViewBinding implements Unbinder {
    private PhoneLoginConfirmationCodeFragment target;

    /**
     * Kept so that unbind can still reach this view and clear its listener after the fragment's
     * tvContinue field has been nulled.
     */
    private View continueView;

    /**
     * The only reference to the "didn't get code" view, because the fragment keeps no field for
     * it; unbind needs it to detach the listener.
     */
    private View didNotGetCodeView;

    public PhoneLoginConfirmationCodeFragment_ViewBinding(final PhoneLoginConfirmationCodeFragment target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong class makes the lookup throw IllegalStateException,
        // with the quoted description in the message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        // One lookup serves both the tvContinue field and the click handler, so the description
        // names both uses.
        view = Utils.findRequiredView(source, R.id.tvContinue, "field 'tvContinue' and method 'clickContinue'");
        target.tvContinue = Utils.castView(view, R.id.tvContinue, "field 'tvContinue'", TextView.class);
        continueView = view;
        view.setOnClickListener(new ContinueClickListener(this, target));
        target.etConfirmationCode1 = Utils.findRequiredViewAsType(source, R.id.etConfirmationCode1, "field 'etConfirmationCode1'", EditText.class);
        target.etConfirmationCode2 = Utils.findRequiredViewAsType(source, R.id.etConfirmationCode2, "field 'etConfirmationCode2'", EditText.class);
        target.etConfirmationCode3 = Utils.findRequiredViewAsType(source, R.id.etConfirmationCode3, "field 'etConfirmationCode3'", EditText.class);
        target.etConfirmationCode4 = Utils.findRequiredViewAsType(source, R.id.etConfirmationCode4, "field 'etConfirmationCode4'", EditText.class);
        target.etConfirmationCode5 = Utils.findRequiredViewAsType(source, R.id.etConfirmationCode5, "field 'etConfirmationCode5'", EditText.class);
        target.etConfirmationCode6 = Utils.findRequiredViewAsType(source, R.id.etConfirmationCode6, "field 'etConfirmationCode6'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tvDidNotGetCode, "method 'clickDidNotGetCode'");
        didNotGetCodeView = view;
        view.setOnClickListener(new DidNotGetCodeClickListener(this, target));
    }

    public void unbind() {
        PhoneLoginConfirmationCodeFragment target = this.target;
        // target also serves as the bound flag: null means unbind has already run, so a second
        // call throws instead of touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvContinue = null;
        target.etConfirmationCode1 = null;
        target.etConfirmationCode2 = null;
        target.etConfirmationCode3 = null;
        target.etConfirmationCode4 = null;
        target.etConfirmationCode5 = null;
        target.etConfirmationCode6 = null;

        // Detaching the listeners drops their hold on the fragment, so taps arriving after unbind
        // can no longer call into it.
        continueView.setOnClickListener(null);
        continueView = null;
        didNotGetCodeView.setOnClickListener(null);
        didNotGetCodeView = null;
    }

    /**
     * Being a DebouncingOnClickListener, it lets rapid repeated taps reach doClick only once, so
     * clickContinue is not run twice by a double tap.
     */
    static final class ContinueClickListener extends DebouncingOnClickListener {
        final PhoneLoginConfirmationCodeFragment_ViewBinding binding;
        final PhoneLoginConfirmationCodeFragment fragment;

        ContinueClickListener(PhoneLoginConfirmationCodeFragment_ViewBinding binding, PhoneLoginConfirmationCodeFragment fragment) {
            super();
            this.binding = binding;
            this.fragment = fragment;
        }

        @Override
        public final void doClick(View p0) {
            this.fragment.clickContinue();
        }
    }

    /**
     * Uses the same debouncing as ContinueClickListener, so a burst of taps calls
     * clickDidNotGetCode only once.
     */
    static final class DidNotGetCodeClickListener extends DebouncingOnClickListener {
        final PhoneLoginConfirmationCodeFragment_ViewBinding binding;
        final PhoneLoginConfirmationCodeFragment fragment;

        DidNotGetCodeClickListener(PhoneLoginConfirmationCodeFragment_ViewBinding binding, PhoneLoginConfirmationCodeFragment fragment) {
            super();
            this.binding = binding;
            this.fragment = fragment;
        }

        @Override
        public final void doClick(View p0) {
            this.fragment.clickDidNotGetCode();
        }
    }
}
