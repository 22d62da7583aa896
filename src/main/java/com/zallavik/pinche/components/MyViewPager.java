/*
 * A ViewPager that takes every touch in the subtree for itself. It hands the gesture to its parent
 * when the user drags past the first or last page, and treats a press released at the exact spot
 * it began as a single tap. The page count is captured when the adapter is set and compared with
 * the page current at touch-down. A tap goes to the registered listener instead of to the pager.
 */
package com.zallavik.pinche.components;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	private PointF downP = new PointF();
	private PointF currP = new PointF();
	/**
	 * When true, dragging outward from the first or last page lets the parent intercept the
	 * gesture.
	 */
	private boolean parentCtrlOnFirstOrLastFlag = true;
	private int adapterCount;
	private int currentItem;
	private OnSingleTouchListener onSingleTouchListener;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		adapterCount = adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true for every event routes all touches to this pager's onTouchEvent, so child
		// views never receive them.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;

		// Updated on every event, including ACTION_UP, so the up position can be compared exactly
		// with the down position.
		currP.x = event.getX();
		currP.y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downP.x = event.getX();
			downP.y = event.getY();

			currentItem = getCurrentItem();
			// 按下时先禁止父层拦截事件
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
			// 当处于第一屏且向右滑动时，启用父类的滑动特性
			if (this.currentItem == 0 && downP.x < event.getX()
					&& this.parentCtrlOnFirstOrLastFlag) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			// The mirror case: finger moving left on the last page. With an empty adapter the
			// count minus one is -1, which no page index matches.
			if (this.currentItem == adapterCount - 1 && downP.x > event.getX()
					&& this.parentCtrlOnFirstOrLastFlag) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Exact equality means any movement at all, even one pixel, makes this a swipe rather
			// than a tap; a tap's ACTION_UP is not passed to the pager.
			if (downP.x == currP.x && downP.y == currP.y) {
				this.onSingleTouch();
			} else {
				ret = super.onTouchEvent(event);
			}
		} else {
			ret = super.onTouchEvent(event);
		}

		return ret;
	}

	public void onSingleTouch() {
		if (this.onSingleTouchListener != null)
			this.onSingleTouchListener.onSingleTouch();
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public boolean isParentCtrlOnFirstOrLastFlag() {
		return parentCtrlOnFirstOrLastFlag;
	}

	public void setParentCtrlOnFirstOrLastFlag(
			boolean parentCtrlOnFirstOrLastFlag) {
		this.parentCtrlOnFirstOrLastFlag = parentCtrlOnFirstOrLastFlag;
	}
}
