/*
 * Shows the phone-login error screen and passes a tap on its try-again text to the hosting context
 * as a retry request. onAttach casts the context to OnErrorPageListener and keeps it, so the click
 * handler set up in onCreateView can call onRetry. A host that does not implement the interface
 * fails at attach time with a ClassCastException that names the context.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import quarador.android.a878.R;

public final class PhoneLoginErrorFragment extends Fragment {
    /**
     * The Listener.
     */
    OnErrorPageListener listener;
    /**
     * The Tag.
     */
    private final String tag = this.getClass().getSimpleName();

    public PhoneLoginErrorFragment(){
    }

    /**
     * On try again clicked.
     *
     */
    private void onTryAgainClicked(View view) {
        // With no stored listener, a tap does nothing instead of throwing.
        if (this.listener == null) {
            return;
        }
        this.listener.onRetry();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_login_error_fragment, container, false);
        ((TextView) view.findViewById(R.id.tvTryAgain)).setOnClickListener(view1 -> {
                PhoneLoginErrorFragment.this.onTryAgainClicked(view1);
        });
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
            // Attach runs before onCreateView, so the listener is in place by the time the click
            // handler exists.
            this.listener = (OnErrorPageListener) context;
        } catch (ClassCastException e) {
            // The exception is rethrown with the context's description so the message names the
            // failing host.
            throw new ClassCastException(context.toString() + " must implement OnErrorPageListener");
        }
    }
}
