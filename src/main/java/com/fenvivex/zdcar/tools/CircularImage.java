/*
 * Clips the ImageView's normal drawing to a circle inscribed in the content box, so the drawable
 * shows only inside it.
 */
package com.fenvivex.zdcar.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片裁成圆形显示.
 */
public class CircularImage extends ImageView {
	private final Path mPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn for an empty content box; the background is drawn by View before onDraw
		// and is never clipped.
		if (w <= 0 || h <= 0) {
			return;
		}
		// The path is reused, so drawing each frame allocates nothing.
		mPath.reset();
		// The radius is half the shorter side, so 100x60 content gets a circle of radius 30 at its
		// centre.
		mPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f,
				Path.Direction.CW);
		// Restores the canvas so the clip does not affect whatever View draws after onDraw.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
