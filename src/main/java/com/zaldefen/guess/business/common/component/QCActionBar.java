package com.zaldefen.guess.business.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;

/**
 * The title bar of every screen. It holds the children of layout_qc_action_bar: bar_left in
 * iconLinear, bar_right in operatorLinear, title (with group_name and edit) in
 * title_others_layout, and the two-tab switch title_square_layout; the screens look them up by id.
 */
public class QCActionBar extends RelativeLayout {

	private TextView mTitle;

	public QCActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_qc_action_bar, this, true);
		mTitle = (TextView) findViewById(R.id.title);
		if (getBackground() == null) {
			setBackgroundResource(R.color.qc_bar_bg);
		}
	}

	public QCActionBar(Context context) {
		this(context, null);
	}

	/** The system's status bar is shown above the bar, so no room is kept for it. */
	public void showSystemBar() {
		setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
	}

	public TextView setTitle(String title) {
		mTitle.setText(title);
		return mTitle;
	}

	public TextView setTitle(int resId) {
		mTitle.setText(resId);
		return mTitle;
	}
}
