package mobi.quarador.music.standard;

import android.view.View;
import android.widget.AdapterView;

/**
 * Writes "+code" into the number field when a country is picked, unless the field already shows
 * the number held by the activity.
 */
final class PhoneLoginNumberInputFragment$1 implements AdapterView.OnItemSelectedListener {
    final PhoneLoginNumberInputFragment fragment;

    PhoneLoginNumberInputFragment$1(PhoneLoginNumberInputFragment fragment) {
        this.fragment = fragment;
    }

    public final void onNothingSelected(AdapterView<?> p0) {}

    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String tag = this.fragment.tag;
        new StringBuilder("onItemSelected = ").append(this.fragment.countryCodes[position]);
        if (this.fragment.getActivity() != null) {
            String currentInput = this.fragment.etPhoneNumber.getText().toString();
            // Keeps a number restored from the activity from being replaced by a bare "+code".
            String previousPhone = "+" + ((PhoneLoginActivity) this.fragment.getActivity()).phoneCountryCode + ((PhoneLoginActivity) this.fragment.getActivity()).phoneNumber;
            if (currentInput.equals(previousPhone)) {
                return;
            }
        }
        // The calling code is the part before ':'.
        this.fragment.selectedCountryCode = this.fragment.countryCodes[position].split(":")[0];
        // Must be set before setText, or the TextWatcher would parse "+code" and select the
        // spinner again.
        this.fragment.skipNextTextChange = true;
        this.fragment.etPhoneNumber.setText(String.format("+%s", this.fragment.selectedCountryCode));
        // Moves the cursor to the end so typing continues after the code.
        this.fragment.etPhoneNumber.setSelection(this.fragment.etPhoneNumber.getText().length());
    }
}
