/*
 * Paints the load-more indicator, a stroked circle centred in the band that ZrcListView reserves
 * below its rows. The list asks for its height and calls draw itself, and all sizes are in dp
 * scaled by screen density.
 */
package com.fenvivex.zdcar.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 加载更多的底部样式: 一个小圆圈. 和 SimpleHeader 一样由 ZrcListView 自己画.
 */
public class SimpleFooter {
	private final float mDensity;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleFooter(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mCirclePaint.setColor(0xff888888);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * mDensity);
	}

	public void setCircleColor(int color) {
		mCirclePaint.setColor(color);
	}

	/** 底部的高度(像素) */
	int getHeight() {
		// 40 dp: at density 2 this is 80 pixels of bottom padding that ZrcListView adds while
		// loading more.
		return (int) (40 * mDensity);
	}

	void draw(Canvas canvas, int left, int top, int right, int bottom) {
		// Radius 7 dp, so at density 2 a 14-pixel circle sits in the middle of the 80-pixel band.
		canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, 7 * mDensity, mCirclePaint);
	}
}
