package com.zaldefen.guess.business.common.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small badge at the top right corner of a target view. setTargetView puts the target and the
 * badge in one FrameLayout, in the target's place; with hide-on-null an empty text hides it.
 */
public class BadgeView extends TextView {

	private boolean mHideOnNull = true;

	public BadgeView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setText(getText());
	}

	public void setHideOnNull(boolean hideOnNull) {
		mHideOnNull = hideOnNull;
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		setVisibility(mHideOnNull && TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			return;
		}
		if (parent instanceof FrameLayout && parent.getTag() == BadgeView.class) {
			parent.addView(this);
			return;
		}
		// The target's place goes to a frame holding the target and its badges.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(getContext());
		frame.setTag(BadgeView.class);
		parent.addView(frame, index, params);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this);
	}
}
