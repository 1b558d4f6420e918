/*
 * Paints the pull-to-refresh header: a centred status line and, while busy, a ring to its left.
 * ZrcListView chooses the text and the band and calls draw from its dispatchDraw. Sizes are dp
 * times density, read once at construction.
 */
package com.fenvivex.zdcar.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 下拉刷新的头部样式. 不是子View: ZrcListView 自己调用 draw 把它画在列表顶部,
 * 所以同一个对象可以交给多个列表.
 */
public class SimpleHeader {
	private final float mDensity;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleHeader(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mTextPaint.setColor(0xff666666);
		mTextPaint.setTextSize(14 * mDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCirclePaint.setColor(0xff888888);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * mDensity);
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
	}

	public void setCircleColor(int color) {
		mCirclePaint.setColor(color);
	}

	/** 头部的高度(像素) */
	int getHeight() {
		// ZrcListView uses this height as the band shown while refreshing, requires a pull offset
		// of three quarters of it to be ready, and caps the pull at twice it.
		return (int) (40 * mDensity);
	}

	/** 在 [left,top,right,bottom] 里画一行字, busy 时字左边再画一个小圆圈 */
	void draw(Canvas canvas, int left, int top, int right, int bottom, String text, boolean busy) {
		float cx = (left + right) / 2f;
		float cy = (top + bottom) / 2f;
		if (text != null && text.length() > 0) {
			// ascent is negative and descent positive, so with ascent -13 and descent 3 the
			// baseline is cy + 5, which centres the glyphs vertically.
			float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
			canvas.drawText(text, cx, baseline, mTextPaint);
			// Moves the ring's centre left of the text by half its width plus 16 dp; for example
			// 360 - 100/2 - 16*2 = 278 at density 2.
			cx = cx - mTextPaint.measureText(text) / 2f - 16 * mDensity;
		}
		// With empty or null text, cx stays at the band's centre, so the ring is drawn in the
		// middle.
		if (busy) {
			canvas.drawCircle(cx, cy, 7 * mDensity, mCirclePaint);
		}
	}
}
