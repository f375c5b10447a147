/*
 * Binds views from MainActivity's inflated layout into the activity's fields, routes clicks on six
 * of them to the activity's onClick, and undoes both in unbind. The constructor looks up every id
 * in source with Butter Knife's required-view lookups. It must therefore run after the layout is
 * inflated, and it throws at once if an id is missing or has the wrong class. Views that carry a
 * listener are also kept in this binder's own fields. unbind uses those fields to detach the
 * listeners after it clears the activity's fields.
 */
package mobi.quarador.music.standard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import quarador.android.a878.R;

import mobi.quarador.music.standard.mainView.PlayPanelLayout;
import mobi.quarador.music.standard.util.MultiDirectionSlidingDrawer;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Activity that receives the views; unbind sets it to null, so a second unbind call does
     * nothing.
     */
    private MainActivity target;
    /**
     * Each view that carries a click listener is kept here so unbind can remove its listener;
     * viewHeaderLeft and viewHeaderMiddle have no matching activity field, so these are the only
     * references to them.
     */
    private View viewBtMenu;
    private View viewIvPromotion;
    private View viewIvEmoji;
    private View viewIvSuperFanBadge;
    private View viewHeaderLeft;
    private View viewHeaderMiddle;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;
        // The quoted text is only used in the exception message when header_layout is absent or is
        // not a ConstraintLayout.
        target.vHeader = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'vHeader'", ConstraintLayout.class);
        // The view is looked up once as a plain View and then cast, so the same object becomes the
        // activity's Button field and the listener holder stored in viewBtMenu.
        View view = Utils.findRequiredView(source, R.id.backpress_image_btn, "field 'btMenu' and method 'onClick'");
        target.btMenu = Utils.castView(view, R.id.backpress_image_btn, "field 'btMenu'", Button.class);
        this.viewBtMenu = view;
        // A debouncing listener ignores a click that arrives before the main thread has re-enabled
        // clicks after the previous one, so a fast double tap reaches onClick once. Every listener
        // in this class forwards to the same target.onClick, and only the passed view tells the
        // sources apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvHeaderStars = Utils.findRequiredViewAsType(source, R.id.tvHeaderStars, "field 'tvHeaderStars'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.ivPromotion, "field 'ivPromotion' and method 'onClick'");
        target.ivPromotion = Utils.castView(view2, R.id.ivPromotion, "field 'ivPromotion'", ImageView.class);
        this.viewIvPromotion = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.emoji, "field 'ivEmoji' and method 'onClick'");
        target.ivEmoji = Utils.castView(view3, R.id.emoji, "field 'ivEmoji'", ImageView.class);
        this.viewIvEmoji = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.superfan, "field 'ivSuperFanBadge' and method 'onClick'");
        target.ivSuperFanBadge = Utils.castView(view4, R.id.superfan, "field 'ivSuperFanBadge'", ImageView.class);
        this.viewIvSuperFanBadge = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.vFooterPlayer = Utils.findRequiredViewAsType(source, R.id.footer_layout_first, "field 'vFooterPlayer'", PlayPanelLayout.class);
        target.playlistDrawer = Utils.findRequiredViewAsType(source, R.id.slidingdraw, "field 'playlistDrawer'", MultiDirectionSlidingDrawer.class);
        target.ivPlaylistHandle = Utils.findRequiredViewAsType(source, R.id.handle, "field 'ivPlaylistHandle'", ImageView.class);
        target.lvPlaylist = Utils.findRequiredViewAsType(source, R.id.content, "field 'lvPlaylist'", ExpandableListView.class);
        target.viewStatus = Utils.findRequiredView(source, R.id.main_status_view, "field 'viewStatus'");
        target.tabs = Utils.findRequiredView(source, R.id.tabs, "field 'tabs'");
        // The local view variable is reused here. header_layout_left is bound for its click only
        // and sets no activity field, so viewHeaderLeft holds the only reference kept.
        view = Utils.findRequiredView(source, R.id.header_layout_left, "method 'onClick'");
        this.viewHeaderLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.header_layout_middle, "method 'onClick'");
        this.viewHeaderMiddle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before anything else, so a
        // repeated unbind finds null and returns without touching the views.
        MainActivity target = this.target;
        if(target != null) {
            this.target = null;
            target.vHeader = null;
            target.btMenu = null;
            target.tvHeaderStars = null;
            target.ivPromotion = null;
            target.ivEmoji = null;
            target.ivSuperFanBadge = null;
            target.vFooterPlayer = null;
            target.playlistDrawer = null;
            target.ivPlaylistHandle = null;
            target.lvPlaylist = null;
            target.viewStatus = null;
            target.tabs = null;
            // Removing the listeners stops the views from holding the anonymous classes, which
            // capture the activity.
            this.viewBtMenu.setOnClickListener(null);
            this.viewBtMenu = null;
            this.viewIvPromotion.setOnClickListener(null);
            this.viewIvPromotion = null;
            this.viewIvEmoji.setOnClickListener(null);
            this.viewIvEmoji = null;
            this.viewIvSuperFanBadge.setOnClickListener(null);
            this.viewIvSuperFanBadge = null;
            this.viewHeaderLeft.setOnClickListener(null);
            this.viewHeaderLeft = null;
            this.viewHeaderMiddle.setOnClickListener(null);
            this.viewHeaderMiddle = null;
        }
    }
}
