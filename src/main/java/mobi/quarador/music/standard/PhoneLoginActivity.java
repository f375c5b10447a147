/*
 * Drives a phone-number login as a series of screens that replace one another in the single
 * container flMain, with currentPage recording which step is showing. Fragments call back into the
 * activity: a submitted number leads to a progress page, and its result to a verify page or an
 * error page. A sent code leads to code entry, and a submitted code leads to a second progress
 * page. That result either shows the second verify page or reopens code entry as a retry. Each
 * screen fragment is created on first use and reused afterwards, and the entered country code and
 * number sit in package-visible fields that the code-entry fragment reads directly.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import quarador.android.a878.R;

public class PhoneLoginActivity extends FragmentActivity implements LoadCallback, Refreshable, OnErrorPageListener, OnCredentialsListener, OnProgressPageListener, OnVerifyPageListener {
    public static boolean forceCodeEntry = false;
    /**
     * Set by the code screen just before it submits: true for a long press on Continue, false for
     * a normal tap.
     */
    public static boolean fastCodeEntry = false;

    /**
     * Filled by onCredentials and empty until then; PhoneLoginConfirmationCodeFragment reads both
     * fields from its host to build "+", code and number in its title.
     */
    String phoneCountryCode = "";
    String phoneNumber = "";

    /**
     * Wall-clock milliseconds at which the number step succeeded and verify page 1 appeared.
     */
    long verifyStartTime;
    /**
     * Steers onBackPressed and onKeyDown; the methods that swap the screen also set it, while
     * showProgressPage and showVerifyPage leave that to their callers.
     */
    Page currentPage;

    private PhoneLoginNumberInputFragment numberInputFragment;
    private PhoneLoginConfirmationCodeFragment codeInputFragment;
    private PhoneLoginProgressFragment progressFragment;
    private PhoneLoginDidNotGetCodeFragment didNotGetCodeFragment;
    private PhoneLoginVerifyFragment verifyFragment;
    private PhoneLoginErrorFragment numberErrorFragment;

    public PhoneLoginActivity() {
        currentPage = Page.numberInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_login_activity);

        // Only RECEIVE_SMS is checked and requested, with request code 100; the request does not
        // block, so the number screen is shown whether or not it is granted.
        int hasReadPhoneStatePermission = ActivityCompat.checkSelfPermission((Context) this, Manifest.permission.RECEIVE_SMS);

        if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},100);
        }
        
        showNumberInput();
    }

    private void showNumberInput() {
        currentPage = Page.numberInput;

        // Created once and reused, so each return to number entry shows the same fragment
        // instance.
        if (numberInputFragment == null) {
            numberInputFragment = new PhoneLoginNumberInputFragment();
        }
        showFragment(numberInputFragment);
    }

    private void showCodeInput(boolean tryAgain) {
        currentPage = Page.codeInput;

        if (codeInputFragment == null) {
            codeInputFragment = new PhoneLoginConfirmationCodeFragment();
        }

        // Only a retry writes arguments; the fragment reads "tryAgain" to switch its title to the
        // verify-again wording.
        if(tryAgain) {
            Bundle args = new Bundle();
            args.putBoolean("tryAgain", true);
            codeInputFragment.setArguments(args);
        }

        showFragment(codeInputFragment);
    }

    /**
     * page tells the shared progress fragment which step it serves: 1 after the number, 2 after
     * the code.
     */
    private void showProgressPage(int page) {
        if (progressFragment == null) {
            progressFragment = new PhoneLoginProgressFragment();
        }

        Bundle args = new Bundle();
        args.putInt("page", page);
        progressFragment.setArguments(args);
        showFragment(progressFragment);
    }

    /**
     * Same pattern as showProgressPage: 1 after the number succeeded, 2 after the code succeeded.
     */
    private void showVerifyPage(int page) {
        if (verifyFragment == null) {
            verifyFragment = new PhoneLoginVerifyFragment();
        }

        Bundle args = new Bundle();
        args.putInt("page", page);
        verifyFragment.setArguments(args);
        showFragment(verifyFragment);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever this container holds, and nothing goes on the back stack, so
        // onBackPressed has to map Back to a step itself.
        ft.replace(R.id.flMain, fragment);
        ft.commit();
    }

    @Override
    public final void onCredentials(String phoneCountryCode, String phoneNumber) {
        // Stored before the progress page appears, so the code screen can show the number later.
        this.phoneCountryCode = phoneCountryCode;
        this.phoneNumber = phoneNumber;

        currentPage = Page.numberProgress;
        showProgressPage(1);
    }

    @Override
    public final void showLoading(boolean taskResult) {
        // true means the number step succeeded: the time is noted and verify page 1 is shown.
        // false shows the error screen, from which Back returns to number entry.
        if (taskResult) {
            currentPage = Page.numberVerify;
            verifyStartTime = System.currentTimeMillis();
            showVerifyPage(1);
        } else {
            currentPage = Page.numberError;

            if (numberErrorFragment == null) {
                numberErrorFragment = new PhoneLoginErrorFragment();
            }

            showFragment(numberErrorFragment);
        }
    }

    @Override
    public final void onCodeSubmitted() {
        currentPage = Page.codeProgress;
        showProgressPage(2);
    }

    @Override
    public final void showSuccess(boolean taskResult) {
        // An accepted code shows verify page 2. A rejected one sets codeInvalid and reopens code
        // entry with tryAgain, which changes its title.
        if (taskResult) {
            currentPage = Page.codeVerify;
            showVerifyPage(2);
        } else {
            currentPage = Page.codeInvalid;
            showCodeInput(true);
        }
    }

    @Override
    public final void onSentDone() {
        // Plain code entry without the retry wording.
        showCodeInput(false);
    }

    @Override
    public final void onSuccessDone() {
        // Ends the activity after the final verify page.
        finish();
    }

    @Override
    public final void refresh() {
        showNumberInput();
    }

    @Override
    public final void onRetry() {
        showNumberInput();
    }

    @Override
    public final void onFinish() {
        // Called from the code screen's did-not-get-code link; Back from here returns to code
        // entry.
        currentPage = Page.didNotGetCode;

        if (didNotGetCodeFragment == null) {
            didNotGetCodeFragment = new PhoneLoginDidNotGetCodeFragment();
        }

        showFragment(didNotGetCodeFragment);
    }

    @Override
    public void onBackPressed() {
        // With no back stack, each step picks its own target. On number entry the default handling
        // runs, while progress and verify pages ignore Back.
        switch (currentPage) {
            case numberInput:
                super.onBackPressed();
                break;
            case numberProgress:
            case numberVerify:
            case codeProgress:
            case codeVerify:
                break;
            // Error pages and code entry all return to number entry.
            case numberError:
            case codeInvalid:
                showNumberInput();
                break;
            case codeInput:
                showNumberInput();
                break;
            // Both return to plain code entry without the retry wording.
            case didNotGetCode:
            case codeError:
                showCodeInput(false);
                break;
        }
    }

    /**
     * Delete on the code page also steps back through the code boxes; every key then goes on to
     * the usual handling, so Back reaches onBackPressed.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {

        // Only while code entry is the current page and its fragment has been created, because the
        // branches below read its boxes directly.
        if(currentPage == Page.codeInput && codeInputFragment != null) {
            PhoneLoginConfirmationCodeFragment fragment = codeInputFragment;

            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // The branches check from box 6 down and act on the focused box only when it is
                // empty. For example, with box 4 focused and empty, focus moves to box 3 and box 3
                // is cleared, so one Delete removes the previous digit. Box 1 has no earlier box
                // and so no branch.
                if (fragment.etConfirmationCode6.hasFocus() && fragment.etConfirmationCode6.getText().length() == 0) {
                    fragment.etConfirmationCode6.clearFocus();
                    fragment.etConfirmationCode5.requestFocus();
                    fragment.etConfirmationCode5.setText("");
                } else if (fragment.etConfirmationCode5.hasFocus() && fragment.etConfirmationCode5.getText().length() == 0) {
                    fragment.etConfirmationCode5.clearFocus();
                    fragment.etConfirmationCode4.requestFocus();
                    fragment.etConfirmationCode4.setText("");
                } else if (fragment.etConfirmationCode4.hasFocus() && fragment.etConfirmationCode4.getText().length() == 0) {
                    fragment.etConfirmationCode4.clearFocus();
                    fragment.etConfirmationCode3.requestFocus();
                    fragment.etConfirmationCode3.setText("");
                } else if (fragment.etConfirmationCode3.hasFocus() && fragment.etConfirmationCode3.getText().length() == 0) {
                    fragment.etConfirmationCode3.clearFocus();
                    fragment.etConfirmationCode2.requestFocus();
                    fragment.etConfirmationCode2.setText("");
                } else if (fragment.etConfirmationCode2.hasFocus() && fragment.etConfirmationCode2.getText().length() == 0) {
                    fragment.etConfirmationCode2.clearFocus();
                    fragment.etConfirmationCode1.requestFocus();
                    fragment.etConfirmationCode1.setText("");
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps of the phone-login flow. onBackPressed decides what Back does for each one.
     */
    public enum Page {
        numberInput,
        codeInput,
        numberProgress,
        codeProgress,
        didNotGetCode,
        numberVerify,
        codeVerify,
        codeInvalid,
        numberError,
        codeError,
    }
}
