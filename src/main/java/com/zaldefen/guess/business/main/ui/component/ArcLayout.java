/*
 * Places its children evenly on a half circle that opens upward. onMeasure asks for a width of
 * twice the radius plus the largest item, and a height of the radius plus the item, with a radius
 * of 100 dp. onLayout centres each child on its point of the arc, and setExpanded shows or hides
 * all children together.
 */
package com.zaldefen.guess.business.main.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The items of an ArcMenu on the upper half circle around the point at its bottom centre. They
 * show while it is expanded.
 */
public class ArcLayout extends ViewGroup {

	private boolean mExpanded;

	public ArcLayout(Context context) {
		super(context);
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * This is package-private so that ArcMenu can toggle it.
	 */
	void setExpanded(boolean expanded) {
		mExpanded = expanded;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured UNSPECIFIED so that each item takes its natural size.
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int itemSize = itemSize();
		// At density 2 the radius is 200 px, so with 60 px items the layout asks for 460 by 260.
		int radius = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(2 * radius + itemSize, widthMeasureSpec),
				resolveSize(radius + itemSize, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int itemSize = itemSize();
		float centerX = (r - l) / 2f;
		float centerY = (b - t) - itemSize / 2f;
		// The centre sits half an item above the bottom edge. The radius is limited by the smaller
		// of half the width and that height, so no item is clipped.
		float radius = Math.min(centerX, centerY) - itemSize / 2f;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// From left (180 degrees) over the top to right (360 degrees), evenly.
			double angle = Math.toRadians(count == 1 ? 270 : 180 + 180.0 * i / (count - 1));
			int x = Math.round(centerX + (float) (radius * Math.cos(angle)));
			int y = Math.round(centerY + (float) (radius * Math.sin(angle)));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}

	private int itemSize() {
		int size = 0;
		for (int i = 0; i < getChildCount(); i++) {
			size = Math.max(size, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
		}
		return size;
	}
}
