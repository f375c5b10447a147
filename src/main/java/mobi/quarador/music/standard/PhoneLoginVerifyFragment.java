/*
 * Shows a titled confirmation screen for a phone-login step and tells the host one second later
 * that the step is done. The "page" argument picks the step: 1 shows the sent title and later
 * calls onSentDone, 2 shows the success title and later calls onSuccessDone, and any other value
 * only inflates the view. onAttach casts the host to OnVerifyPageListener, and this must happen
 * for the delayed callbacks to reach it.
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

public final class PhoneLoginVerifyFragment extends Fragment {
    /**
     * The Listener.
     */
    OnVerifyPageListener listener;
    /**
     * The Page.
     */
    private int page;
    /**
     * The Tag.
     */
    private final String tag = this.getClass().getSimpleName();

    public PhoneLoginVerifyFragment(){
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_login_verify_fragment, container, false);
        Bundle args = this.getArguments();
        if (args != null) {
            // A missing argument or key leaves page at 0, so no title is set and no callback is
            // scheduled.
            this.page = args.getInt("page");
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        switch (this.page) {
            case 1:
                tvTitle.setText(R.string.phone_login_sent_title);
                // The Handler posts to the main looper of the calling thread, so onSentDelay runs
                // on the UI thread roughly 1000 ms after the view is built.
                new Handler().postDelayed(() -> PhoneLoginVerifyFragment.this.onSentDelay(), 1000L);
                break;
            case 2:
                tvTitle.setText(R.string.phone_login_success_title);
                new Handler().postDelayed(() -> PhoneLoginVerifyFragment.this.onSuccessDelay(), 1000L);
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
            this.listener = (OnVerifyPageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnErrorPageListener");
        }
    }

    private void onSentDelay() {
        // Without a listener the delayed callback does nothing instead of throwing.
        if (this.listener == null) {
            return;
        }
        this.listener.onSentDone();
    }

    private void onSuccessDelay() {
        if (this.listener == null) {
            return;
        }
        this.listener.onSuccessDone();
    }
}
