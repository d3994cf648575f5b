/*
 * Builds a black ViewPager in code rather than from a layout, backed by an inline adapter that
 * creates an ImageView for each page on demand and removes it when the pager drops the page; the
 * start page is set after the adapter, since the pager needs the page count.
 */
package com.zaldefen.guess.business.common.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.util.ImageManager;

import java.util.List;

/**
 * Shows the pictures of the "photos" extra (a List of URLs), one a page, from the page of the
 * "index" extra. A tap on a picture closes the screen.
 */
public class PictureViewPagerActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null, which getCount turns into zero pages.
		final List<String> photos = (List<String>) getIntent().getSerializableExtra("photos");
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos == null ? 0 : photos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, so the view-to-object check is
				// an identity comparison.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PictureViewPagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageManager.displayImageDefault(photos.get(position), image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view here pairs with addView in instantiateItem, so pages the pager
				// drops do not pile up in the container.
				container.removeView((View) object);
			}
		});
		// ViewPager clamps an index past the last page; the default 0 opens the first picture.
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
		setContentView(pager);
	}
}
