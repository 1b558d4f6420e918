/*
 * Shows a horizontally paged carousel with one ImageView per image address. setImageUris rebuilds
 * every page, starts each picture loading through ImageLoader, and gives the pager a fresh
 * adapter. A tap on a page reports that page's index to the registered listener.
 */
package com.fenvivex.zdcar.flashview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvivex.zdcar.tools.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播: 一个 ViewPager(第一个子View), 每张图片一页, 点击页面通知监听器.
 */
public class FlashView extends FrameLayout {
	/**
	 * The pager is added as child 0 in the constructor, and Start finds it again with
	 * getChildAt(0), so it must stay the first child.
	 */
	private final ViewPager mPager;
	private final ImageLoader mImageLoader;
	private final List<ImageView> mPages = new ArrayList<ImageView>();
	private FlashViewListener mListener;
	private int mEffect;

	public FlashView(Context context) {
		this(context, null);
	}

	public FlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageLoader = new ImageLoader(context);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 每个地址一页, 图片由 ImageLoader 加载 */
	public void setImageUris(List<String> uris) {
		// Earlier pages are dropped here, while the old adapter keeps its own copy until it is
		// replaced below.
		mPages.clear();
		if (uris != null) {
			for (int i = 0; i < uris.size(); i++) {
				// Each listener captures its own index, so a tap on the third page always reports
				// 2.
				final int position = i;
				ImageView page = new ImageView(getContext());
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				page.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onClick(position);
						}
					}
				});
				mImageLoader.DisplayImage(uris.get(i), page);
				mPages.add(page);
			}
		}
		// 页数不多, 全部留在 ViewPager 里
		mPager.setOffscreenPageLimit(Math.max(1, mPages.size() - 1));
		// The adapter gets a copy, so a later clear() of mPages cannot change the count the pager
		// was already given.
		mPager.setAdapter(new PagesAdapter(new ArrayList<ImageView>(mPages)));
	}

	/** 切换效果, 只记下这个值 */
	public void setEffect(int effect) {
		mEffect = effect;
	}

	public void setOnPageClickListener(FlashViewListener listener) {
		mListener = listener;
	}

	private static class PagesAdapter extends PagerAdapter {
		private final List<ImageView> mViews;

		PagesAdapter(List<ImageView> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mViews.get(position);
			// All pages stay attached because of the offscreen limit, so a view may still be in
			// the container, and adding a view that already has a parent throws
			// IllegalStateException.
			if (v.getParent() == null) {
				container.addView(v);
			}
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object here is the page view that instantiateItem returned, which
			// isViewFromObject matches by identity.
			container.removeView((View) object);
		}
	}
}
