// Stand-in for the pickerview library's TimePopupWindow: a popup, built in code, with a date picker,
// a 24-hour time picker and a confirm button that hands the chosen time to the listener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {
	/** What the popup picks: ALL is date and time. */
	public enum Type {
		ALL
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private OnTimeSelectListener listener;

	/**
	 * The type is not read: this stub always shows a platform date picker and a 24-hour time
	 * picker with only a confirm button, where the library builds scrolling wheels that follow the
	 * type and also has a cancel button.
	 */
	public TimePopupWindow(Context context, Type type) {
		super(context);
		// The Holo theme gives the compact spinner pickers.
		Context holo = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
		LinearLayout root = new LinearLayout(holo);
		root.setOrientation(LinearLayout.VERTICAL);
		Button confirm = new Button(holo);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(),
						timePicker.getMinute(), 0);
				c.set(Calendar.MILLISECOND, 0);
				dismiss();
				if (listener != null) {
					listener.onTimeSelect(c.getTime());
				}
			}
		});
		datePicker = new DatePicker(holo);
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(holo);
		timePicker.setIs24HourView(true);
		root.addView(confirm);
		root.addView(datePicker);
		root.addView(timePicker);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		setTime(date);
		showAtLocation(parent, gravity, x, y);
	}
}
