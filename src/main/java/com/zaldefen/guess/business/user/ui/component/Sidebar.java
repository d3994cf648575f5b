/*
 * Draws 28 index entries from top to bottom and turns touches into list scrolls. onTouchEvent maps
 * the finger's height to one entry, and scrollTo looks that entry up among the sections of the
 * list passed to setListView. Until that call, or while the list has no adapter, touches do
 * nothing.
 */
package com.zaldefen.guess.business.user.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * The letter index beside a contact list. Touching a letter scrolls the list to the first row of
 * the adapter's section (SectionIndexer) of that name; 搜 scrolls to the top.
 */
public class Sidebar extends View {

	private static final String[] LETTERS = { "搜", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each entry gets an equal share of the height. With a height of 560, rows are 20, the
		// text size is 16, and A's baseline is at 36.
		float row = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(row * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, row * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// With a height of 560 and a touch at y 45: 45 / 560 * 28 = 2.25, so index 2, which is
			// B. The clamp keeps touches above or below the view on the first or last entry.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			scrollTo(LETTERS[Math.max(0, Math.min(index, LETTERS.length - 1))]);
		}
		// Always consumed so that MOVE events keep arriving while the finger slides.
		return true;
	}

	private void scrollTo(String letter) {
		if (mListView == null || mListView.getAdapter() == null) {
			return;
		}
		if (LETTERS[0].equals(letter)) {
			mListView.setSelection(0);
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		// A list with headers or footers wraps its adapter, so the SectionIndexer may sit under
		// one or more wrappers.
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		// A letter with no matching section leaves the list where it is.
		for (int i = 0; i < sections.length; i++) {
			if (letter.equals(sections[i])) {
				// getPositionForSection counts rows of the unwrapped adapter; adding the header
				// count turns that into a ListView position.
				mListView.setSelection(indexer.getPositionForSection(i) + mListView.getHeaderViewsCount());
				return;
			}
		}
	}
}
