package mobi.quarador.music.standard;

import android.os.CountDownTimer;

import quarador.android.a878.R;

/**
 * Counts down to enabling the resend button, ticking once per second. onFinish applies the same
 * enabled style as the no-wait branch in onCreateView; keep the two in step.
 */
final class PhoneLoginDidNotGetCodeFragment$1 extends CountDownTimer {
    final PhoneLoginDidNotGetCodeFragment fragment;

    PhoneLoginDidNotGetCodeFragment$1(PhoneLoginDidNotGetCodeFragment fragment, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.fragment = fragment;
    }

    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, e.g. 3500 ms left shows 3.
        String text = String.format(this.fragment.getString(R.string.phone_login_button_resend_code_in), (millisUntilFinished / 1000L));
        this.fragment.tvSend.setText(text);
    }

    public final void onFinish() {
        this.fragment.tvSend.setEnabled(true);
        this.fragment.tvSend.setBackgroundColor(this.fragment.getResources().getColor(R.color.phone_login_primary_color));
        this.fragment.tvSend.setTextColor(this.fragment.getResources().getColor(R.color.white));
        this.fragment.tvSend.setText(R.string.phone_login_button_resend_sms);
    }
}
