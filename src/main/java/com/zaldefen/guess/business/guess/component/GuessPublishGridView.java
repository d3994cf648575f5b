package com.zaldefen.guess.business.guess.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The picture grid of a guess being published: as tall as all its rows, inside a scrolled screen. */
public class GuessPublishGridView extends GridView {

	public GuessPublishGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
