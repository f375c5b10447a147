/*
 * Lays out a handle and a content view inside its own bounds, with the content always placed
 * directly after the handle along one axis, so moving the handle moves both. The state reduces to
 * a handle offset: topOffset when open, the drawer size minus the handle size when closed, or
 * animationPosition while animating. open and close jump straight to an end state, while
 * animateOpen and animateClose schedule MSG_ANIMATE frames through the handler. doAnimation steps
 * toward the target on each frame and finally calls open or close, so the listeners fire only at
 * the end.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer whose content slides up from the bottom edge (or in from the right edge when not
 * vertical), pulled by a handle. The first child is the handle, the second the content. Tapping
 * the handle opens or closes the drawer with an animation driven by DrawerHandler.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

    private static final int MSG_ANIMATE = 1000;
    private static final int FRAME_MS = 16;
    /**
     * 60 px every 16 ms is about 3750 px per second.
     */
    private static final int SPEED_PX_PER_FRAME = 60;

    View handle;
    View content;
    /**
     * Flipped by open and close; changing it alone does not move the views until the next layout.
     */
    public boolean opened;
    boolean locked;
    boolean animateOnClick = true;
    /**
     * True slides along the height with the handle centred horizontally; false slides along the
     * width with the handle centred vertically.
     */
    boolean vertical = true;
    private boolean animating;
    /** Offset of the handle from the drawer's start while the drawer is animating. */
    private int animationPosition;
    private int animationTarget;
    private long animationFrameTime;
    /**
     * The handle offset when open; measureContent shrinks the content by it so the open content
     * reaches exactly to the far edge.
     */
    private int topOffset;
    private OnDrawerOpenedListener openListener;
    private OnDrawerClosedListener closeListener;
    private final DrawerHandler handler = new DrawerHandler(this, (byte) 0);

    public MultiDirectionSlidingDrawer(Context context) {
        super(context);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist before the rest runs; the content starts hidden, so a closed
        // drawer shows only the handle.
        if (getChildCount() < 2) {
            throw new IllegalStateException("MultiDirectionSlidingDrawer needs a handle and a content child");
        }
        handle = getChildAt(0);
        content = getChildAt(1);
        handle.setOnClickListener(new DrawerClickListener(this, (byte) 0));
        content.setVisibility(GONE);
    }

    /** Space kept free above (or before) the open content. */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        // The content's size depends on topOffset, so a new measure and layout pass is requested.
        requestLayout();
    }

    public void setOnDrawerOpenListener(OnDrawerOpenedListener listener) {
        this.openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerClosedListener listener) {
        this.closeListener = listener;
    }

    public void toggle() {
        if (opened) {
            close();
        } else {
            open();
        }
    }

    private void open() {
        // prepareContent places the content at handlePosition, which still gives the closed or
        // animating offset here; requestLayout then moves both views to topOffset.
        prepareContent();
        opened = true;
        requestLayout();
        invalidate();
        if (openListener != null) {
            openListener.onDrawerOpened();
        }
    }

    private void close() {
        opened = false;
        // Hiding the content leaves only the handle drawn at the closed offset.
        content.setVisibility(GONE);
        requestLayout();
        invalidate();
        if (closeListener != null) {
            closeListener.onDrawerClosed();
        }
    }

    /** Makes the content visible and laid out before it slides. */
    void prepareContent() {
        content.setVisibility(VISIBLE);
        // Measured directly because layoutContent sizes the content from its measured size.
        measureContent();
        layoutContent(handlePosition());
    }

    void animateOpen(int position) {
        startAnimation(position, topOffset);
    }

    void animateClose(int position) {
        startAnimation(position, closedPosition());
    }

    private void startAnimation(int from, int to) {
        animating = true;
        animationPosition = from;
        animationTarget = to;
        // Frames are timed from uptimeMillis, with the first one FRAME_MS ahead; removeMessages
        // drops any pending frame, so a restart never runs two frame chains at once.
        animationFrameTime = SystemClock.uptimeMillis() + FRAME_MS;
        handler.removeMessages(MSG_ANIMATE);
        handler.sendMessageAtTime(handler.obtainMessage(MSG_ANIMATE), animationFrameTime);
    }

    /**
     * One animation frame: moves the handle toward its target and ends the animation there.
     */
    static void doAnimation(MultiDirectionSlidingDrawer drawer) {
        if (!drawer.animating) {
            return;
        }
        // Example: from the closed offset 900 to topOffset 0, 14 frames move the handle to 60, and
        // the 15th finds a distance of 60 or less and ends in open().
        int distance = drawer.animationTarget - drawer.animationPosition;
        if (Math.abs(distance) <= SPEED_PX_PER_FRAME) {
            drawer.animating = false;
            // Any target other than the closed offset ends in open(), which also snaps the handle
            // to topOffset.
            if (drawer.animationTarget == drawer.closedPosition()) {
                drawer.close();
            } else {
                drawer.open();
            }
            return;
        }
        drawer.animationPosition += Integer.signum(distance) * SPEED_PX_PER_FRAME;
        drawer.positionChildren(drawer.animationPosition);
        drawer.invalidate();
        // The next frame time advances from the scheduled time, not from the clock, so one late
        // frame does not delay all the later ones.
        drawer.animationFrameTime += FRAME_MS;
        drawer.handler.sendMessageAtTime(drawer.handler.obtainMessage(MSG_ANIMATE), drawer.animationFrameTime);
    }

    private int size() {
        return vertical ? getHeight() : getWidth();
    }

    private int handleSize() {
        return vertical ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
    }

    private int closedPosition() {
        // Example: in a drawer 1000 px tall with a 100 px handle, the closed handle sits at 900,
        // flush with the bottom edge.
        return size() - handleSize();
    }

    private int handlePosition() {
        // An animation in progress takes precedence, so a layout pass in the middle of one keeps
        // the animated offset instead of snapping.
        if (animating) {
            return animationPosition;
        }
        return opened ? topOffset : closedPosition();
    }

    private void measureContent() {
        // Before the first layout, getWidth and getHeight are 0, so the size set in onMeasure is
        // used.
        int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        if (vertical) {
            // Example: height 1000, topOffset 50 and a 100 px handle give 850 px of content, from
            // the open handle to the bottom edge; Math.max keeps a small drawer from producing a
            // negative size.
            int contentHeight = Math.max(0, height - topOffset - handle.getMeasuredHeight());
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        } else {
            int contentWidth = Math.max(0, width - topOffset - handle.getMeasuredWidth());
            content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes whatever size the parent offers, whatever the spec mode.
        setMeasuredDimension(width, height);
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        measureContent();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionChildren(handlePosition());
    }

    private void positionChildren(int position) {
        if (vertical) {
            // The handle is centred across the sliding axis, while the content spans the full
            // cross size starting at 0.
            int left = (getWidth() - handle.getMeasuredWidth()) / 2;
            handle.layout(left, position, left + handle.getMeasuredWidth(), position + handle.getMeasuredHeight());
        } else {
            int top = (getHeight() - handle.getMeasuredHeight()) / 2;
            handle.layout(position, top, position + handle.getMeasuredWidth(), top + handle.getMeasuredHeight());
        }
        layoutContent(position);
    }

    private void layoutContent(int position) {
        if (vertical) {
            int top = position + handle.getMeasuredHeight();
            content.layout(0, top, content.getMeasuredWidth(), top + content.getMeasuredHeight());
        } else {
            int left = position + handle.getMeasuredWidth();
            content.layout(left, 0, left + content.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }
}
