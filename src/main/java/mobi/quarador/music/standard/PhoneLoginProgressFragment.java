/*
 * Shows a titled progress screen for one of two phone-login steps and reports that step's outcome
 * to the host one second later. onCreateView reads the step from the "page" argument: 1 shows the
 * loading title and schedules onLoadingDelay, and 2 shows the verify title and schedules
 * onVerifyDelay. Each delayed method passes the host a flag that is the inverse of a static switch
 * on PhoneLoginActivity. onAttach must have stored the host as OnProgressPageListener for those
 * reports to reach it.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import quarador.android.a878.R;

public final class PhoneLoginProgressFragment extends Fragment {
    /**
     * The Listener.
     */
    OnProgressPageListener listener;
    /**
     * The Page.
     */
    private int page;
    /**
     * The Tag.
     */
    private final String tag = this.getClass().getSimpleName();

    public PhoneLoginProgressFragment(){
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_login_progress_fragment, container, false);
        Bundle args = this.getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, and a missing Bundle also leaves page at 0;
            // in both cases the default branch runs and nothing is scheduled.
            this.page = args.getInt("page");
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        switch (this.page) {
            case 1:
                tvTitle.setText(R.string.phone_login_phone_loading_title);
                // A Handler made here posts to the calling thread's looper, which is the main
                // thread in onCreateView, so onLoadingDelay runs on the UI thread about 1000 ms
                // later.
                new Handler().postDelayed(() -> PhoneLoginProgressFragment.this.onLoadingDelay(), 1000L);
                break;
            case 2:
                tvTitle.setText(R.string.phone_login_verify_title);
                // Uses the same one-second delay as page 1, but leads to the verify outcome
                // instead of the loading outcome.
                new Handler().postDelayed(() -> PhoneLoginProgressFragment.this.onVerifyDelay(), 1000L);
                break;
            default:
                break;
        }

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (OnProgressPageListener) context;
        } catch (ClassCastException e) {
            // The exception is rethrown with the host's description so the message names which
            // context lacks the interface.
            throw new ClassCastException(context.toString() + " must implement OnProgressPageListener");
        }
    }


    private void onLoadingDelay() {
        if (this.listener == null) {
            return;
        }
        // The flag is the inverse of forceCodeEntry: when it is true the host gets
        // showLoading(false), and otherwise showLoading(true).
        if (PhoneLoginActivity.forceCodeEntry) {
            this.listener.showLoading(false);
        } else {
            this.listener.showLoading(true);
        }
    }

    private void onVerifyDelay() {
        if (this.listener == null) {
            return;
        }
        // The flag is the inverse of fastCodeEntry: when it is true the host gets
        // showSuccess(false), and otherwise showSuccess(true).
        if (PhoneLoginActivity.fastCodeEntry) {
            this.listener.showSuccess(false);
        } else {
            this.listener.showSuccess(true);
        }
    }
}
