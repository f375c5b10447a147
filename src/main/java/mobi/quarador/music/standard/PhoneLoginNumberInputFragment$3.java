package mobi.quarador.music.standard;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the flag spinner in step with typed text. It selects a country when the digits equal a
 * known calling code exactly.
 */
final class PhoneLoginNumberInputFragment$3 implements TextWatcher {
    final PhoneLoginNumberInputFragment fragment;

    PhoneLoginNumberInputFragment$3(PhoneLoginNumberInputFragment fragment) {
        this.fragment = fragment;
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (this.fragment.getActivity() != null) {
            String currentInput = charSequence.toString();
            String previousPhone = "+" + ((PhoneLoginActivity) this.fragment.getActivity()).phoneCountryCode + ((PhoneLoginActivity) this.fragment.getActivity()).phoneNumber;
            // The activity's stored number is left alone, even when it is empty.
            if (currentInput.equals(previousPhone)) {
                return;
            }
        }
        // Clearing the field opens the flag list so a country can be picked again.
        if (charSequence.length() == 0) {
            this.fragment.spFlag.performClick();
            return;
        }
        // The check runs after the empty check, so an empty programmatic write would leave the
        // flag set.
        if (this.fragment.skipNextTextChange) {
            this.fragment.skipNextTextChange = false;
            return;
        }
        // Example: "+44" becomes "44" and matches an entry starting "44:". "+447" matches nothing
        // and changes no selection.
        String digits = charSequence.toString().replaceAll("\\+", "").replaceAll(" ", "");
        int index = -1;
        int j = 0;
        for (; j < this.fragment.countryCodes.length; ++j) {
            if (digits.equals(this.fragment.countryCodes[j].split(":")[0])) {
                index = j;
                break;
            }
        }
        if (index != -1) {
            this.fragment.spFlag.setSelection(index);
        }
    }

    public final void afterTextChanged(Editable editable) {}

    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
}
