package com.zaldefen.guess.business.square.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zaldefen.guess.business.store.ui.component.PullToRefreshLayout;
import com.zaldefen.guess.business.store.ui.component.Pullable;

/** The list of a PullToRefreshLayout; header rows given by setExtraHeader do not count as data. */
public class PullExtendableListView extends ListView implements Pullable {

	private int mExtraHeader;

	public PullExtendableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The number of header rows above the data rows. */
	public void setExtraHeader(int extraHeader) {
		mExtraHeader = extraHeader;
	}

	@Override
	public boolean canPullDown() {
		return PullToRefreshLayout.isAtTop(this);
	}

	/** Loading more needs data rows to page from. */
	@Override
	public boolean canPullUp() {
		return getCount() > mExtraHeader && PullToRefreshLayout.isAtBottom(this);
	}
}
