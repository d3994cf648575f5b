/*
 * Clips the ImageView's drawing to a rounded rectangle that covers the whole view, then draws as
 * usual.
 */
package com.zaldefen.guess.business.store.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture is drawn with rounded corners. */
public class RoundCornerImageView extends ImageView {

	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final Path mClip = new Path();
	private final RectF mBounds = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 5 dp in pixels: at density 2 the corners get a 10 px radius.
		float radius = 5 * getResources().getDisplayMetrics().density;
		mBounds.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
		// save and restore keep the clip from reaching later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
