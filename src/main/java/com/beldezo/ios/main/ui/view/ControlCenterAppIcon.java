/*
 * Draws an icon on a rounded, translucent black tile that flashes white while touched, or turns
 * white with an alternate icon when set active. Attributes give the normal icon (taken from the
 * srcCompat attribute), the active icon, and whether touch feedback is enabled. The touch
 * highlight relies on ACTION_DOWN, ACTION_UP and a 200 ms delayed runnable sharing the released
 * and longPressed flags, so even a quick tap keeps the white flash for 200 ms. The touch listener
 * returns false, so events still reach the view's own handling.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.res.StyleableAttrs;

/**
 * A view that acts as an icon in the control center sliding panel.
 */
public class ControlCenterAppIcon extends AppCompatImageView implements View.OnTouchListener {

    private Paint overlayPaint;
    private RectF bounds;

    private int srcCompatResId;
    private int activeIconResId;

    private boolean touchEnabled;
    private boolean released = false;
    private boolean longPressed = false;

    public ControlCenterAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ControlCenterAppIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Raw resource id of srcCompat in the app namespace, or 0 when it is absent;
        // setState(false) restores this id.
        srcCompatResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "srcCompat", 0);

        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ControlCenterAppIcon);
        activeIconResId = a.getResourceId(R.styleable.ControlCenterAppIcon_ccActiveIcon, R.drawable.ic_toolbar_volume);
        touchEnabled = a.getBoolean(R.styleable.ControlCenterAppIcon_ccTouchEnabled, true);
        a.recycle();

        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setAlpha(130);

        if (touchEnabled) setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are taken once from the first draw's clip, so later size changes do not resize
        // the tile.
        if (bounds == null) bounds = new RectF(canvas.getClipBounds());
        // The corner radius is a quarter of the height, for example 12px on a 48px tile.
        canvas.drawRoundRect(bounds, bounds.height() / 4, bounds.height() / 4, overlayPaint);
        super.onDraw(canvas);
    }

    public void setState(boolean active) {
        if (active) {
            // setColor with opaque white also resets alpha to 255, so the active tile is fully
            // white.
            overlayPaint.setColor(Color.WHITE);
            setImageResource(activeIconResId);
        } else {
            overlayPaint.setColor(Color.BLACK);
            overlayPaint.setAlpha(130);
            setImageResource(srcCompatResId);
        }
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                overlayPaint.setColor(Color.WHITE);
                overlayPaint.setAlpha(130);
                // Both flags are reset on every press, so state from an earlier touch cannot leak
                // into this one.
                longPressed = false;
                released = false;
                // The runnable clears the highlight only if the finger
                // was lifted within 200 ms of ACTION_DOWN.
                postDelayed(longPressRunnable, 200);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                released = true;
                // After a hold past 200 ms the runnable has already run, and ACTION_UP repaints
                // black here.
                if (longPressed) {
                    overlayPaint.setColor(Color.BLACK);
                    overlayPaint.setAlpha(130);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                overlayPaint.setColor(Color.BLACK);
                overlayPaint.setAlpha(130);
                invalidate();
                break;
            default:
                break;
        }
        return false;
    }

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (released) {
                overlayPaint.setColor(Color.BLACK);
                overlayPaint.setAlpha(130);
                invalidate();
            }
            longPressed = true;
        }
    };
}
