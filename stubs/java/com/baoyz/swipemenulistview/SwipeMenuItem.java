// Stand-in for the swipemenulistview library's SwipeMenuItem: one button of a swipe menu. Width and
// height are pixels (no height: the row's), title size is sp; the extra background fills the row
// around a button lower than the row.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private final Context context;
	Drawable background;
	Drawable extraBackground;
	String title;
	int titleSize;
	int titleColor;
	int width;
	int height;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(int resId) {
		background = context.getDrawable(resId);
	}

	public void setBackground(Drawable drawable) {
		background = drawable;
	}

	public void setExtraBackground(int resId) {
		extraBackground = context.getDrawable(resId);
	}

	public void setTitle(int resId) {
		title = context.getString(resId);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleSize(int sp) {
		titleSize = sp;
	}

	public void setTitleColor(int color) {
		titleColor = color;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
