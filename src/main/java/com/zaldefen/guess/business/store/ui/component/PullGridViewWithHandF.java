package com.zaldefen.guess.business.store.ui.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its cells, each one across the whole width, for a
 * PullToRefreshLayout. Headers are added before setAdapter; the grid needs a fixed numColumns.
 * Item clicks report the position in the adapter given to setAdapter.
 */
public class PullGridViewWithHandF extends GridView implements Pullable {

	private final List<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
	/** Set by the super constructor through setNumColumns, so it has no initializer. */
	private int mColumns;

	public PullGridViewWithHandF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		mColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	public void addHeaderView(View view) {
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = PullGridViewWithHandF.this.getMeasuredWidth()
						- PullGridViewWithHandF.this.getPaddingLeft() - PullGridViewWithHandF.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		row.addView(view);
		mHeaders.add(row);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(mHeaders.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	/** The cells the headers take: one row of cells each. */
	private int headerCells() {
		return mHeaders.size() * Math.max(mColumns, 1);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		return position >= headerCells() && super.performItemClick(view, position - headerCells(), id);
	}

	@Override
	public boolean canPullDown() {
		return PullToRefreshLayout.isAtTop(this);
	}

	@Override
	public boolean canPullUp() {
		return PullToRefreshLayout.isAtBottom(this);
	}

	/** Puts the header rows before the cells: a row's first cell holds the header, the others are empty. */
	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			return headerCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return mAdapter.getView(position - headerCells(), convertView, parent);
			}
			final FrameLayout row = mHeaders.get(position / Math.max(mColumns, 1));
			if (position % Math.max(mColumns, 1) == 0) {
				return row;
			}
			View empty = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
				}
			};
			empty.setVisibility(View.INVISIBLE);
			return empty;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
