package mobi.quarador.music.standard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

public class PhoneLoginDidNotGetCodeFragment_ViewBinding implements Unbinder {
    private PhoneLoginDidNotGetCodeFragment target;

    private View sendView;

    /**
     * tvSend is both a field and the click target, so it is cast from the same view that gets the
     * listener.
     */
    public PhoneLoginDidNotGetCodeFragment_ViewBinding(final PhoneLoginDidNotGetCodeFragment target, View source) {
        this.target = target;

        View view;
        target.tvVerifyNumber = Utils.findRequiredViewAsType(source, R.id.tvVerifyNumber, "field 'tvVerifyNumber'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvSend, "field 'tvSend' and method 'clickSend'");
        target.tvSend = Utils.castView(view, R.id.tvSend, "field 'tvSend'", TextView.class);
        sendView = view;
        view.setOnClickListener(new PhoneLoginDidNotGetCodeFragment_ViewBinding$1(this, target));
    }

    /**
     * One-shot. A second call throws "Bindings already cleared."
     */
    public void unbind() {
        PhoneLoginDidNotGetCodeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVerifyNumber = null;
        target.tvSend = null;

        sendView.setOnClickListener(null);
        sendView = null;
    }
}
