/*
 * Dialog with year and month NumberPicker wheels. setValue has to run before onCreate to seed the
 * wheels. The wheels' listeners copy each change into year and month, and getValue formats those
 * fields, so it reflects what the user last picked.
 */
package com.zallavik.pinche.components.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zallavik.pinche.PincheConstant;
import com.zallavik.pinche.R;
import com.zallavik.pinche.components.NumberPicker;

/**
 * Year and month picker. getValue gives yyyy-MM, and setValue parses the same form.
 */
public class YearMonthDialog extends WithCancelOkDialog {
	/**
	 * Used when setValue was not called or gave nothing usable: 1981-01.
	 */
	private int year = 1981;
	private int month = 1;

	public YearMonthDialog(Activity activity, int theme) {
		super(activity, theme);
		this.dialog = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.year_month_select);
		super.onCreate(savedInstanceState);

		NumberPicker npYear = (NumberPicker) this.findViewById(R.id.year);
		npYear.setMaxValue(PincheConstant.MAX_YEAR);
		npYear.setMinValue(PincheConstant.MIN_YEAR);
		npYear.setValue(this.year);
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				year = newVal;
			}
		});

		NumberPicker npMonth = (NumberPicker) this.findViewById(R.id.month);
		npMonth.setMaxValue(12);
		npMonth.setMinValue(1);
		npMonth.setValue(this.month);
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				month = newVal;
			}
		});
	}

	@Override
	public String getValue() {
		// The month below 10 gets a leading zero, as in 1981-07.
		StringBuffer sb = new StringBuffer();
		sb.append(this.year).append("-");
		if (this.month < 10)
			sb.append(0);
		sb.append(this.month);
		return sb.toString();
	}

	@Override
	public void setValue(String fmtval) {
		// Anything but yyyy-MM (such as the default text of the birth field) keeps the defaults.
		if (fmtval != null && fmtval.indexOf("-") > 0) {
			String[] temp = fmtval.split("-");
			// Exactly two parts are needed, so 1990-05-01 is ignored.
			if (temp.length == 2) {
				try {
					int i = Integer.parseInt(temp[0].trim());
					// Each part is checked on its own: an out-of-range year is skipped while a
					// valid month still applies. A part that is not a number throws, is logged and
					// leaves the part after it unset, so 1990-x sets the year only.
					if (i <= PincheConstant.MAX_YEAR && i >= PincheConstant.MIN_YEAR) {
						this.year = i;
					}
					i = Integer.parseInt(temp[1].trim());
					if (i <= 12 && i >= 1) {
						this.month = i;
					}
				} catch (Exception e) {
					Log.e("YearMonthDialog", null, e);
				}
			}
		}
	}
}
