package com.zaldefen.guess.business.main.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;

/**
 * The publish menu: a round button at the bottom centre that opens and closes its items on an
 * arc above it (an ArcLayout), with the background view given to setMenuBgLayout shown meanwhile.
 * A tap on an item closes the menu and runs the item's listener.
 */
public class ArcMenu extends FrameLayout {

	private final ArcLayout mArcLayout;
	private View mMenuBg;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mArcLayout = new ArcLayout(context);
		addView(mArcLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int size = (int) (56 * getResources().getDisplayMetrics().density);
		TextView control = new TextView(context);
		control.setText(R.string.arc_menu_publish);
		control.setTextColor(Color.WHITE);
		control.setGravity(Gravity.CENTER);
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(getResources().getColor(R.color.qc_bar_bg));
		control.setBackground(circle);
		control.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchOpenOrClose();
			}
		});
		addView(control, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** The view shown behind the menu while it is open. */
	public void setMenuBgLayout(View menuBg) {
		mMenuBg = menuBg;
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setVisibility(mArcLayout.isExpanded() ? View.VISIBLE : View.INVISIBLE);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchOpenOrClose();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		mArcLayout.addView(item);
	}

	public ArcLayout getmArcLayout() {
		return mArcLayout;
	}

	public void switchOpenOrClose() {
		boolean open = !mArcLayout.isExpanded();
		mArcLayout.setExpanded(open);
		if (mMenuBg != null) {
			mMenuBg.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
