package mobi.quarador.music.standard;

import android.view.inputmethod.InputMethodManager;

import mobi.quarador.music.standard.util.extendobject.SpinnerEventsListener;

/**
 * Keeps the keyboard out of the way while the flag list is open and brings it back when the list
 * closes.
 */
final class PhoneLoginNumberInputFragment$2 implements SpinnerEventsListener {
    final PhoneLoginNumberInputFragment fragment;

    PhoneLoginNumberInputFragment$2(PhoneLoginNumberInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSpinnerOpened() {
        String tag = this.fragment.tag;
        // Hide soft keyboard when opening Flags Spinner
        if (this.fragment.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) this.fragment.getActivity().getSystemService("input_method");
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.fragment.etPhoneNumber.getWindowToken(), 0);
            }
        }
    }

    @Override
    public final void onSpinnerClosed() {
        String tag = this.fragment.tag;
        // Show soft keyboard when closing Flags Spinner
        this.fragment.showKeyboard();
    }
}
