package com.zaldefen.guess.business.common.component;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaldefen.guess.R;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images. The "choose_pic_size" extra counts the pictures the
 * guess already holds, so at most MAX_PICTURES less that many new ones are picked; the paths given
 * to setPrePictureList show picked. The result holds every picked path in "result_bitmap_list".
 */
public class SelfPhotoDirActivity extends BaseActivity {

	/** The most pictures a guess holds. */
	private static final int MAX_PICTURES = 9;
	private static final int COLUMNS = 3;
	private static List<String> sPrePictureList;

	private final List<String> mPaths = new ArrayList<String>();
	private final List<String> mPrePicked = new ArrayList<String>();
	private final ArrayList<String> mPicked = new ArrayList<String>();
	private int mNewLimit;
	private QCActionBar mActionBar;

	/** The paths the caller holds already; the next picker opened starts with them picked. */
	public static void setPrePictureList(List<String> list) {
		sPrePictureList = list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sPrePictureList != null) {
			mPrePicked.addAll(sPrePictureList);
			mPicked.addAll(sPrePictureList);
			sPrePictureList = null;
		}
		mNewLimit = MAX_PICTURES - getIntent().getIntExtra("choose_pic_size", 0);
		readImages();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mActionBar = new QCActionBar(this);
		root.addView(mActionBar);
		final int cellSize = UIUtil.getScreenWidth(this) / COLUMNS;
		final GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = convertView == null ? new ImageView(SelfPhotoDirActivity.this) : (ImageView) convertView;
				cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
				cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.setImageBitmap(decode(mPaths.get(position), cellSize));
				// A picked picture is tinted.
				cell.setColorFilter(mPicked.contains(mPaths.get(position)) ? 0x802B9BEA : 0);
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mPaths.get(position));
				((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		((ImageView) mActionBar.findViewById(R.id.bar_left)).setImageResource(R.drawable.ic_common_back);
		((ImageView) mActionBar.findViewById(R.id.bar_right)).setImageResource(R.drawable.ic_common_confirm);
		mActionBar.findViewById(R.id.iconLinear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mActionBar.findViewById(R.id.operatorLinear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result_bitmap_list", mPicked);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		showCount();
	}

	/** The file paths of the device's images, the newest first. */
	private void readImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			mPaths.add(cursor.getString(0));
		}
		cursor.close();
	}

	/** Picks or drops a picture; new picks stop at the limit, the given ones may come back. */
	private void toggle(String path) {
		if (mPicked.remove(path)) {
			showCount();
			return;
		}
		int picked = 0;
		for (String p : mPicked) {
			if (!mPrePicked.contains(p)) {
				picked++;
			}
		}
		if (mPrePicked.contains(path) || picked < mNewLimit) {
			mPicked.add(path);
			showCount();
		} else {
			Toast.makeText(this, getString(R.string.photo_dir_limit, Math.max(mNewLimit, 0)), Toast.LENGTH_SHORT).show();
		}
	}

	private void showCount() {
		mActionBar.setTitle(getString(R.string.photo_dir_title, mPicked.size()));
	}

	/** The picture at path, scaled down to about size pixels. */
	private static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(size, 1));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
