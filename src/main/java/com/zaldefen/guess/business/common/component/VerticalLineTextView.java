/*
 * TextView that paints a full-height vertical line, in vertical_line_color, through its horizontal
 * centre and beneath its text. Every constructor calls init(), so the paint exists before the
 * first onDraw.
 */
package com.zaldefen.guess.business.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldefen.guess.R;

public class VerticalLineTextView extends TextView {

    private Paint linePaint;

    public VerticalLineTextView(Context context) {
        super(context);
        init();
    }

    public VerticalLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        Resources resources = getResources();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(resources.getColor(R.color.vertical_line_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is drawn before super.onDraw, so the text paints over it. The midpoint uses
        // integer division: a view 101 wide puts the line at x=50.
        canvas.drawLine(getMeasuredWidth()/2, 0, getMeasuredWidth()/2, getMeasuredHeight(), linePaint);
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
    }

	
}
