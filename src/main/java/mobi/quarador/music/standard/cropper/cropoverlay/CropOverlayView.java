/*
 * onSizeChanged works out the largest centred square and stores it in Edge's four coordinates, and
 * getImageBounds and onDraw read them back. The crop window therefore lives in Edge, shared with
 * every other reader of it, not in the view. Drawing dims the four bands around the square, then
 * outlines it.
 */
package mobi.quarador.music.standard.cropper.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import mobi.quarador.music.standard.cropper.cropoverlay.edge.Edge;

/**
 * Draws the square crop window over the cropper, as large as the view allows and centred, and
 * dims what lies outside it. It sets the Edge coordinates the croppers read.
 */
public class CropOverlayView extends View {

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(0x80, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = Math.min(w, h);
        // Integer division rounds down: for 1080 by 1920 the side is 1080, LEFT is 0 and TOP is
        // 420.
        Edge.LEFT.coordinate = (w - side) / 2;
        Edge.TOP.coordinate = (h - side) / 2;
        // RIGHT and BOTTOM are the last pixels inside the square, so the example gives 1079 and
        // 1499.
        Edge.RIGHT.coordinate = Edge.LEFT.coordinate + side - 1;
        Edge.BOTTOM.coordinate = Edge.TOP.coordinate + side - 1;
    }

    public Rect getImageBounds() {
        return new Rect((int) Edge.LEFT.coordinate, (int) Edge.TOP.coordinate,
                (int) Edge.RIGHT.coordinate, (int) Edge.BOTTOM.coordinate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float l = Edge.LEFT.coordinate, t = Edge.TOP.coordinate, r = Edge.RIGHT.coordinate, b = Edge.BOTTOM.coordinate;
        // Top and bottom bands span the full width; the left and right bands fill only the height
        // between t and b, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), t, dimPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, t, l, b, dimPaint);
        canvas.drawRect(r, t, getWidth(), b, dimPaint);
        // The border is drawn last so it sits on top of the dimmed bands.
        canvas.drawRect(l, t, r, b, borderPaint);
    }
}
