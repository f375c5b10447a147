package mobi.quarador.music.standard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards taps on tvDidNotGetCode to clickDidNotGetCode(), with the same debouncing as the
 * continue button.
 */
final class PhoneLoginConfirmationCodeFragment_ViewBinding$2 extends DebouncingOnClickListener {
    final PhoneLoginConfirmationCodeFragment_ViewBinding binding;
    final PhoneLoginConfirmationCodeFragment fragment;

    PhoneLoginConfirmationCodeFragment_ViewBinding$2(PhoneLoginConfirmationCodeFragment_ViewBinding binding, PhoneLoginConfirmationCodeFragment fragment) {
        super();
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View p0) {
        this.fragment.clickDidNotGetCode();
    }
}
