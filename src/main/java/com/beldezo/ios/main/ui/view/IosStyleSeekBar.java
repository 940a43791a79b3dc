/*
 * Draws a vertical level slider with a dark upper part and a white lower part inside a rounded
 * clip, plus an icon near the bottom. Sizes, paints, rectangles and the icon bitmap are created
 * lazily on the first draw from the canvas size, in that order, because each step uses the results
 * of the one before. Touch handling edits those rectangles, so it depends on that first draw
 * having happened. Dragging moves the boundary between the parts to the finger's y and reports a
 * value from 0 to 100 through OnProgressChangedListener, where 0 is the top. setLevel moves the
 * boundary from code.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.res.StyleableAttrs;

public class IosStyleSeekBar extends RelativeLayout {

    private static final int shadowColor = Color.parseColor("#80000000");
    /**
     * Replaced by 30% of the width on the first draw.
     */
    private float cornerRadius = 50f;

    private RectF fullRect;
    private Path clipPath;

    private RectF upperRect;
    private RectF lowerRect;

    private Paint upperPaint;
    private Paint lowerPaint;

    private int thumbX;
    private int thumbY;

    private int width;
    private int height;

    private int thumbResId;
    private Bitmap thumbBitmap;

    /**
     * Each flag marks one lazy setup step in onDraw as done; none is ever reset, so the sizes stay
     * those of the first draw.
     */
    private boolean sizeReady = false;
    private boolean paintsReady;
    private boolean pathReady = false;

    /**
     * Initial boundary as a fraction of the height from the top; 0.5 puts it at mid height.
     */
    private float level = 0.5f;

    private OnProgressChangedListener progressListener;

    public IosStyleSeekBar(Context context) {
        super(context);
        setupView();
    }

    public IosStyleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes also turns drawing on, which a ViewGroup skips by default.
        readAttributes(attrs);
    }

    public IosStyleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void setupView() {
        setWillNotDraw(false);
        // The same icon as the styled attribute's default.
        thumbResId = R.drawable.ic_toolbar_volume;
    }

    private void readAttributes(AttributeSet attrs) {
        setWillNotDraw(false);

        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.IosStyleSeekBar);
        thumbResId = a.getResourceId(R.styleable.IosStyleSeekBar_seekBarIcon, R.drawable.ic_toolbar_volume);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!sizeReady) measureCanvas(canvas);
        if (!paintsReady) initPaints();
        if (!pathReady) initRects();
        // Placing the icon needs the width and height set by measureCanvas.
        if (thumbBitmap == null) layoutThumb();

        clipPath.reset();
        clipPath.addRoundRect(fullRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        // Everything drawn afterwards is cut to the rounded rectangle, which hides the square
        // corners of both parts.
        canvas.clipPath(clipPath);

        canvas.drawRect(upperRect, upperPaint);
        canvas.drawRect(lowerRect, lowerPaint);

        canvas.drawBitmap(thumbBitmap, thumbX, thumbY, null);
    }

    private void layoutThumb() {
        thumbBitmap = loadThumbBitmap(thumbResId);
        thumbX = (width / 2) - (thumbBitmap.getWidth() / 2);
        // Centered horizontally, with its middle at 80% of the height; for example, height 500 and
        // a 48px icon give y = 400 - 24 = 376.
        thumbY = (int) (height * 0.8f) - (thumbBitmap.getHeight() / 2);
    }

    private Bitmap loadThumbBitmap(int resId) {
        AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();
        Drawable drawable = drawableManager.getDrawable(getContext(), resId);
        Canvas canvas = new Canvas();
        // The drawable needs a positive intrinsic size, because createBitmap throws for zero or -1
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void initRects() {
        fullRect = new RectF(0, 0, width, height);

        clipPath = new Path();
        clipPath.setFillType(Path.FillType.EVEN_ODD);

        upperRect = new RectF(0, 0, width, height * level);
        lowerRect = new RectF(0, height * level, width, height);

        pathReady = true;
    }

    private void initPaints() {
        upperPaint = new Paint();
        upperPaint.setColor(shadowColor);
        upperPaint.setStyle(Paint.Style.FILL);

        lowerPaint = new Paint();
        lowerPaint.setColor(Color.WHITE);
        lowerPaint.setStyle(Paint.Style.FILL);

        paintsReady = true;
    }

    private void measureCanvas(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();
        // For example, a 200px-wide canvas gives a radius of 60.
        cornerRadius = width * 0.3f;
        sizeReady = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (progressListener != null) progressListener.onStartTrackingTouch(this);
                // Returning true on DOWN is what makes the following MOVE and UP events reach this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The edge follows the raw y, which can lie outside the view while the finger
                // drags past it; only the reported value is clamped.
                setProgressEdge(event.getY());
                if (progressListener != null) progressListener.onProgressChanged(this, progressFromY(event.getY()));
                return false;
            case MotionEvent.ACTION_UP:
                if (progressListener != null) progressListener.onStopTrackingTouch(this);
                return false;
            default:
                return false;
        }
    }

    private void setProgressEdge(float y) {
        upperRect.bottom = y;
        lowerRect.top = y;
        invalidate();
    }

    private int progressFromY(float y) {
        // Above the top gives 0 and below the bottom gives 100; otherwise it is the fraction, so y
        // 150 of height 600 gives 25.
        return (int) ((y < 0 ? 0 : y > height ? 1 : y / height) * 100);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    public void setLevel(float level) {
        // The distance equals the full height, so level 0.75 on a 400px bar puts the edge at 100
        // and fills 75% white from below; listeners are not notified, and before the first draw
        // nothing happens.
        if (lowerRect != null && upperRect != null) setProgressEdge((lowerRect.bottom - upperRect.top) * (1-level));
    }

    public interface OnProgressChangedListener {
        void onStartTrackingTouch(View v);
        void onProgressChanged(View v, int progress);
        void onStopTrackingTouch(View v);
    }

}
