/*
 * Extends ListView with pull-to-refresh and load-more, keeping all state in its own fields. It
 * shows the header and footer by growing its top and bottom padding and painting into that gap in
 * dispatchDraw. Every state change goes through updateState, which recomputes the padding from
 * headerSpace and footerSpace. A pull past the threshold calls refresh and notifies the refresh
 * listener, which the caller ends with setRefreshSuccess or setRefreshFail. startLoadMore arms
 * load-more; it fires when the last row shows, setLoadMoreSuccess ends one round, and stopLoadMore
 * disarms it.
 */
package com.fenvivex.zdcar.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新, 滑到底部加载更多的 ListView.
 * 头部(SimpleHeader)和底部(SimpleFooter)不是子View, 由本列表在 dispatchDraw 里画在
 * 顶部/底部留出的 padding 里; 状态都记在列表自己身上.
 */
public class ZrcListView extends ListView {
	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private static final long MESSAGE_TIME = 1000; // 刷新结果文字显示的时间(毫秒)

	private SimpleHeader mHeader;
	private SimpleFooter mFooter;
	private OnStartListener mRefreshListener;
	private OnStartListener mLoadMoreListener;

	/**
	 * Padding taken from layout at construction; updateState adds the extra space on top of these,
	 * because getPaddingTop() no longer gives the base once header space is added.
	 */
	private final int mBasePaddingTop;
	private final int mBasePaddingBottom;
	private final int mTouchSlop;
	/**
	 * Added to the top padding at all times, whether or not a header is showing.
	 */
	private int mFirstTopOffset;

	private boolean mRefreshing; // 头部: 正在刷新
	private String mMessage; // 头部: 刷新结果文字, null 时不显示
	private boolean mLoadMoreEnabled; // startLoadMore 之后为 true
	private boolean mLoadingMore; // 底部: 正在加载更多

	// 下拉手势
	private boolean mInDispatch;
	private boolean mPullArmed; // 按下时在列表顶部
	private boolean mPulling;
	private float mDownY;
	/**
	 * Header space in pixels during a pull: half the finger's travel, held between 0 and twice the
	 * header height.
	 */
	private int mPullOffset;

	/**
	 * Posted by endRefresh; clearing the message lets headerSpace drop to 0 and updateState
	 * collapse the header.
	 */
	private final Runnable mHideMessage = new Runnable() {
		@Override
		public void run() {
			mMessage = null;
			updateState();
		}
	};

	/**
	 * Re-checks every condition when it runs, because state can change between posting and
	 * running. It sets mLoadingMore before calling the listener so that scrolling inside the
	 * listener cannot start a second round.
	 */
	private final Runnable mCheckLoadMore = new Runnable() {
		@Override
		public void run() {
			if (mLoadMoreEnabled && !mLoadingMore && !mRefreshing && mLoadMoreListener != null
					&& isLastRowVisible()) {
				mLoadingMore = true;
				updateState();
				mLoadMoreListener.onStart();
			}
		}
	};

	public ZrcListView(Context context) {
		this(context, null);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBasePaddingTop = getPaddingTop();
		mBasePaddingBottom = getPaddingBottom();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Installed through super. A later setOnScrollListener on this list replaces it, and after
		// that only startLoadMore schedules the check.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// For example 20 rows with the first visible at 15 and 5 visible gives 20 >= 20,
				// so a check is posted. onScroll fires often, but scheduleLoadMoreCheck keeps at
				// most one check pending.
				if (mLoadMoreEnabled && !mLoadingMore && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					scheduleLoadMoreCheck();
				}
			}
		});
	}

	/** 第一项距离列表顶部的距离(像素) */
	public void setFirstTopOffset(int offset) {
		mFirstTopOffset = offset;
		updateState();
	}

	public void setHeadable(SimpleHeader header) {
		mHeader = header;
		updateState();
	}

	public void setFootable(SimpleFooter footer) {
		mFooter = footer;
		updateState();
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * Wraps the listener so it receives this ZrcListView instead of a plain AdapterView; null
	 * clears the listener.
	 */
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	/** 显示头部的刷新状态并通知刷新监听器 */
	public void refresh() {
		// Also works without a header; the listener runs synchronously after updateState has
		// already opened the band.
		mRefreshing = true;
		mMessage = null;
		// Cancels a hide still pending from the previous round's message.
		removeCallbacks(mHideMessage);
		updateState();
		if (mRefreshListener != null) {
			mRefreshListener.onStart();
		}
	}

	/**
	 * Shares endRefresh with setRefreshFail: a null message collapses the header at once, and any
	 * other message shows for MESSAGE_TIME.
	 */
	public void setRefreshSuccess(String message) {
		endRefresh(message);
	}

	public void setRefreshFail(String message) {
		endRefresh(message);
	}

	private void endRefresh(String message) {
		mRefreshing = false;
		mMessage = message;
		removeCallbacks(mHideMessage);
		updateState();
		if (message != null) {
			postDelayed(mHideMessage, MESSAGE_TIME);
		}
	}

	/** 开启加载更多: 以后滑到最后一行就显示底部并通知加载更多监听器 */
	public void startLoadMore() {
		mLoadMoreEnabled = true;
		scheduleLoadMoreCheck();
	}

	/**
	 * Load-more stays enabled, so the next scroll to the last row starts another round.
	 */
	public void setLoadMoreSuccess() {
		mLoadingMore = false;
		updateState();
	}

	/** 结束加载更多, 并关闭加载更多直到再次 startLoadMore */
	public void stopLoadMore() {
		mLoadingMore = false;
		mLoadMoreEnabled = false;
		// Drops a check that is already queued so it cannot fire after the disable.
		removeCallbacks(mCheckLoadMore);
		updateState();
	}

	// 监听器在消息队列里调用, 这时调用者(例如 onPostExecute)已经结束
	private void scheduleLoadMoreCheck() {
		removeCallbacks(mCheckLoadMore);
		post(mCheckLoadMore);
	}

	/**
	 * With 10 rows the last row is visible when getLastVisiblePosition() is 9 or more; an empty or
	 * missing adapter gives false.
	 */
	private boolean isLastRowVisible() {
		ListAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		return count > 0 && getLastVisiblePosition() >= count - 1;
	}

	/**
	 * A list without children counts as at the top, so an empty list can still be pulled. The
	 * child's top is compared against the current padding, which grows with the header.
	 */
	private boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	/**
	 * A refresh or a result message takes the full header height; otherwise the band follows the
	 * finger only during an active pull.
	 */
	private int headerSpace() {
		if (mHeader == null) {
			return 0;
		}
		if (mRefreshing || mMessage != null) {
			return mHeader.getHeight();
		}
		return mPulling ? mPullOffset : 0;
	}

	private int footerSpace() {
		return mFooter != null && mLoadingMore ? mFooter.getHeight() : 0;
	}

	// 按当前状态调整 padding 并重画
	private void updateState() {
		// For example base 0, header 80 and first offset 10 give a top padding of 90.
		int top = mBasePaddingTop + headerSpace() + mFirstTopOffset;
		int bottom = mBasePaddingBottom + footerSpace();
		if (top != getPaddingTop() || bottom != getPaddingBottom()) {
			setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the header and footer paint into the padding gap next to
		// them.
		super.dispatchDraw(canvas);
		int space = headerSpace();
		if (space > 0) {
			String text;
			if (mRefreshing) {
				text = "正在刷新...";
			} else if (mMessage != null) {
				text = mMessage;
			} else {
				text = isPullReady() ? "松开刷新" : "下拉刷新";
			}
			// The header band starts at the base padding, so mFirstTopOffset lies between the band
			// and the first row.
			int top = mBasePaddingTop;
			mHeader.draw(canvas, 0, top, getWidth(), top + space, text, mRefreshing);
		}
		int fspace = footerSpace();
		if (fspace > 0) {
			// The footer band sits just above the base bottom padding, inside the space
			// footerSpace added.
			int bottom = getHeight() - mBasePaddingBottom;
			mFooter.draw(canvas, 0, bottom - fspace, getWidth(), bottom);
		}
	}

	// 下拉手势: 在 dispatchTouchEvent 里跟踪(子View拿到的事件也能看到), 直接调用 onTouchEvent 时也跟踪
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mInDispatch = true;
		try {
			// Tracks before super, so the pull state also updates when a child row consumes the
			// event.
			trackPull(ev);
			return super.dispatchTouchEvent(ev);
		} finally {
			mInDispatch = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers onTouchEvent being called directly, outside dispatch.
		if (!mInDispatch) {
			trackPull(ev);
		}
		return super.onTouchEvent(ev);
	}

	private boolean isPullReady() {
		// With an 80-pixel header the threshold is 60 pixels of offset, which is 120 pixels of
		// finger travel, since the offset is half the drag.
		return mHeader != null && mPullOffset >= mHeader.getHeight() * 3 / 4;
	}

	private void trackPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Arms only when the gesture starts with the list at the top. A gesture that begins
			// mid-list never pulls, even if the list reaches the top during it.
			mPullArmed = mHeader != null && !mRefreshing && isAtTop();
			mPulling = false;
			mPullOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			updatePull(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			updatePull(ev.getY());
			// Read before endPull sets the offset back to 0.
			boolean ready = mPulling && isPullReady();
			endPull();
			if (ready) {
				// Runs after endPull, so the header switches from the finger-sized band to the
				// full refreshing band.
				refresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never starts a refresh.
			endPull();
			break;
		default:
			break;
		}
	}

	private void updatePull(float y) {
		if (!mPullArmed) {
			return;
		}
		float dy = y - mDownY;
		// Pulling starts only after a downward move beyond the touch slop. Once started it stays
		// on, and moving back up clamps the offset at 0.
		if (!mPulling && dy > mTouchSlop) {
			mPulling = true;
		}
		if (mPulling) {
			// 拉动距离的一半, 最多两个头部高
			mPullOffset = Math.max(0, Math.min((int) (dy / 2), mHeader.getHeight() * 2));
			updateState();
		}
	}

	private void endPull() {
		mPullArmed = false;
		if (mPulling) {
			mPulling = false;
			mPullOffset = 0;
			updateState();
		}
	}
}
