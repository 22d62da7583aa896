/*
 * A cancel/OK dialog with hour and minute pickers, read and written as HH:mm text. The pickers are
 * seeded from the fields in onCreate, so setValue affects the display only before the dialog is
 * first created. The picker listeners store values without further checks and rely on the ranges
 * set on the pickers.
 */
package com.zallavik.pinche.components.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zallavik.pinche.R;
import com.zallavik.pinche.components.NumberPicker;

public class TimeDialog extends WithCancelOkDialog {
	private int hour = 0;
	private int minute = 0;

	public TimeDialog(Activity activity, int theme) {
		super(activity, theme);
		this.dialog = this;
	}

	public TimeDialog(Activity activity) {
		this(activity, R.style.CarboxTheme_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.time_select);
		super.onCreate(savedInstanceState);

		NumberPicker npHour = (NumberPicker) this.findViewById(R.id.hour);
		npHour.setMaxValue(23);
		npHour.setMinValue(0);
		npHour.setValue(this.hour);
		npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// No range check here; the picker is limited to 0 to 23 above.
				hour = newVal;
			}
		});

		NumberPicker npMinute = (NumberPicker) this.findViewById(R.id.minute);
		npMinute.setMaxValue(59);
		npMinute.setMinValue(0);
		npMinute.setValue(this.minute);
		npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				minute = newVal;
			}
		});
	}

	@Override
	public String getValue() {
		// Zero-pads both parts, so hour 9 and minute 5 give 09:05.
		StringBuffer sb = new StringBuffer();
		if (this.hour < 10)
			sb.append(0);
		sb.append(this.hour).append(":");
		if (this.minute < 10)
			sb.append(0);
		sb.append(this.minute);
		return sb.toString();
	}

	@Override
	public void setValue(String fmtval) {
		// Needs a colon after the first character and exactly two colon-separated parts.
		if (fmtval != null && fmtval.indexOf(":") > 0) {
			String[] temp = fmtval.split(":");
			if (temp.length == 2) {
				try {
					int hour = Integer.parseInt(temp[0]);
					// Out-of-range parts are ignored and leave the previous value; a non-numeric
					// part is caught and logged below, after any hour already taken.
					if (hour <= 23 && hour >= 0) {
						this.hour = hour;
					}
					int minute = Integer.parseInt(temp[1]);
					if (minute <= 59 && minute >= 0) {
						this.minute = minute;
					}
				} catch (Exception e) {
					Log.e("TimeDialog", null, e);
				}
			}
		}
	}
}
