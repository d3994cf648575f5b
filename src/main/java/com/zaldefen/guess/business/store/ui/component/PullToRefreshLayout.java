package com.zaldefen.guess.business.store.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Holds one Pullable child from its layout. Pulling the child down past the header's height and
 * releasing refreshes, pulling it up past the footer's height and releasing loads more; the
 * listener is told, and refreshFinish/loadmoreFinish put the child back.
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** The result of loadmoreFinish that tells there is nothing more to load. */
	private static final int NO_MORE_DATA = 5;

	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private View mContent;
	private OnRefreshListener mListener;
	private float mLastY;
	private float mPullDown;
	private float mPullUp;
	private boolean mPulling;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new LoadingLayout(context, false);
		mFooter = new LoadingLayout(context, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Ends a refresh: the header hides and a "no more data" footer may load again. */
	public void refreshFinish(int result) {
		mHeader.setState(ILoadingLayout.State.RESET);
		mFooter.setState(ILoadingLayout.State.RESET);
		mPullDown = 0;
		requestLayout();
	}

	/** Ends a load: 0 loaded, 5 no more data (later pulls up only show so), others failed. */
	public void loadmoreFinish(int result) {
		mFooter.setState(result == NO_MORE_DATA ? ILoadingLayout.State.NO_MORE_DATA : ILoadingLayout.State.RESET);
		mPullUp = 0;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean busy = mHeader.getState() == ILoadingLayout.State.REFRESHING
				|| mFooter.getState() == ILoadingLayout.State.REFRESHING;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = (ev.getY() - mLastY) / 2;
			mLastY = ev.getY();
			Pullable pullable = (Pullable) mContent;
			if (busy) {
				break;
			}
			if (mPullDown > 0 || (mPullUp == 0 && dy > 0 && pullable.canPullDown())) {
				mPullDown = Math.max(0, mPullDown + dy);
				mHeader.setState(mPullDown >= mHeader.getContentSize()
						? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
			} else if (mPullUp > 0 || (dy < 0 && pullable.canPullUp())) {
				mPullUp = Math.max(0, mPullUp - dy);
				if (mFooter.getState() != ILoadingLayout.State.NO_MORE_DATA) {
					mFooter.setState(mPullUp >= mFooter.getContentSize()
							? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
				}
			} else {
				break;
			}
			if (!mPulling) {
				// The child's own gesture (a click or a scroll) ends here.
				mPulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				break;
			}
			mPulling = false;
			if (mHeader.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				mHeader.setState(ILoadingLayout.State.REFRESHING);
				mPullDown = mHeader.getContentSize();
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (mFooter.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				mFooter.setState(ILoadingLayout.State.REFRESHING);
				mPullUp = mFooter.getContentSize();
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else {
				mHeader.setState(ILoadingLayout.State.RESET);
				if (mFooter.getState() == ILoadingLayout.State.PULL_TO_REFRESH) {
					mFooter.setState(ILoadingLayout.State.RESET);
				}
				mPullDown = 0;
				mPullUp = 0;
			}
			requestLayout();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mContent == null) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		int width = right - left;
		int offset = Math.round(mPullDown - mPullUp);
		int contentHeight = mContent.getMeasuredHeight();
		mHeader.layout(0, offset - mHeader.getMeasuredHeight(), width, offset);
		mContent.layout(0, offset, width, offset + contentHeight);
		mFooter.layout(0, offset + contentHeight, width, offset + contentHeight + mFooter.getMeasuredHeight());
	}

	/** True when the list shows its first row from the top: it can be pulled down. */
	public static boolean isAtTop(AbsListView list) {
		return list.getCount() == 0 || list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/** True when the list shows its last row to the bottom: it can be pulled up. */
	public static boolean isAtBottom(AbsListView list) {
		int count = list.getChildCount();
		return list.getCount() == 0 || count == 0
				|| (list.getLastVisiblePosition() == list.getCount() - 1
						&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
