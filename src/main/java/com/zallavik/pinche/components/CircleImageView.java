/*
 * Draws the ImageView's drawable clipped to the largest circle that fits inside the padding, with
 * an optional stroked ring. onDraw converts the drawable to a bitmap through toBitmap only when a
 * different drawable object is set. It then maps that bitmap onto the circle with a BitmapShader
 * whose matrix scales and centres it, and draws the ring last, around the image's edge.
 */
package com.zallavik.pinche.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallavik.pinche.R;

/**
 * Shows its image cropped to a centred circle, with an optional ring of border_width in
 * border_color around it.
 */
public class CircleImageView extends ImageView {
	private int borderWidth = 0;
	private int borderColor = Color.BLACK;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	// The drawable the shader was built from, so the shader is rebuilt only when the image changes.
	private Drawable shaderDrawable;
	/**
	 * Bitmap made from shaderDrawable; reused across draws until the drawable object changes.
	 */
	private Bitmap bitmap;

	/**
	 * Without attributes the border stays at width 0 and black, so no ring is drawn.
	 */
	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(
				R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color,
				Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || w <= 0 || h <= 0) {
			return;
		}
		if (d != shaderDrawable) {
			shaderDrawable = d;
			bitmap = toBitmap(d, w, h);
		}
		if (bitmap == null) {
			return;
		}

		// Example: a 200 by 100 content area gives diameter 100 centred in the middle; a 400 by
		// 300 bitmap then scales by max(0.25, 0.333) to 133 by 100, overflowing sideways but
		// filling the circle.
		float diameter = Math.min(w, h);
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;

		// Scales the bitmap to cover the circle and centres it, as CENTER_CROP would.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter
				/ bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy
				- bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f - borderWidth, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// A stroke is centred on its path, so radius (diameter - borderWidth) / 2 makes the
			// ring run from the image circle's edge out to diameter / 2; with diameter 100 and
			// width 4 the image has radius 46 and the ring covers 46 to 50.
			canvas.drawCircle(cx, cy, (diameter - borderWidth) / 2f, borderPaint);
		}
	}

	private Bitmap toBitmap(Drawable d, int w, int h) {
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables without a size of their own (colours, shapes) are drawn at the view's size.
		int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
		int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
		Bitmap b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, bw, bh);
		d.draw(c);
		return b;
	}
}
