/*
 * Binds the views of a TutorialCommentActivity's layout into that activity's fields and clears
 * them again in unbind. Unlike the tutorial binding it attaches no listeners, so only the target
 * is kept and unbind just nulls fields. Each lookup is required, so a missing id or a wrong view
 * class fails binding with an exception that names the field.
 */
package mobi.quarador.music.standard;

import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.refresh.LoadMoreRecyclerView;

import quarador.android.a878.R;

public class TutorialCommentActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind; unbind uses null here to reject a second call.
	 */
	private TutorialCommentActivity target;

	public TutorialCommentActivity_ViewBinding(TutorialCommentActivity target, View source) {
		this.target = target;

		target.mainCoverLayout = Utils.findRequiredViewAsType(source, R.id.main_cover_layout, "field 'mainCoverLayout'", RelativeLayout.class);
		target.header = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'header'", ViewGroup.class);
		target.videoLayout = Utils.findRequiredViewAsType(source, R.id.comment_video_layout, "field 'videoLayout'", AspectRatioFrameLayout.class);
		target.zoomSwitch = Utils.findRequiredViewAsType(source, R.id.zoom_switch, "field 'zoomSwitch'", ImageView.class);
		// videoStub and vCommentFooter are bound as plain View, so no type check is made for them.
		target.videoStub = Utils.findRequiredView(source, R.id.video_stub, "field 'videoStub'");
		target.rootViewLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootViewLayout'", RelativeLayout.class);
		target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
		target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.comment_swipelayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recyclerview, "field 'recyclerView'", LoadMoreRecyclerView.class);
		target.vCommentFooter = Utils.findRequiredView(source, R.id.vCommentFooter, "field 'vCommentFooter'");
		// vFooterInput is bound to the comment_layout id, so the field name differs from the id it
		// reads.
		target.vFooterInput = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'vFooterInput'", ConstraintLayout.class);
		target.boostButton = Utils.findRequiredViewAsType(source, R.id.boost_button, "field 'boostButton'", ImageView.class);
		target.myStarCountView = Utils.findRequiredViewAsType(source, R.id.comment_my_star_count, "field 'myStarCountView'", TextView.class);
		target.editText = Utils.findRequiredViewAsType(source, R.id.comment_editText, "field 'editText'", EditText.class);
		target.articonButton = Utils.findRequiredViewAsType(source, R.id.articon_button, "field 'articonButton'", ImageView.class);
		target.sendButton = Utils.findRequiredViewAsType(source, R.id.send_button, "field 'sendButton'", ImageView.class);
		target.tvHeaderStars = Utils.findRequiredViewAsType(source, R.id.tvHeaderStars, "field 'tvHeaderStars'", TextView.class);
	}

	@Override
	public void unbind() {
		TutorialCommentActivity target = this.target;
		// A second unbind throws IllegalStateException, because the first one cleared the target
		// reference.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Dropping these references stops the activity from holding on to views of a discarded
		// layout.
		target.mainCoverLayout = null;
		target.header = null;
		target.videoLayout = null;
		target.zoomSwitch = null;
		target.videoStub = null;
		target.rootViewLayout = null;
		target.progressBar = null;
		target.mSwipeRefreshLayout = null;
		target.recyclerView = null;
		target.vCommentFooter = null;
		target.vFooterInput = null;
		target.boostButton = null;
		target.myStarCountView = null;
		target.editText = null;
		target.articonButton = null;
		target.sendButton = null;
		target.tvHeaderStars = null;
	}
}
