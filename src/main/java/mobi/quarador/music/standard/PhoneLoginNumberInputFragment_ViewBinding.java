/*
 * Binds the number-entry screen's flag spinner, phone field and Next button to a
 * PhoneLoginNumberInputFragment. Taps on Next go through a debounced listener to clickNext. Long
 * presses on the same view are set up by the fragment, not here. unbind nulls the three fields,
 * detaches the click listener and throws IllegalStateException if called a second time.
 */
package mobi.quarador.music.standard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

import mobi.quarador.music.standard.util.extendobject.CustomSpinner;
import butterknife.internal.DebouncingOnClickListener;

public class PhoneLoginNumberInputFragment_ViewBinding implements Unbinder {
    private PhoneLoginNumberInputFragment target;

    private View nextView;

    public PhoneLoginNumberInputFragment_ViewBinding(final PhoneLoginNumberInputFragment target, View source) {
        this.target = target;

        View view;
        // The view must be a CustomSpinner, because the fragment calls its
        // setSpinnerEventsListener.
        target.spFlag = Utils.findRequiredViewAsType(source, R.id.spFlag, "field 'spFlag'", CustomSpinner.class);
        target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etPhoneNumber, "field 'etPhoneNumber'", EditText.class);
        // One lookup serves both the tvNext field and the click handler.
        view = Utils.findRequiredView(source, R.id.tvNext, "field 'tvNext' and method 'clickNext'");
        target.tvNext = Utils.castView(view, R.id.tvNext, "field 'tvNext'", TextView.class);
        nextView = view;
        view.setOnClickListener(new NextClickListener(this, target));
    }

    public void unbind() {
        PhoneLoginNumberInputFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spFlag = null;
        target.etPhoneNumber = null;
        target.tvNext = null;

        // Only the click listener is cleared here; the long-click listener the fragment set stays
        // on the view.
        nextView.setOnClickListener(null);
        nextView = null;
    }

    /**
     * The debouncing means a double tap on Next calls onCredentials only once.
     */
    static final class NextClickListener extends DebouncingOnClickListener {
        final PhoneLoginNumberInputFragment_ViewBinding binding;
        final PhoneLoginNumberInputFragment fragment;

        NextClickListener(PhoneLoginNumberInputFragment_ViewBinding binding, PhoneLoginNumberInputFragment fragment) {
            super();
            this.binding = binding;
            this.fragment = fragment;
        }

        @Override
        public final void doClick(View p0) {
            this.fragment.clickNext();
        }
    }
}
