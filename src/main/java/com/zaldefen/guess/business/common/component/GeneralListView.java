package com.zaldefen.guess.business.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh (onRefresh) and load-more at its end (toLastRefresh); the
 * caller ends either with onRefreshComplete. Its header row takes position 0 of item clicks.
 */
public class GeneralListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();

		void toLastRefresh();
	}

	private final PullListHelper mHelper;

	public GeneralListView(Context context, AttributeSet attrs) {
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
