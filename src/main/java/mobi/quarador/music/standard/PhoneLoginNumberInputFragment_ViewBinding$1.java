package mobi.quarador.music.standard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards debounced taps on tvNext to clickNext(), so a double tap sends the credentials once.
 */
final class PhoneLoginNumberInputFragment_ViewBinding$1 extends DebouncingOnClickListener {
    final PhoneLoginNumberInputFragment_ViewBinding binding;
    final PhoneLoginNumberInputFragment fragment;

    PhoneLoginNumberInputFragment_ViewBinding$1(PhoneLoginNumberInputFragment_ViewBinding binding, PhoneLoginNumberInputFragment fragment) {
        super();
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View p0) {
        this.fragment.clickNext();
    }
}
