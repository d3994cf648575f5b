/*
 * Builds the whole confirm dialog in code, inside the constructor. It has a rounded white panel
 * holding a title (hidden until withTitle gets non-null text), a message and a right-aligned row
 * of two buttons. The with and set calls only change these views and fields, so they can come in
 * any order before show. show displays the dialog, then runs the chosen effect over the panel;
 * with no withEffect call nothing animates.
 */
package com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;

/**
 * A confirm dialog: an optional title, a message and two buttons (确定 and 取消 unless other texts
 * are given), shown with an effect. The with and set calls return the builder; a button does only
 * what its click listener does.
 */
public class NiftyDialogBuilder extends Dialog {

	private final LinearLayout mContent;
	private final TextView mTitle;
	private final TextView mMessage;
	private final Button mButton1;
	private final Button mButton2;
	private Effectstype mEffect;
	private long mDuration;

	private NiftyDialogBuilder(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizes are given in dp: 16 dp of padding at density 2 becomes 32 pixels.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(6 * density);
		mContent.setBackground(background);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setVisibility(View.GONE);
		mContent.addView(mTitle);
		mMessage = new TextView(context);
		mMessage.setTextSize(16);
		mMessage.setTextColor(Color.DKGRAY);
		mMessage.setPadding(0, padding, 0, padding);
		mContent.addView(mMessage);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		mButton1 = new Button(context);
		mButton1.setText(R.string.nifty_sure);
		mButton2 = new Button(context);
		mButton2.setText(R.string.nifty_cancel);
		// Button 2 is added first, so it sits to the left of button 1.
		buttons.addView(mButton2);
		buttons.addView(mButton1);
		mContent.addView(buttons);
		setContentView(mContent);
		// A transparent window background lets the panel's rounded corners show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		// Each call builds a new dialog; nothing is shared between calls.
		return new NiftyDialogBuilder(context);
	}

	/** A null title shows none. */
	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withMessage(int resId) {
		mMessage.setText(resId);
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	/** How long the effect runs, in milliseconds. */
	public NiftyDialogBuilder withDuration(int duration) {
		mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype effect) {
		mEffect = effect;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		mButton1.setText(text);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		mButton2.setText(text);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener listener) {
		mButton1.setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener listener) {
		mButton2.setOnClickListener(listener);
		return this;
	}

	@Override
	public void show() {
		// The effect starts only after the dialog is on screen. mDuration stays 0 until
		// withDuration is called, and then the fade finishes at once.
		super.show();
		if (mEffect != null) {
			mEffect.start(mContent, mDuration);
		}
	}
}
