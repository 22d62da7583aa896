package com.zallavik.pinche.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zallavik.pinche.R;
import com.zallavik.pinche.util.PincheTools;

/**
 * EditText that shows a clear icon at its right end while it has focus and text. Tapping the icon
 * empties the field. startAnimation() shakes the field to point at it.
 */
public class CleanableEditText extends EditText {
	private Drawable clearDrawable;

	public CleanableEditText(Context context) {
		super(context);
		init();
	}

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.delete);
		}
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	/**
	 * Callers set their own OnFocusChangeListener, so the icon follows focus here instead.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called from the super constructor, before init has run.
		if (clearDrawable != null) {
			updateClearIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			// The icon and the padding beside it count as the icon.
			if (event.getX() >= getWidth() - getTotalPaddingRight()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	private void updateClearIcon() {
		Drawable[] ds = getCompoundDrawables();
		Drawable right = hasFocus() && length() > 0 ? clearDrawable : null;
		setCompoundDrawables(ds[0], ds[1], right, ds[3]);
	}

	/**
	 * Shakes the field, e.g. when it is left empty.
	 */
	public void startAnimation() {
		startAnimation(PincheTools.shakeAnimation(5));
	}
}
