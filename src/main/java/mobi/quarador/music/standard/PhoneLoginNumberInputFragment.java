/*
 * Collects a phone number together with its country calling code and passes both to the hosting
 * activity through OnCredentialsListener. Each countryCodes entry is split on ':': the part before
 * the colon is the dialing prefix, and the part after it is the region code matched against the
 * device's country. On creation the spinner is preselected from the location, the SIM or the
 * default locale. Picking a country rewrites the field to "+code", and typing a bare prefix that
 * matches an entry moves the spinner to that entry. Next sends the code and the remaining digits;
 * a long press does the same but sets forceCodeEntry.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import quarador.android.a878.R;

import java.util.Locale;

import mobi.quarador.music.standard.mainView.adapter.CountryAdapter;
import mobi.quarador.music.standard.util.LocationHelper;
import mobi.quarador.music.standard.util.extendobject.CustomSpinner;
import android.widget.AdapterView;
import mobi.quarador.music.standard.util.extendobject.SpinnerEventsListener;
import android.text.Editable;
import android.text.TextWatcher;

public class PhoneLoginNumberInputFragment extends Fragment {
    @BindView(R.id.etPhoneNumber)
    EditText etPhoneNumber;
    @BindView(R.id.spFlag)
    CustomSpinner spFlag;
    @BindView(R.id.tvNext)
    TextView tvNext;
    /**
     * Filled in onCreateView. In each entry, index 0 after splitting on ':' is the calling code
     * and index 1 is the region code.
     */
    String[] countryCodes;

    OnCredentialsListener listener;

    /**
     * Set just before the spinner listener rewrites the field, so that NumberTextWatcher ignores
     * that one change instead of looking the spinner up again.
     */
    boolean skipNextTextChange;
    /**
     * Calling code of the last country picked in the spinner; it is also the prefix stripped from
     * the typed number before it is sent.
     */
    String selectedCountryCode;
    final String tag = getClass().getSimpleName();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_login_number_input_fragment, container, false);
        ButterKnife.bind(this, view);

        // Get numbers and initiate flag spinner
        countryCodes = getResources().getStringArray(R.array.phone_country_codes);
        CountryAdapter customAdapter = new CountryAdapter(getActivity(), countryCodes);
        spFlag.setAdapter(customAdapter);

        setSpinnerPosition();
        spFlag.setOnItemSelectedListener(new CountrySelectedListener(this));
        spFlag.setSpinnerEventsListener(new FlagSpinnerListener(this));

        etPhoneNumber.addTextChangedListener(new NumberTextWatcher(this));

        // Same as clickNext but sets forceCodeEntry to true. Returning true consumes the long
        // press, so no ordinary click follows it.
        tvNext.setOnLongClickListener(v -> {
            if (listener != null) {
                PhoneLoginActivity.forceCodeEntry = true;
                String input = etPhoneNumber.getText().toString();
                // Removes '+' and spaces, then removes the first match of the calling code, which
                // is used as a regex. Example: "+44 7700" with code "44" becomes "447700" and then
                // "7700".
                String digits = input.replaceAll("\\+", "").replaceAll(" ", "").replaceFirst(selectedCountryCode, "");
                listener.onCredentials(selectedCountryCode, digits);
            }
            return true;
        });
        return view;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnCredentialsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNumberInputPageListener");
        }
    }

    public void onResume() {
        super.onResume();

        // Show keyboard when page resumes
        etPhoneNumber.requestFocus();
        // The field is focused first so that showSoftInput targets it; the keyboard request itself
        // is posted to run 200 ms later.
        etPhoneNumber.postDelayed(this::showKeyboard, 200);
    }

    @OnClick(R.id.tvNext)
    public void clickNext() {
        if (listener != null) {
            PhoneLoginActivity.forceCodeEntry = false;
            String input = etPhoneNumber.getText().toString();
            String digits = input.replaceAll("\\+", "").replaceAll(" ", "").replaceFirst(selectedCountryCode, "");
            listener.onCredentials(selectedCountryCode, digits);
        }
    }

    /**
     * Does nothing if the fragment is detached or the input service is unavailable.
     */
    final void showKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(etPhoneNumber, 0);
            }
        }
    }

    /**
     * Tries the LocationHelper country first, then the SIM country, then the default Locale
     * country. It selects the first entry whose region part equals the result; if none matches,
     * the selection is left as it is. The LocationHelper singleton is created on first use.
     */
    void setSpinnerPosition() {
        if (LocationHelper.instance == null) {
            LocationHelper.instance = new LocationHelper();
        }
        String locale = LocationHelper.instance.getCountryCode(getActivity());
        if (TextUtils.isEmpty(locale)) {
            locale = LocationHelper.getSimCountryCode(getActivity());
            if (TextUtils.isEmpty(locale)) {
                locale = Locale.getDefault().getCountry();
            }
        }
        // Keeps the equals call in the loop from running on a null locale.
        if (locale == null) {
            locale = "";
        }

        for (int i = 0; i < countryCodes.length; ++i) {
            // Compares the region part after the colon; for example, an entry "44:GB" matches the
            // locale "GB".
            if (locale.equals(countryCodes[i].split(":")[1])) {
                spFlag.setSelection(i);
                break;
            }
        }
    }

    static final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
        final PhoneLoginNumberInputFragment fragment;

        CountrySelectedListener(PhoneLoginNumberInputFragment fragment) {
            this.fragment = fragment;
        }

        public final void onNothingSelected(AdapterView<?> p0) {}

        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String tag = this.fragment.tag;
            new StringBuilder("onItemSelected = ").append(this.fragment.countryCodes[position]);
            if (this.fragment.getActivity() != null) {
                String currentInput = this.fragment.etPhoneNumber.getText().toString();
                // Rebuilds the number stored on PhoneLoginActivity in the same "+code+number" form
                // the field would hold.
                String previousPhone = "+" + ((PhoneLoginActivity) this.fragment.getActivity()).phoneCountryCode + ((PhoneLoginActivity) this.fragment.getActivity()).phoneNumber;
                // If the field already shows the stored number, the selection is ignored so the
                // full number is not replaced by a bare prefix.
                if (currentInput.equals(previousPhone)) {
                    return;
                }
            }
            this.fragment.selectedCountryCode = this.fragment.countryCodes[position].split(":")[0];
            // setText calls the TextWatcher synchronously, so the flag must be set before it; the
            // watcher then skips exactly this change.
            this.fragment.skipNextTextChange = true;
            this.fragment.etPhoneNumber.setText(String.format("+%s", this.fragment.selectedCountryCode));
            // Moves the cursor to the end so that typing continues after the new prefix.
            this.fragment.etPhoneNumber.setSelection(this.fragment.etPhoneNumber.getText().length());
        }
    }

    static final class FlagSpinnerListener implements SpinnerEventsListener {
        final PhoneLoginNumberInputFragment fragment;

        FlagSpinnerListener(PhoneLoginNumberInputFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onSpinnerOpened() {
            String tag = this.fragment.tag;
            // Hide soft keyboard when opening Flags Spinner
            if (this.fragment.getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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

    static final class NumberTextWatcher implements TextWatcher {
        final PhoneLoginNumberInputFragment fragment;

        NumberTextWatcher(PhoneLoginNumberInputFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The order of the checks matters. A field equal to the stored full number is left alone,
         * and an empty field opens the country picker. A change made by the spinner is skipped
         * once, and only after that is the text matched against calling codes.
         */
        public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (this.fragment.getActivity() != null) {
                String currentInput = charSequence.toString();
                String previousPhone = "+" + ((PhoneLoginActivity) this.fragment.getActivity()).phoneCountryCode + ((PhoneLoginActivity) this.fragment.getActivity()).phoneNumber;
                if (currentInput.equals(previousPhone)) {
                    return;
                }
            }
            if (charSequence.length() == 0) {
                // Clearing the field opens the country spinner, so the user picks a country before
                // typing again.
                this.fragment.spFlag.performClick();
                return;
            }
            if (this.fragment.skipNextTextChange) {
                this.fragment.skipNextTextChange = false;
                return;
            }
            // Only an exact match selects an entry. For example, "+44" becomes "44" and selects
            // that entry, while "+447" matches nothing and the spinner stays where it is.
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
}
