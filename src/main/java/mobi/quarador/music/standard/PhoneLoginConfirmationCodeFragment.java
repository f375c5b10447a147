/*
 * Shows six one-character boxes for the confirmation code and reports submission to the host
 * activity through LoadCallback. A watcher on each box re-checks after every change whether all
 * six hold text, enabling and recolouring Continue only then. After a single inserted character it
 * moves focus to the next box, while the host's onKeyDown handles moving back. While started, the
 * fragment is registered on the default EventBus, and a StringListEvent with exactly six strings
 * fills the boxes in order. The title shows the number stored by the host, worded for a first
 * attempt or a retry according to the tryAgain argument.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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

import java.util.ArrayList;

import mobi.quarador.music.standard.event.StringListEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneLoginConfirmationCodeFragment extends Fragment {
    /**
     * Boxes 1 to 6 in display order; PhoneLoginActivity.onKeyDown reads them directly, so they
     * must stay package-visible under these names.
     */
    @BindView(R.id.etConfirmationCode1)
    EditText etConfirmationCode1;

    @BindView(R.id.etConfirmationCode2)
    EditText etConfirmationCode2;

    @BindView(R.id.etConfirmationCode3)
    EditText etConfirmationCode3;

    @BindView(R.id.etConfirmationCode4)
    EditText etConfirmationCode4;

    @BindView(R.id.etConfirmationCode5)
    EditText etConfirmationCode5;

    @BindView(R.id.etConfirmationCode6)
    EditText etConfirmationCode6;

    /**
     * Disabled and pale until all six boxes hold text; a tap submits with fastCodeEntry false, and
     * a long press submits with it true.
     */
    @BindView(R.id.tvContinue)
    TextView tvContinue;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * The host activity, cast in onAttach; it receives onCodeSubmitted and onFinish.
     */
    LoadCallback listener;

    private final String screenName = "ConfirmationCode";

    /**
     * Copied from the host in onCreateView and used only to build the title.
     */
    private String countryCode;
    private String phoneNumber;


    public PhoneLoginConfirmationCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.phone_login_confirmation_code_fragment, container, false);
        ButterKnife.bind(this, rootView);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up so typing can start in box 1 at once; onStop hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        etConfirmationCode1.requestFocus();
        etConfirmationCode1.addTextChangedListener(new TextWatcher() {
           @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs after the edit, so the lengths already include the new
                // character. Deleting any digit disables Continue again: with boxes 1–5 filled and
                // box 6 empty, it stays disabled with the transparent background and black text.
                if (etConfirmationCode1.getText().length() != 0 && etConfirmationCode2.getText().length() != 0 && etConfirmationCode3.getText().length() != 0 &&
                        etConfirmationCode4.getText().length() != 0 && etConfirmationCode5.getText().length() != 0 && etConfirmationCode6.getText().length() != 0) {
                    tvContinue.setEnabled(true);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvContinue.setEnabled(false);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_transparent_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.black));
                }

                // count is the number of characters just inserted: 1 for a typed digit, 0 for a
                // deletion and more for a paste. Only the single-character case advances, so a
                // deletion leaves focus in place.
                if(count == 1) {
                    etConfirmationCode1.clearFocus();
                    etConfirmationCode2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same Continue check as box 1; a single inserted character moves focus on to box 3.
        etConfirmationCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etConfirmationCode1.getText().length() != 0 && etConfirmationCode2.getText().length() != 0 && etConfirmationCode3.getText().length() != 0 &&
                        etConfirmationCode4.getText().length() != 0 && etConfirmationCode5.getText().length() != 0 && etConfirmationCode6.getText().length() != 0) {
                    tvContinue.setEnabled(true);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvContinue.setEnabled(false);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_transparent_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.black));
                }

                if(count == 1) {
                    etConfirmationCode2.clearFocus();
                    etConfirmationCode3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same check; one inserted character moves focus to box 4.
        etConfirmationCode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etConfirmationCode1.getText().length() != 0 && etConfirmationCode2.getText().length() != 0 && etConfirmationCode3.getText().length() != 0 &&
                        etConfirmationCode4.getText().length() != 0 && etConfirmationCode5.getText().length() != 0 && etConfirmationCode6.getText().length() != 0) {
                    tvContinue.setEnabled(true);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvContinue.setEnabled(false);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_transparent_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.black));
                }

                if(count == 1) {
                    etConfirmationCode3.clearFocus();
                    etConfirmationCode4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same check; one inserted character moves focus to box 5.
        etConfirmationCode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etConfirmationCode1.getText().length() != 0 && etConfirmationCode2.getText().length() != 0 && etConfirmationCode3.getText().length() != 0 &&
                        etConfirmationCode4.getText().length() != 0 && etConfirmationCode5.getText().length() != 0 && etConfirmationCode6.getText().length() != 0) {
                    tvContinue.setEnabled(true);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvContinue.setEnabled(false);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_transparent_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.black));
                }

                if(count == 1) {
                    etConfirmationCode4.clearFocus();
                    etConfirmationCode5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same check; one inserted character moves focus to box 6.
        etConfirmationCode5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etConfirmationCode1.getText().length() != 0 && etConfirmationCode2.getText().length() != 0 && etConfirmationCode3.getText().length() != 0 &&
                        etConfirmationCode4.getText().length() != 0 && etConfirmationCode5.getText().length() != 0 && etConfirmationCode6.getText().length() != 0) {
                    tvContinue.setEnabled(true);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvContinue.setEnabled(false);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_transparent_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.black));
                }

                if(count == 1) {
                    etConfirmationCode5.clearFocus();
                    etConfirmationCode6.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Box 6 is last, so its watcher only updates Continue and moves focus nowhere.
        etConfirmationCode6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etConfirmationCode1.getText().length() != 0 && etConfirmationCode2.getText().length() != 0 && etConfirmationCode3.getText().length() != 0 &&
                        etConfirmationCode4.getText().length() != 0 && etConfirmationCode5.getText().length() != 0 && etConfirmationCode6.getText().length() != 0) {
                    tvContinue.setEnabled(true);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvContinue.setEnabled(false);
                    tvContinue.setBackgroundColor(getResources().getColor(R.color.phone_login_transparent_primary_color));
                    tvContinue.setTextColor(getResources().getColor(R.color.black));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (getActivity() != null) {
            // The cast assumes the host is PhoneLoginActivity; its fields were set by
            // onCredentials before code entry was reached.
            countryCode = ((PhoneLoginActivity) getActivity()).phoneCountryCode;
            phoneNumber = ((PhoneLoginActivity) getActivity()).phoneNumber;
        }

        new StringBuilder("countryCode = ").append(countryCode);
        new StringBuilder("phoneNumber = ").append(phoneNumber);

        Bundle args = getArguments();
        // A missing bundle counts as a first attempt, and getBoolean also yields false when the
        // key is absent.
        boolean tryAgain = (args != null) ? args.getBoolean("tryAgain") : false;

        // getColor returns an ARGB int, and substring(2) drops the alpha pair of the eight hex
        // digits. For example, 0xFF3366CC becomes "ff3366cc", then "#3366cc", the form the font
        // tag expects. This needs an alpha of at least 0x10 so the string has all eight digits.
        String colorHex = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.phone_login_primary_color)).substring(2);

        if(tryAgain) {
            // The retry wording appends the coloured number to the title string, while the
            // first-attempt wording passes it as the format argument of
            // phone_login_enter_code_sent_to. Both are parsed as HTML so the font colour takes
            // effect.
            tvTitle.setText(Html.fromHtml(getString(R.string.phone_login_verify_confirmation_code_title) + "<font color='" + colorHex + "'>" +
                    "+" + countryCode + phoneNumber + "</font>"));
        } else {
            tvTitle.setText(Html.fromHtml(getString(R.string.phone_login_enter_code_sent_to, "<font color='" + colorHex + "'>" +
                    "+" + countryCode + phoneNumber + "</font>")));
        }

        // A second submit path. onContinueLongClick returns true, which consumes the long press so
        // the normal click handler does not also fire on release.
        tvContinue.setOnLongClickListener(view -> onContinueLongClick(view));

        return rootView;
    }

    private boolean onContinueLongClick(View view) {
        if (listener != null) {
            // Set before the callback so the flag is already in place when onCodeSubmitted runs.
            PhoneLoginActivity.fastCodeEntry = true;
            listener.onCodeSubmitted();
        }

        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement LoadCallback fails at attach time, with a
            // ClassCastException naming the host.
            listener = (LoadCallback) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnConfirmationCodePageListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so codes arrive only while the fragment is started.
        // Events posted while it is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // The keyboard forced up in onCreateView is hidden through whichever view currently has
        // focus in the activity; with no focused view it is left as it is.
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getCurrentFocus();
        }

        if (view != null) {
            Object systemService = getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Guards the cast in case the service lookup returns something else.
            if (systemService instanceof InputMethodManager) {
                final InputMethodManager imm = (InputMethodManager) systemService;
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        super.onStop();
    }

    @OnClick(R.id.tvContinue)
    public void clickContinue() {
        if (listener != null) {
            // Clears any flag left by an earlier long press before submitting.
            PhoneLoginActivity.fastCodeEntry = false;
            listener.onCodeSubmitted();
        }
    }

    @OnClick(R.id.tvDidNotGetCode)
    public void clickDidNotGetCode() {
        if (listener != null) {
            // The host then shows the did-not-get-code screen.
            listener.onFinish();
        }
    }

    /**
     * Delivered on the main thread, so the boxes can be written directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StringListEvent event) {
        new StringBuilder("[Receive] ConfirmationCodeEvent, event.code = ").append(event.items);

        // 验证码从 1 到 6 扫描
        ArrayList<String> code = event.items;

        // Anything other than exactly six entries is ignored, leaving the boxes as typed.
        if (code.size() != 6) {
            return;
        }

        // Each setText fires that box's watcher, so a one-character entry moves focus on, and once
        // box 6 is set with no empty entry, Continue becomes enabled. For example, items
        // "4","0","2","9","1","7" fill boxes 1 to 6 and leave focus on box 6. The null checks skip
        // boxes not yet bound.
        if (etConfirmationCode1 != null) {
            etConfirmationCode1.setText(code.get(0));
        }

        if (etConfirmationCode2 != null) {
            etConfirmationCode2.setText(code.get(1));
        }

        if (etConfirmationCode3 != null) {
            etConfirmationCode3.setText(code.get(2));
        }

        if (etConfirmationCode4 != null) {
            etConfirmationCode4.setText(code.get(3));
        }

        if (etConfirmationCode5 != null) {
            etConfirmationCode5.setText(code.get(4));
        }

        if (etConfirmationCode6 != null) {
            etConfirmationCode6.setText(code.get(5));
            // Puts the cursor after box 6's text.
            etConfirmationCode6.setSelection(etConfirmationCode6.getText().length());
        }
    }
}
