/*
 * Attaches and clears FanFeedUploadActivity's two @BindView fields. The constructor looks up
 * inHeader and backpress_pagename in the source view and fails if either id is missing. unbind
 * nulls both fields and drops the target, so a second unbind throws IllegalStateException.
 */
package mobi.quarador.music.standard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a878.R;

public class FanFeedUploadActivity_ViewBinding implements Unbinder {
    private FanFeedUploadActivity target;

    public FanFeedUploadActivity_ViewBinding(FanFeedUploadActivity target, View source) {
        this.target = target;
        target.inHeader = Utils.findRequiredView(source, R.id.inHeader, "field \'inHeader\'");
        target.backpress_pagename = Utils.findRequiredViewAsType(source, R.id.backpress_pagename, "field \'backpress_pagename\'", TextView.class);
    }

    @Override
    public void unbind() {
        FanFeedUploadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inHeader = null;
        target.backpress_pagename = null;
    }
}
