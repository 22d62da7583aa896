/*
 * A cancel/OK dialog with five number pickers for year, month, day, hour and minute, read and
 * written as text in the form year-MM-dd HH:mm. The pickers are seeded from the fields when the
 * dialog is created, so setValue must run before the dialog is first created for its value to
 * appear. Each picker's listener writes back into the fields, and changes to year or month
 * recompute the day picker's maximum for that month.
 */
package com.zallavik.pinche.components.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zallavik.pinche.PincheConstant;
import com.zallavik.pinche.R;
import com.zallavik.pinche.components.NumberPicker;

public class DatetimeDialog extends WithCancelOkDialog {
	private int year = 1981;
	private int month = 1;
	private int day = 1;
	private int hour = 0;
	private int minute = 0;

	/**
	 * Kept as a field so the year and month listeners can reach it and change its maximum.
	 */
	private NumberPicker npDay;

	public DatetimeDialog(Activity activity, int theme) {
		super(activity, theme);
		dialog = this;
	}

	public DatetimeDialog(Activity activity) {
		this(activity, R.style.CarboxTheme_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.datetime_select);
		super.onCreate(savedInstanceState);

		NumberPicker npYear = (NumberPicker) this.findViewById(R.id.year);
		npYear.setMaxValue(PincheConstant.MAX_YEAR);
		npYear.setMinValue(PincheConstant.MIN_YEAR);
		npYear.setValue(year);
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Only a four-digit year is stored and used to recompute the day range.
				if (String.valueOf(newVal).trim().length() == 4) {
					year = newVal;
					npDay.setMaxValue(getMaxDay());
				}
			}
		});

		NumberPicker npMonth = (NumberPicker) this.findViewById(R.id.month);
		npMonth.setMaxValue(12);
		npMonth.setMinValue(1);
		npMonth.setValue(month);
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				if (newVal > 0 && newVal < 13) {
					month = newVal;
					npDay.setMaxValue(getMaxDay());
				}
			}
		});

		this.npDay = (NumberPicker) this.findViewById(R.id.day);
		// Starts at 31 whatever the seeded month; the range is narrowed only once year or month
		// changes.
		this.npDay.setMaxValue(31);
		this.npDay.setMinValue(1);
		this.npDay.setValue(day);
		this.npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A day beyond the current month's length is not stored.
				if (newVal >= 1 && newVal <= getMaxDay()) {
					day = newVal;
				}
			}
		});

		NumberPicker npHour = (NumberPicker) this.findViewById(R.id.hour);
		npHour.setMaxValue(23);
		npHour.setMinValue(0);
		npHour.setValue(hour);
		npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				if (newVal >= 0 && newVal < 24) {
					hour = newVal;
				}
			}
		});

		NumberPicker npMinute = (NumberPicker) this.findViewById(R.id.minute);
		npMinute.setMaxValue(59);
		npMinute.setMinValue(0);
		npMinute.setValue(minute);
		npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				if (newVal >= 0 && newVal < 60) {
					minute = newVal;
				}
			}
		});
	}

	@Override
	public String getValue() {
		// Pads month, day, hour and minute to two digits; for month 3, day 7, hour 9 and minute 5
		// the text ends in -03-07 09:05.
		StringBuffer sb = new StringBuffer();
		sb.append(this.year).append("-");
		if (this.month < 10)
			sb.append(0);
		sb.append(this.month).append("-");
		if (this.day < 10)
			sb.append(0);
		sb.append(this.day).append(" ");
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
		// Needs a space after the first character and exactly two space-separated parts, the date
		// and the time.
		if (fmtval != null && fmtval.indexOf(" ") > 0) {
			String[] temp = fmtval.split(" ");
			if (temp.length == 2) {
				try {
					String[] temp1 = temp[0].split("-");
					int i = Integer.parseInt(temp1[0]);
					// The year is accepted only when it is at least MIN_YEAR and below MAX_YEAR;
					// otherwise the previous year stays.
					if (i < PincheConstant.MAX_YEAR && i >= PincheConstant.MIN_YEAR) {
						this.year = i;
					}
					i = Integer.parseInt(temp1[1]);
					if (i <= 12 && i >= 1) {
						this.month = i;
					}
					i = Integer.parseInt(temp1[2]);
					// Checked against the year and month just parsed, so the order of these steps
					// matters: a day of 29 in month 2 is kept only in a leap year.
					if (i <= this.getMaxDay() && i >= 1) {
						this.day = i;
					}
					temp1 = temp[1].split(":");
					i = Integer.parseInt(temp1[0]);
					if (i <= 23 && i >= 0) {
						this.hour = i;
					}
					i = Integer.parseInt(temp1[1]);
					if (i <= 59 && i >= 0) {
						this.minute = i;
					}
				} catch (Exception e) {
					Log.e("DatetimeDialog", null, e);
				}
			}
		}
	}

	private int getMaxDay() {
		if (this.month == 1 || this.month == 3 || this.month == 5
				|| this.month == 7 || this.month == 8 || this.month == 10
				|| this.month == 12) {
			return 31;
		} else if (this.month == 4 || this.month == 6 || this.month == 9
				|| this.month == 11) {
			return 30;
		} else {
			// Gregorian rule: a year divisible by 4 but not by 100, or divisible by 400, gets 29
			// days in month 2; a year divisible by 100 but not by 400 gets 28.
			if (this.year % 4 == 0 && this.year % 100 != 0
					|| this.year % 400 == 0) {
				return 29;
			}
			return 28;
		}
	}
}
