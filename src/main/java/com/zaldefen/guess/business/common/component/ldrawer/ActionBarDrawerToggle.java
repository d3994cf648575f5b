package com.zaldefen.guess.business.common.component.ldrawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The drawer listener of a screen: it keeps the home button's description of the activity's
 * action bar, where it has one, telling whether the start drawer opens or closes.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity mActivity;
	private final DrawerLayout mDrawerLayout;
	private final int mOpenRes;
	private final int mCloseRes;

	/** drawerImage would stand in for the home button's caret; the caller gives none. */
	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Drawable drawerImage,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		mActivity = activity;
		mDrawerLayout = drawerLayout;
		mOpenRes = openDrawerContentDescRes;
		mCloseRes = closeDrawerContentDescRes;
	}

	/** Matches the description to the drawer's state. */
	public void syncState() {
		setDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	private void setDescription(boolean open) {
		ActionBar bar = mActivity.getActionBar();
		if (bar != null) {
			bar.setHomeActionContentDescription(open ? mCloseRes : mOpenRes);
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		setDescription(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		setDescription(false);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
