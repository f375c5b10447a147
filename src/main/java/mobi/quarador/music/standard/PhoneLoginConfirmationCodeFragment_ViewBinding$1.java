package mobi.quarador.music.standard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards taps on tvContinue to clickContinue(). The debouncing base class drops a second tap
 * that arrives before the first has been handled.
 */
final class PhoneLoginConfirmationCodeFragment_ViewBinding$1 extends DebouncingOnClickListener {
    final PhoneLoginConfirmationCodeFragment_ViewBinding binding;
    final PhoneLoginConfirmationCodeFragment fragment;

    PhoneLoginConfirmationCodeFragment_ViewBinding$1(PhoneLoginConfirmationCodeFragment_ViewBinding binding, PhoneLoginConfirmationCodeFragment fragment) {
        super();
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View p0) {
        this.fragment.clickContinue();
    }
}
