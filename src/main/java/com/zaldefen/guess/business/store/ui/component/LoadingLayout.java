package com.zaldefen.guess.business.store.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaldefen.guess.R;

/**
 * The header (pull down to refresh) or footer (pull up to load more) of a pulled view: one line
 * of text that tells its state.
 */
public class LoadingLayout extends TextView implements ILoadingLayout {

	private final boolean mFooter;
	private final int mPadding;
	private final int mSize;
	private State mState;

	public LoadingLayout(Context context, boolean footer) {
		super(context);
		mFooter = footer;
		mPadding = (int) (15 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER);
		setTextColor(getResources().getColor(R.color.pull_text));
		setPadding(0, mPadding, 0, mPadding);
		setState(State.RESET);
		measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mSize = getMeasuredHeight();
	}

	@Override
	public void setState(State state) {
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			setText(mFooter ? R.string.pull_release_load : R.string.pull_release_refresh);
			break;
		case REFRESHING:
			setText(mFooter ? R.string.pull_loading : R.string.pull_refreshing);
			break;
		case NO_MORE_DATA:
			setText(R.string.pull_no_more);
			break;
		default:
			setText(mFooter ? R.string.pull_up_load : R.string.pull_down_refresh);
		}
	}

	@Override
	public State getState() {
		return mState;
	}

	/** Shows distance pixels of the layout (0 hides it) where it sits as a list's row. */
	@Override
	public void onPull(float distance) {
		setPadding(0, mPadding + Math.max(Math.round(distance), 0) - mSize, 0, mPadding);
	}

	/** The height of the whole layout. */
	@Override
	public int getContentSize() {
		return mSize;
	}
}
