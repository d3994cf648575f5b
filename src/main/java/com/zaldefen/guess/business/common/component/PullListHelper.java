package com.zaldefen.guess.business.common.component;

import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaldefen.guess.business.store.ui.component.ILoadingLayout.State;
import com.zaldefen.guess.business.store.ui.component.LoadingLayout;
import com.zaldefen.guess.business.store.ui.component.PullToRefreshLayout;

import java.util.function.Predicate;

/**
 * The pull-down refresh and load-more of GeneralListView and GeneralSwipeListView: a header row
 * shown while the list is pulled down from its top (released past its height it refreshes), and
 * a footer row shown while the next page loads, once a gesture upward ends at the last row.
 */
class PullListHelper implements AbsListView.OnScrollListener {

	private final ListView mList;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	GeneralListView.OnRefreshListener mListener;
	/** Where the pull began, or -1 while the list is not pulled. */
	private float mPullStartY = -1;
	private float mDownY;
	private boolean mUpward;

	PullListHelper(ListView list) {
		mList = list;
		mHeader = new LoadingLayout(list.getContext(), false);
		mFooter = new LoadingLayout(list.getContext(), true);
		mHeader.onPull(0);
		mFooter.onPull(0);
		list.addHeaderView(mHeader, null, false);
		list.addFooterView(mFooter, null, false);
		list.setOnScrollListener(this);
	}

	/**
	 * Takes the event into a pull, or hands it on to the list's own handling (listTouch, the
	 * list's super.onTouchEvent). An event that belongs to a pull ends the list's own gesture with
	 * a cancel.
	 */
	boolean onTouchEvent(MotionEvent ev, Predicate<MotionEvent> listTouch) {
		if (!pull(ev)) {
			return listTouch.test(ev);
		}
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		listTouch.test(cancel);
		cancel.recycle();
		return true;
	}

	/** Returns true when the event belongs to a pull. */
	private boolean pull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullStartY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mHeader.getState() == State.REFRESHING) {
				break;
			}
			if (mPullStartY < 0 && ev.getY() > mDownY && PullToRefreshLayout.isAtTop(mList)) {
				mPullStartY = ev.getY();
			}
			if (mPullStartY >= 0) {
				float distance = (ev.getY() - mPullStartY) / 2;
				mHeader.onPull(distance);
				mHeader.setState(distance >= mHeader.getContentSize() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mUpward = ev.getY() < mDownY;
			if (mPullStartY >= 0) {
				mPullStartY = -1;
				if (mHeader.getState() == State.RELEASE_TO_REFRESH) {
					mHeader.setState(State.REFRESHING);
					mHeader.onPull(mHeader.getContentSize());
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mHeader.setState(State.RESET);
					mHeader.onPull(0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Hides the header and the footer after a refresh or a load. */
	void complete() {
		mHeader.setState(State.RESET);
		mHeader.onPull(0);
		mFooter.setState(State.RESET);
		mFooter.onPull(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last data row sits just above the footer; the count holds the header and the footer.
		if (scrollState == SCROLL_STATE_IDLE && mUpward && mListener != null && view.getCount() > 2
				&& mFooter.getState() != State.REFRESHING
				&& view.getLastVisiblePosition() >= view.getCount() - 2) {
			mFooter.setState(State.REFRESHING);
			mFooter.onPull(mFooter.getContentSize());
			mListener.toLastRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
