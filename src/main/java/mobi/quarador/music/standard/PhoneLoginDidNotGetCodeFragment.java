/*
 * Shows which phone number a code was sent to, plus a resend button that stays disabled until six
 * seconds after the verification start time held by PhoneLoginActivity. onCreateView reads the
 * country code, number and start time from the hosting activity and fills the prompt. It then
 * either starts a ResendCountDown for the remaining time or enables the button at once. The
 * countdown updates the label every second, and when it finishes it styles the button the same way
 * the immediate branch does. A tap calls refresh on the host, which onAttach requires to be
 * Refreshable, and onDestroy cancels any running timer.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import quarador.android.a878.R;

public class PhoneLoginDidNotGetCodeFragment extends Fragment {
    @BindView(R.id.tvSend)
    TextView tvSend;
    @BindView(R.id.tvVerifyNumber)
    TextView tvVerifyNumber;

    Refreshable listener;

    private final String tag = getClass().getSimpleName();

    private String countryCode;
    private String phoneNumber;
    private CountDownTimer countDownTimer;
    /**
     * The window in milliseconds, counted from verifyStartTime, during which resending stays
     * disabled.
     */
    private final int resendDelayMillis = 1000 * 6;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.phone_login_did_not_get_code, container, false);
        ButterKnife.bind(this, root);

        // Get user's phone number
        if (getActivity() != null) {
            // The host must be a PhoneLoginActivity; these casts, and the one for verifyStartTime
            // below, fail with any other host.
            countryCode = ((PhoneLoginActivity) getActivity()).phoneCountryCode;
            phoneNumber = ((PhoneLoginActivity) getActivity()).phoneNumber;
        }

        new StringBuilder().append("countryCode = ").append(countryCode);
        new StringBuilder().append("phoneNumber = ").append(phoneNumber);

        // getColor returns an ARGB int, and dropping the first two hex digits strips the alpha so
        // the HTML font tag gets #RRGGBB. For example, opaque 0xFFFF0000 becomes "ffff0000" and
        // then "#ff0000".
        String colorHex = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.phone_login_primary_color)).substring(2);
        // The number is shown as "+", the country code and the number with no separator between
        // them.
        String html = "<font color='" + colorHex + "'>+" + countryCode + phoneNumber + "</font>";
        tvVerifyNumber.setText(Html.fromHtml(getString(R.string.phone_login_code_sent_to, html)));

        long startTime = ((PhoneLoginActivity) getActivity()).verifyStartTime;
        long currentTime = System.currentTimeMillis();
        // Example: if verification started 2,500 ms ago, elapsed is 2500 and the countdown runs
        // for 3,500 ms. At 6,000 ms or more, the else branch enables the button at once.
        long elapsed = currentTime - startTime;
        if (elapsed < resendDelayMillis) {
            tvSend.setEnabled(false);
            countDownTimer = new ResendCountDown(this, resendDelayMillis - elapsed).start();
        } else {
            tvSend.setEnabled(true);
            tvSend.setBackgroundColor(getResources().getColor(R.color.phone_login_primary_color));
            tvSend.setTextColor(getResources().getColor(R.color.white));
            tvSend.setText(R.string.phone_login_button_resend_sms);
        }

        return root;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not Refreshable fails right at attach time, with a message naming the
            // context.
            this.listener = (Refreshable) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDidNotGetCodePageListener");
        }
    }

    public void onDestroy() {
        // Cancelling stops later onTick and onFinish calls from touching tvSend after the fragment
        // is destroyed; the null check covers the case where no countdown was started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.tvSend)
    public void clickSend() {
        if (listener != null) {
            listener.refresh();
        }
    }

    static final class ResendCountDown extends CountDownTimer {
        final PhoneLoginDidNotGetCodeFragment fragment;

        ResendCountDown(PhoneLoginDidNotGetCodeFragment fragment, long millisInFuture) {
            // Ticks every 1,000 ms until millisInFuture has elapsed.
            super(millisInFuture, 1000L);
            this.fragment = fragment;
        }

        public final void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 3,499 ms remaining is shown as 3.
            String text = String.format(this.fragment.getString(R.string.phone_login_button_resend_code_in), (millisUntilFinished / 1000L));
            this.fragment.tvSend.setText(text);
        }

        /**
         * Enables and restyles the button exactly as onCreateView does when the delay has already
         * passed.
         */
        public final void onFinish() {
            this.fragment.tvSend.setEnabled(true);
            this.fragment.tvSend.setBackgroundColor(this.fragment.getResources().getColor(R.color.phone_login_primary_color));
            this.fragment.tvSend.setTextColor(this.fragment.getResources().getColor(R.color.white));
            this.fragment.tvSend.setText(R.string.phone_login_button_resend_sms);
        }
    }
}
