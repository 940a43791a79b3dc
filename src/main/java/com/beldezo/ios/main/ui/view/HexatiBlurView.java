/*
 * Shows a blurred snapshot of a view group. blurGroup captures the group's drawing cache and hands
 * it to Dali, which downscales, blurs, tints and rescales it into this image view. Drawing is
 * skipped until a snapshot has been captured.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import at.favre.lib.dali.Dali;

public class HexatiBlurView extends AppCompatImageView
{

	private String tag = "HexatiBlurView";
	Bitmap cachedBitmap;
	
	public HexatiBlurView(Context context)
	{
		super(context);
	}

	public HexatiBlurView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HexatiBlurView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Until blurGroup stores a bitmap, nothing is drawn, even if an image was set some other
		// way.
		if(cachedBitmap != null) {
			super.onDraw(canvas);
			Log.e(tag, "onDraw");
		}
	}

	public void blurGroup(ViewGroup viewGroup, float scale) {
		Log.e(tag, "setBitmap");
		viewGroup.getViewTreeObserver();

		viewGroup.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		viewGroup.setDrawingCacheEnabled(true);
		viewGroup.buildDrawingCache();

		// getDrawingCache can return null, for instance when the group has zero size, and then no
		// blur is started.
		cachedBitmap = viewGroup.getDrawingCache();
		if(cachedBitmap != null) {
			// The blur works on a copy downscaled by 10, and reScale brings the result back to the
			// source size before it is set into this view.
			Dali.create(getContext())
					.load(cachedBitmap)
					.skipCache()
					.downScale(10)
					.blurRadius(25)
					.colorFilter(Color.parseColor("#1A000000"))
					.concurrent()
					.reScale()
					.into(this);
		}

		invalidate();
		Log.e(tag, "invalidate");
	}
}
