package com.zaldefen.guess.business.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * A SwipeMenuListView with the pull-down refresh and load-more of GeneralListView. Its header row
 * takes position 0 of item clicks; menu clicks report adapter positions.
 */
public class GeneralSwipeListView extends SwipeMenuListView {

	public interface OnRefreshListener extends GeneralListView.OnRefreshListener {
	}

	private final PullListHelper mHelper;

	public GeneralSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHelper = new PullListHelper(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mHelper.mListener = listener;
	}

	public void onRefreshComplete() {
		mHelper.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mHelper.onTouchEvent(ev, super::onTouchEvent);
	}
}
