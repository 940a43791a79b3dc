/*
 * Paints its own bounds with a rounded rectangle in an overlay color before drawing its children,
 * with a separate radius for each corner read from XML in dp. The path and paint are built lazily
 * in onDraw and built again after onSizeChanged clears the path. setOverlayColor stores the color
 * and, once the paint exists, updates it too.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.ResourceIds;

public class RoundedCornerRelaiveLayout extends RelativeLayout {
    private float[] cornerRadii;
    private Paint overlayPaint;
    private int overlayColor;
    private Path clipPath = null;

    public RoundedCornerRelaiveLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RoundedCornerRelaiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RoundedCornerRelaiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Load Attributes
        int defaultOverlayColor = getResources().getColor(R.color.colorAccent);


        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Reading with no AttributeSet yields the defaults, so the one-argument constructor gets
        // square corners and the accent color.
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.RoundedCornerRelaiveLayout);

        // Values are dp converted to px: 8 at density 2 gives 16 px. A missing value gives a
        // square corner.
        float topLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, styleAttrs.getFloat(R.styleable.RoundedCornerRelaiveLayout_rcLeftHighRadius, 0), metrics);
        float topRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, styleAttrs.getFloat(R.styleable.RoundedCornerRelaiveLayout_rcRightHighRadius, 0), metrics);

        float bottomLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, styleAttrs.getFloat(R.styleable.RoundedCornerRelaiveLayout_rcLeftLowRadius, 0), metrics);
        float bottomRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, styleAttrs.getFloat(R.styleable.RoundedCornerRelaiveLayout_rcRightLowRadius, 0), metrics);

        // Called before any paint exists, so this only stores the color for buildClipPath.
        setOverlayColor(styleAttrs.getColor(R.styleable.RoundedCornerRelaiveLayout_rcShapeColor, defaultOverlayColor));
        styleAttrs.recycle();

        // addRoundRect takes x/y radius pairs clockwise from the top-left: top-left, top-right,
        // bottom-right, bottom-left, each corner with equal x and y radius.
        cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};

        // Without this a ViewGroup skips onDraw and the rounded fill is never painted.
        setWillNotDraw(false);      // This must forcibly be set so that custom view can draw.
    }


    public void setOverlayColor(int color) {
        overlayColor = color;
        // Before the first draw the paint is null, and buildClipPath picks up the stored color
        // later.
        if (overlayPaint != null) overlayPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the path makes the next onDraw rebuild it at the new size.
        clipPath = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path and paint are created on the first draw and again after a size change.
        // setOverlayColor also updates the paint.
        if (clipPath == null) {
            buildClipPath(canvas.getWidth(), canvas.getHeight());
        }

        canvas.drawPath(clipPath, overlayPaint);
        super.onDraw(canvas);
    }

    private void buildClipPath(int width, int height) {
        // Uses the view's own size, not the canvas size passed in.
        RectF arcRect = new RectF(0, 0, getWidth(), getHeight());
        clipPath = new Path();
        clipPath.reset();
        clipPath.addRoundRect(arcRect, cornerRadii, Path.Direction.CW);

        // A new paint is made on each rebuild, so it always carries the latest overlay color.
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(overlayColor);
    }
}
