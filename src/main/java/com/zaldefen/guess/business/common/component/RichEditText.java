package com.zaldefen.guess.business.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The text field of a guess's question and of its answers. */
public class RichEditText extends EditText {

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
