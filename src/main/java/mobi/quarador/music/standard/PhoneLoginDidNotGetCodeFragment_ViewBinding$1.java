package mobi.quarador.music.standard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards debounced taps on tvSend to clickSend(), which asks the host to refresh.
 */
final class PhoneLoginDidNotGetCodeFragment_ViewBinding$1 extends DebouncingOnClickListener {
    final PhoneLoginDidNotGetCodeFragment_ViewBinding binding;
    final PhoneLoginDidNotGetCodeFragment fragment;

    PhoneLoginDidNotGetCodeFragment_ViewBinding$1(PhoneLoginDidNotGetCodeFragment_ViewBinding binding, PhoneLoginDidNotGetCodeFragment fragment) {
        super();
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View p0) {
        this.fragment.clickSend();
    }
}
