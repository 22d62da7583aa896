package com.zallavik.pinche.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zallavik.pinche.R;

/**
 * Selector-wheel number picker. The wheel is the platform android.widget.NumberPicker, inflated
 * from internalLayout (by default number_picker_with_selector_wheel, whose root is that picker).
 * The app's numberPickerStyle theme attribute gives the default style.
 */
public class NumberPicker extends LinearLayout {
	private android.widget.NumberPicker picker;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberPickerStyle);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NumberPicker, defStyle, 0);
		int layout = a.getResourceId(R.styleable.NumberPicker_internalLayout,
				R.layout.number_picker_with_selector_wheel);
		a.recycle();

		// Under pre-Holo themes (the dialogs' theme) the platform picker shows +/- buttons; the
		// Holo Light theme gives it the selector wheel.
		picker = (android.widget.NumberPicker) LayoutInflater.from(
				new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light))
				.inflate(layout, this, false);
		addView(picker);
	}

	public void setMinValue(int minValue) {
		picker.setMinValue(minValue);
	}

	public void setMaxValue(int maxValue) {
		picker.setMaxValue(maxValue);
	}

	public void setValue(int value) {
		picker.setValue(value);
	}

	/**
	 * Called when the user changes the value, not by setValue.
	 */
	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		picker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker p, int oldVal,
					int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	public interface OnValueChangeListener {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}
}
