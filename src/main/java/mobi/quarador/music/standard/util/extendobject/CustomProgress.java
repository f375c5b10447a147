/*
 * Draws a circular progress indicator in three layers: an outer filled disc of radius plus stroke
 * width, an inner filled circle of the given radius, and a stroked arc over the band between them.
 * The arc starts at twelve o'clock and sweeps clockwise by progress divided by totalProgress of a
 * full turn. The constructor reads size, stroke and colours from styled attributes once and builds
 * all four paints, so those values are fixed for the view's life. setProgress stores the value and
 * posts a redraw, and onDraw then centres everything on the current view size.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import mobi.quarador.music.res.StyleableAttrs;

import quarador.android.a878.R;

public class CustomProgress extends View {

    /**
	 * 圆的半径
	 *
	 */
    private float radius;

	/**
	 * Radius of the arc's stroke centre line. Because the stroke is centred on the path, the arc
	 * covers exactly the band from radius to radius + strokeWidth, the same band the outer disc
	 * shows around the inner circle.
	 */
	private float arcRadius;
    
    /**
     * 画笔的宽度
     */
    private float strokeWidth;

    private float textWidth;

    private float textHeight;

    /**
     * 圆的颜色
     */
    private int circleColor;

    /**
     * 圆环的颜色
     */
    private int ringColor;

    /**
     * 圆弧的颜色
     */
    private int progressColor;

    /**
     * 总进度
     */
    private int totalProgress;

    /**
     * 当前进度
     */
    private int progress;

    private Paint circlePaint;

    private Paint progressPaint;

    private Paint ringPaint;

    private Paint textPaint;

    private int centerX;

    private int centerY;

    private int textColor;
    
    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取自定义属性
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
        		StyleableAttrs.CustomProgress, 0, 0);
        // Defaults apply when the layout omits an attribute: a radius of 300 px, a stroke of 20 px
        // and a total of 100.
        radius = array.getDimension(R.styleable.CustomProgress_progressRadius, 300.0F);
        strokeWidth = array.getDimension(R.styleable.CustomProgress_progressStrokeWidth, 20.0F);
        circleColor = array.getColor(R.styleable.CustomProgress_progressCircleColor, Color.BLUE);
        progressColor = array.getColor(R.styleable.CustomProgress_progressColor, Color.RED);
        totalProgress = array.getInt(R.styleable.CustomProgress_progressTotal, 100);
        textColor = array.getColor(R.styleable.CustomProgress_progressTextColor, Color.WHITE);
        ringColor = array.getColor(R.styleable.CustomProgress_progressRingColor, Color.WHITE);
        array.recycle();

        // With the defaults this is 300 + 20 / 2 = 310, so a 20 px stroke spans 300 to 320, the
        // edge of the outer disc.
        arcRadius = radius + strokeWidth / 2;

        // 圆的画笔
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStyle(Paint.Style.FILL);

        // 圆弧的画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        // 文字的画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        // Text size follows the radius, for example 150 px for the default radius of 300.
        textPaint.setTextSize(radius / 2);

        // 圆环的画笔
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full line height from ascent to descent, rounded up; for example, an ascent of -139.3
        // and a descent of 36.6 give 175.9, stored as 176.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on every draw so it follows layout size changes, but the radii
        // stay fixed and are not fitted to the view.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 画最外圈的圆环
        canvas.drawCircle(centerX, centerY, radius + strokeWidth, ringPaint);

        // 画最里面的实心圆
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // 画圆弧
        if (progress > 0) {
            // Bounding square of the arc's circle, with side 2 * arcRadius, centred on the view.
            RectF rectF = new RectF();
            rectF.left = (centerX - arcRadius); // 左上角的x
            rectF.top = (centerY - arcRadius); // 左上角的y
            rectF.right = (centerX - arcRadius) + arcRadius * 2; // 右下角的x
            rectF.bottom = (centerY - arcRadius) + arcRadius * 2; // 右下角的y

            // A start angle of -90 is the top. The sweep is the fraction of a turn, so 25 of 100
            // gives 90 degrees, a clockwise quarter.
            canvas.drawArc(rectF, -90, ((float) progress / totalProgress) * 360,
                    false, progressPaint);

            // 计算文字百分比的宽度
            String text = (int) ((progress * 1.0f / totalProgress) * 100) + "%";
            // The percentage is truncated, not rounded: 37 of 120 is 30.83, which becomes "30%".
            textWidth = textPaint.measureText(text, 0, text.length());
        }
    }

    /**
     * 更新进度
     * @param progress
     */
    public void setProgress(int progress) {
        // postInvalidate is used so the update can come from a non-UI thread.
        this.progress = progress;
        // 重新绘制进度
        postInvalidate();
    }
    
    /**
     * 更换总进度
     * @param mTotalProgress
     */
    public void setmTotalProgress(int mTotalProgress) {
		// No redraw is requested here, so the new total shows only at the next draw triggered
		// elsewhere, such as setProgress.
		this.totalProgress = mTotalProgress;
	}

}
