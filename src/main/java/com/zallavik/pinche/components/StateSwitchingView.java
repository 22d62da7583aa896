/*
 * A two-state slide switch drawn from three bitmaps: green and grey tracks plus a white thumb. The
 * touch listener records the finger position while sliding, and onDraw picks the track by
 * comparing that position with half the track width and places the thumb. On release the state is
 * decided by which half the finger ended in, and the listener is told only when the state actually
 * changed. The starting state comes from the styled state attribute or from setState.
 */
package com.zallavik.pinche.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallavik.pinche.R;

public class StateSwitchingView extends View implements View.OnTouchListener {
	private Bitmap bgOn;
	private Bitmap bgOff;
	private Bitmap slipBtn;

	/**
	 * Thumb rectangles at the left and right ends of the track; only their left edges are used
	 * when drawing.
	 */
	private Rect onRect;
	private Rect ofRect;

	/**
	 * Defaults to on when no state attribute is given.
	 */
	private boolean isOn = true;
	private boolean onSlip = false;
	private float downX;
	/**
	 * Latest finger x during a slide; outside a slide it is parked just past or below the midpoint
	 * so onDraw picks the matching track.
	 */
	private float nowX;
	private boolean isChgLsnOn = false;
	private OnChangedListener changedListener;
	private Matrix matrix;
	private Paint paint;

	public StateSwitchingView(Context context) {
		super(context);
		this.init();
	}

	public StateSwitchingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.NotifyStateSwitch);
		int count = typeArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = typeArray.getIndex(i);
			switch (attr) {
			case R.styleable.NotifyStateSwitch_state:
				int state = typeArray.getInt(R.styleable.NotifyStateSwitch_state, 0);
				// An attribute value of 1 means on; any other value means off.
				this.isOn = state == 1;
				break;
			}
		}
		typeArray.recycle();
		this.init();
	}

	private void init() {
		// 载入图片资源
		this.bgOn = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.switch_green);
		this.bgOff = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.switch_grey);
		this.slipBtn = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.switch_white);

		this.onRect = new Rect(0, 0, this.slipBtn.getWidth(),
				this.slipBtn.getHeight());
		this.ofRect = new Rect(
				this.bgOff.getWidth() - this.slipBtn.getWidth(), 0,
				this.bgOff.getWidth(), this.slipBtn.getHeight());

		// Half the width plus one lands on the on side of the midpoint test in onDraw; 0 lands on
		// the off side.
		this.nowX = this.isOn ? this.bgOn.getWidth() / 2 + 1 : 0;

		this.matrix = new Matrix();
		this.paint = new Paint();

		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Integer half width: with a 100-wide track, nowX below 50 shows grey and anything from 50
		// up shows green.
		if (this.nowX < this.bgOn.getWidth() / 2) {
			canvas.drawBitmap(this.bgOff, this.matrix, this.paint);
		} else {
			canvas.drawBitmap(this.bgOn, this.matrix, this.paint);
		}
		float x;
		// While sliding, the thumb is centred on the finger and stops at the right edge of the
		// track.
		if (this.onSlip) {
			if (this.nowX >= this.bgOn.getWidth()) {
				x = this.bgOn.getWidth() - this.slipBtn.getWidth() / 2;
			} else {
				x = this.nowX - this.slipBtn.getWidth() / 2;
			}

		} else {
			// At rest the thumb goes to an end. With a 100-wide track and a 40-wide thumb, on
			// gives 60 + 4 = 64, which the clamp below turns into 58, and off gives 0 - 4 = -4,
			// which becomes 2.
			if (this.isOn) {
				x = this.ofRect.left + 4;
			} else {
				x = this.onRect.left - 4;
			}
		}

		// Keeps a 2-pixel margin inside the track at both ends.
		if (x < 0) {
			x = 2;
		} else if (x > this.bgOn.getWidth() - this.slipBtn.getWidth()) {
			x = this.bgOn.getWidth() - this.slipBtn.getWidth() - 2;
		}
		canvas.drawBitmap(this.slipBtn, x, 2, this.paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isConsume = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下位置在开关之外时不处理
			if (event.getX() > this.bgOn.getWidth()
					|| event.getY() > this.bgOn.getHeight()) {
				return isConsume;
			}
			this.onSlip = true;
			this.downX = event.getX();
			this.nowX = this.downX;
			break;
		case MotionEvent.ACTION_MOVE:
			this.nowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			this.onSlip = false;
			boolean lastStatus = this.isOn;
			// The final finger position alone decides the state, whatever the start of the slide;
			// x of 50 or more on a 100-wide track means on.
			if (event.getX() >= this.bgOn.getWidth() / 2) {
				this.isOn = true;
			} else {
				this.isOn = false;
			}
			// Fires only once a listener has been registered and only when the state actually
			// flipped.
			if (this.isChgLsnOn && lastStatus != this.isOn) {
				this.changedListener.onChanged(this.isOn ? 1 : 0);
			}
			break;
		default:
			break;
		}

		this.invalidate();

		isConsume = true;

		return isConsume;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size is taken from the green track bitmap; the specs passed in are not consulted.
		int width = View.MeasureSpec.getSize(this.bgOn.getWidth());
		int height = View.MeasureSpec.getSize(this.bgOn.getHeight());
		this.setMeasuredDimension(width, height);
	}

	public int getState() {
		return this.isOn ? 1 : 0;
	}

	public void setState(int state) {
		this.isOn = state == 1;
		// Realigns nowX with the new state so the next draw shows the matching track.
		this.nowX = this.isOn ? this.bgOn.getWidth() / 2 + 1 : 0;
	}

	public void SetOnChangedListener(OnChangedListener l) {
		this.isChgLsnOn = true;
		this.changedListener = l;
	}

	public interface OnChangedListener {
		public void onChanged(int state);
	}
}
