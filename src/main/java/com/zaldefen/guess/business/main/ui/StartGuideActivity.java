/*
 * First-run guide that pages through three full-screen images, with the enter button shown only on
 * the last page. Tapping the button disables it, records that the guide was seen, and tries a
 * cached login. Success opens MainActivity at once; failure posts the login screen 2 seconds later
 * on the handler. onDestroy drops any post still pending.
 */
package com.zaldefen.guess.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.ui.UserLoginActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.event.StatusEventArgs;
import com.zaldefen.guess.framework.ui.base.BaseActivity;

/**
 * First-run guide that SplashActivity opens. The button on the last page writes first_pref/isFirstIn
 * false and goes on as SplashActivity's goWelcome does: MainActivity after a cached login, else the
 * login screen after 2 seconds.
 */
public class StartGuideActivity extends BaseActivity {
	/**
	 * The page count comes from this array, so adding a drawable adds a page and moves the button
	 * to the new last page.
	 */
	private static final int[] PAGES = { R.drawable.img_user_welcome_1, R.drawable.img_user_welcome_2,
			R.drawable.img_user_welcome_3 };
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_guide);
		final Button enter = (Button) findViewById(R.id.start_guide_enter);
		ViewPager pager = (ViewPager) findViewById(R.id.start_guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(StartGuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				// The page must be added to the container and returned as the same object, because
				// isViewFromObject compares the two by identity.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages, only position 2 shows the button; every other page hides it.
				enter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled so that repeated taps cannot start several logins.
				enter.setEnabled(false);
				// The flag is written before the login is tried, so the guide will not show again
				// even if the login fails.
				getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).apply();
				goToMain();
			}
		});
	}

	private void goToMain() {
		UserLogic userLogic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		userLogic.loginWithCache(createUIEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				// finish removes the guide, so Back from the next screen does not return to it.
				if (((StatusEventArgs) args).getErrCode() == OperErrorCode.Success) {
					startActivity(new Intent(getActivity(), MainActivity.class));
					finish();
					return;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(getActivity(), UserLoginActivity.class));
						finish();
					}
				}, 2000);
			}
		}));
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, so a destroyed guide never opens the login
		// screen later.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
