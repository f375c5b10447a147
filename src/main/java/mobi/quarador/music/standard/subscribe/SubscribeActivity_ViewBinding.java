/*
 * Binds SubscribeActivity's four text views from a source view and sends taps on tvLater and
 * btnClose to clickLater and clickClose through debouncing listeners. unbind clears those fields
 * and listeners and may run only once.
 */
package mobi.quarador.music.standard.subscribe;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import quarador.android.a878.R;

public class SubscribeActivity_ViewBinding implements Unbinder {
    private SubscribeActivity target;
    private View clickLaterView;
    private View closeView;

    public SubscribeActivity_ViewBinding(SubscribeActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        target.tvSubscribe = Utils.findRequiredViewAsType(source, R.id.tvSubscribe, "field 'tvSubscribe'", TextView.class);
        // Looked up once and kept, because tvLater is both a bound field and a click target.
        View view = Utils.findRequiredView(source, R.id.tvLater, "field 'tvLater' and method 'clickLater'");
        target.tvLater = Utils.castView(view, R.id.tvLater, "field 'tvLater'", TextView.class);

        clickLaterView = view;
        // ButterKnife's debouncing listener drops rapid repeat taps, so one quick double tap does
        // not run clickLater twice.
        clickLaterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLater(v);
            }
        });

        closeView = Utils.findRequiredView(source, R.id.btnClose, "method 'clickClose'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClose(v);
            }
        });
    }

    @Override
    public void unbind() {
        SubscribeActivity target = this.target;
        // A second unbind throws, because the target reference is cleared just below.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.tvContent = null;
        target.tvSubscribe = null;
        target.tvLater = null;

        // Removing the listeners stops the views from keeping the activity reachable after
        // unbinding.
        this.clickLaterView.setOnClickListener(null);
        this.clickLaterView = null;

        closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
