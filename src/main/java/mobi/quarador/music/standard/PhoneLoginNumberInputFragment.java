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

/**
 * Collects a country code and national number. The host must implement OnCredentialsListener. Each
 * countryCodes entry must hold a colon, calling code before it and region after it, e.g. "44:GB".
 */
public class PhoneLoginNumberInputFragment extends Fragment {
    @BindView(R.id.etPhoneNumber)
    EditText etPhoneNumber;
    @BindView(R.id.spFlag)
    CustomSpinner spFlag;
    @BindView(R.id.tvNext)
    TextView tvNext;
    String[] countryCodes;

    OnCredentialsListener listener;

    /**
     * Set just before the fragment writes the field itself, so the TextWatcher ignores that one
     * change.
     */
    boolean skipNextTextChange;
    String selectedCountryCode;
    final String tag = getClass().getSimpleName();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_login_number_input_fragment, container, false);
        ButterKnife.bind(this, view);

        // Get numbers and initiate flag spinner
        countryCodes = getResources().getStringArray(R.array.phone_country_codes);
        CountryAdapter customAdapter = new CountryAdapter(getActivity(), countryCodes);
        spFlag.setAdapter(customAdapter);

        // The initial spinner position is set before the selection listener is attached.
        setSpinnerPosition();
        spFlag.setOnItemSelectedListener(new PhoneLoginNumberInputFragment$1(this));
        spFlag.setSpinnerEventsListener(new PhoneLoginNumberInputFragment$2(this));

        etPhoneNumber.addTextChangedListener(new PhoneLoginNumberInputFragment$3(this));

        // A long press sends the same credentials as clickNext but sets forceCodeEntry to true; a
        // plain click sets it to false.
        tvNext.setOnLongClickListener(v -> {
            if (listener != null) {
                PhoneLoginActivity.forceCodeEntry = true;
                String input = etPhoneNumber.getText().toString();
                // Removes '+' and spaces, then the first match of the country code, e.g. "+44
                // 7700" with code 44 gives "7700". replaceFirst treats the code as a regex.
                String digits = input.replaceAll("\\+", "").replaceAll(" ", "").replaceFirst(selectedCountryCode, "");
                listener.onCredentials(selectedCountryCode, digits);
            }
            return false;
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
        // Delayed 200 ms so the keyboard request comes after focus has been taken.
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

    final void showKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
            if (imm != null) {
                imm.showSoftInput(etPhoneNumber, 0);
            }
        }
    }

    /**
     * Region is tried from LocationHelper, then the SIM, then the default locale. An empty result
     * matches no entry and leaves the spinner where it is.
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
        if (locale == null) {
            locale = "";
        }

        for (int i = 0; i < countryCodes.length; ++i) {
            // Compares against the region part after ':'. An entry without ':' throws
            // ArrayIndexOutOfBoundsException.
            if (locale.equals(countryCodes[i].split(":")[1])) {
                spFlag.setSelection(i);
                break;
            }
        }
    }
}
