/*
 * An EditText limited to six digits that draws its own look. onDraw strokes six equal boxes across
 * the view and fills one dot per entered digit, from left to right. super.onDraw is never called,
 * so the digits themselves never appear.
 */
package com.zaldefen.guess.business.user.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/** The six-digit pay password field: six boxes, a dot in each box filled. */
public class PayPasswordInputView extends EditText {

	private static final int LENGTH = 6;
	private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDot = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PayPasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setCursorVisible(false);
		setBackground(null);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(2);
		mBorder.setColor(Color.GRAY);
		mDot.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 1-pixel inset is half the 2-pixel stroke, so the outer edges stay inside the view; a
		// width of 302 gives cells of 50.
		float cell = (getWidth() - 2f) / LENGTH;
		float height = getHeight() - 2f;
		for (int i = 0; i < LENGTH; i++) {
			canvas.drawRect(1 + i * cell, 1, 1 + (i + 1) * cell, 1 + height, mBorder);
		}
		int filled = getText().length();
		for (int i = 0; i < filled; i++) {
			// The dot radius is an eighth of the smaller cell side: a height of 52 gives 50, so
			// the radius is 6.25.
			canvas.drawCircle(1 + (i + 0.5f) * cell, 1 + height / 2, Math.min(cell, height) / 8, mDot);
		}
	}
}
