/*
 * Draws a blurred, downscaled copy of another view, set with setBlurredView, as this layout's
 * background, clipped to a rounded rectangle and tinted with an overlay color. On each draw,
 * ensureBuffers sizes the source and result bitmaps and the RenderScript allocations to that view
 * divided by the downsample factor. The view is then painted into the small source bitmap, and
 * blurBitmap runs the intrinsic blur into the result bitmap. That result is scaled back up and
 * offset by the two views' screen positions so it lines up with what lies behind this layout. The
 * RenderScript context lives only while attached: detach destroys it, and attach recreates it at
 * the stored radius.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.util.DisplayUtils;
import com.beldezo.ios.res.StyleableAttrs;

public class BlurringRelaltiveLayout extends RelativeLayout {


    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    /**
     * The view whose pixels are blurred; until it is set, nothing beyond the normal layout drawing
     * happens.
     */
    private View blurredView;
    /**
     * Divisor for the blur buffers; setDownsampleFactor rejects zero and negative values.
     */
    private int downsampleFactor;
    private int overlayColor;
    private int lastHeight;
    private Canvas blurCanvas;
    private int lastWidth;
    /**
     * Set when the factor changes or the view reattaches, forcing ensureBuffers to rebuild the
     * canvas and allocations.
     */
    private boolean dirty;

    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private Allocation outputAllocation;
    private Allocation inputAllocation;

    /**
     * Reused screen-position arrays, so onDraw allocates none per frame.
     */
    int viewLocation[] = {0, 0};
    int parentLocation[] = {0, 0};

    private Path clipPath;
    private RectF bounds;
    /**
     * Eight values in Path corner order (top-left, top-right, bottom-right, bottom-left, each an x
     * and y pair), so the first four take the top radius and the last four the bottom.
     */
    float [] cornerRadii;
    private int bottomCornerRadius = 0;
    private int topCornerRadius = 0;
    private int blurRadius;


    public BlurringRelaltiveLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        Resources res = getResources();

        int defaultBlurRadius = res.getInteger(R.integer.default_blur_radius);
        int defaultDownsampleFactor = res.getInteger(R.integer.default_downsample_factor);
        int defaultOverlayColor = res.getColor(R.color.default_overlay_color);

        // RenderScript must exist before setBlurRadius, which configures the blur script.
        initRenderScript(context);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.PxBlurringView);

        setBlurRadius(a.getInt(R.styleable.PxBlurringView_pxBlurRadius, defaultBlurRadius));
        setDownsampleFactor(a.getInt(R.styleable.PxBlurringView_pxDownsampleFactor, defaultDownsampleFactor));
        setOverlayColor(a.getColor(R.styleable.PxBlurringView_pxOverlayColor, defaultOverlayColor));
        // Attribute values are taken as dp and converted to pixels in setCornerRadii; note the
        // bottom radius is passed first.
        setCornerRadii(a.getInt(R.styleable.PxBlurringView_pxRadiusBottom, 0), a.getInt(R.styleable.PxBlurringView_pxRadiusTop,0));

        a.recycle();
        updateCornerRadii();

    }

    public BlurringRelaltiveLayout(Context context) {
        this(context, null);
        updateCornerRadii();
    }

    private void updateCornerRadii() {
        cornerRadii = new float[]{ topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius};
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (!isInEditMode()) {

            if(clipPath == null)
                clipPath = new Path();

            if(bounds == null)
                bounds = new RectF(0, 0, getWidth(), getHeight());

            // Bounds are refreshed on every draw so the rounded clip follows resizes.
            bounds.set(0,0,getWidth(), getHeight());

            clipPath.reset();

            clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);

            // ensureBuffers returns false when a bitmap could not be created, and then neither the
            // blur nor the overlay is drawn.
            if (blurredView != null && ensureBuffers()) {


                // Skip drawing the blur if either bitmap has been recycled
                if (!sourceBitmap.isRecycled() && !blurredBitmap.isRecycled()) {

                    // Draw view to bitmap
                    if(blurredView.getBackground() != null && blurredView.getBackground() instanceof ColorDrawable)
                       sourceBitmap.eraseColor(((ColorDrawable)blurredView.getBackground()).getColor());
                    else
                        sourceBitmap.eraseColor(0);

                    // blurCanvas is scaled by 1/factor, so the full-size view lands inside the
                    // small bitmap.
                    blurredView.draw(blurCanvas);

                    blurBitmap();
                    // For example, a blurred view at screen y 0 and this layout at y 600 give
                    // translate(0, -600), so the part of the blur behind this layout is the part
                    // shown.
                    blurredView.getLocationOnScreen(viewLocation);
                    getLocationOnScreen(parentLocation);

                    // The clip is applied outside save/restore, so it also bounds the overlay
                    // color drawn afterwards.
                    if (clipPath != null)
                        canvas.clipPath(clipPath);

                    canvas.save();
                    canvas.translate(viewLocation[0] - parentLocation[0], viewLocation[1] - parentLocation[1]);
                    // Scaling by the factor undoes the downsampling; with factor 4, a 272px-wide
                    // bitmap covers 1088px.
                    canvas.scale(downsampleFactor, downsampleFactor);
                    canvas.drawBitmap(blurredBitmap, 0, 0, null);
                    canvas.restore();
                }

                // Draw semi-transparent overlay
                canvas.drawColor(overlayColor);
            }
        }
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;

        if (!isInEditMode()) {
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25; in edit mode no script
            // exists, so only the value is stored.
            blurScript.setRadius(radius);
        }
    }

    public void setDownsampleFactor(int factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }
        // Only a real change marks the buffers for rebuilding.
        if (downsampleFactor != factor) {
            downsampleFactor = factor;
            dirty = true;
        }
    }

    public void setOverlayColor(int color) {

        overlayColor = color;
    }


    private void initRenderScript(Context context) {
        if (!isInEditMode()) {
            renderScript = RenderScript.create(context);
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }
    }

    protected boolean ensureBuffers()   {

        int measuredWidth = blurredView.getWidth();
        int measuredHeight = blurredView.getHeight();

        // Rebuilds on first use, after dirty is set, or when the blurred view's size changes.
        if (blurCanvas == null || dirty || lastWidth != measuredWidth || lastHeight != measuredHeight)
        {
            dirty = false;
            lastWidth = measuredWidth;
            lastHeight = measuredHeight;

            int width = measuredWidth / downsampleFactor;
            int height = measuredHeight / downsampleFactor;

            // Pad both dimensions up to a multiple of 4
            width = width - width % 4 + 4;
            // For example, a width of 1080 with factor 4 gives 270, padded to 270 - 2 + 4 = 272;
            // an exact multiple such as 268 still grows to 272.
            height = height - height % 4 + 4;

            // Bitmaps are kept when the padded size matches, but the canvas and allocations below
            // are always rebuilt, since the RenderScript context may be new.
            if (blurredBitmap == null || blurredBitmap.getWidth() != width || blurredBitmap.getHeight() != height)
            {
                sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (sourceBitmap == null)   {
                    return false;
                }
                blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (blurredBitmap == null)  {
                    return false;
                }
            }

            blurCanvas = new Canvas(sourceBitmap);
            blurCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);
            // Both allocations are tied to the current renderScript and match the source bitmap's
            // type.
            inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        }
        return true;
    }

    protected void blurBitmap()     {

        // The freshly drawn pixels are copied into the input each frame; the blur then writes the
        // output allocation, which is copied into blurredBitmap.
        inputAllocation.copyFrom(sourceBitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(blurredBitmap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach destroys the render context, so a reattached view makes a new one, with a new
        // blur script at the same radius and new allocations.
        if (renderScript == null) {
            initRenderScript(getContext());
            setBlurRadius(blurRadius);
            dirty = true;
        }
    }

    @Override
    protected void onDetachedFromWindow()   {

        super.onDetachedFromWindow();

        if (renderScript != null)   {
            renderScript.destroy();
            renderScript = null;
        }
    }

    public void setCornerRadii(int bottomCornerRadius, int topCornerRadius) {
        if (!isInEditMode()) {
            // dpToPx results are truncated to whole pixels; in edit mode the radii stay at their
            // initial 0.
            this.bottomCornerRadius = (int) DisplayUtils.dpToPx(bottomCornerRadius, getResources().getDisplayMetrics());
            this.topCornerRadius = (int) DisplayUtils.dpToPx(topCornerRadius, getResources().getDisplayMetrics());
        }
        updateCornerRadii();
    }

}
