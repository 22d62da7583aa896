/*
 * Lets the user pan and pinch-zoom an image behind a fixed square frame and cut out the framed
 * part. The layout stacks two full-size children: a ClipZoomImageView that draws the image through
 * a Matrix, and a ClipBorderView added after it so that it draws on top. Both compute the frame
 * with frameSize and frameTop on views of the same size, so they agree on where it is. A new image
 * calls reset, which defers fitting until layout gives the view a size, and every drag or zoom
 * runs keepFrameCovered before the matrix is applied.
 */
package com.zallavik.pinche.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallavik.pinche.R;

import java.io.InputStream;

/**
 * Shows an image under a square frame that spans the width less horizontalPadding on each side.
 * The image can be dragged and pinch-zoomed but always covers the frame; clip() returns the part
 * inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
	private ClipZoomImageView zoomImageView;
	private int horizontalPadding;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ClipImageLayout);
		horizontalPadding = a.getDimensionPixelSize(
				R.styleable.ClipImageLayout_horizontalPadding,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						getResources().getDisplayMetrics()));
		int src = a.getResourceId(R.styleable.ClipImageLayout_imageSrc, 0);
		a.recycle();

		zoomImageView = new ClipZoomImageView(context);
		addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(new ClipBorderView(context), new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if (src != 0) {
			zoomImageView.setImageResource(src);
			zoomImageView.reset();
		}
	}

	/**
	 * Loads the image, scaled down by powers of two to about the screen size.
	 */
	public void setImageURI(Uri uri) {
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int max = Math.max(dm.widthPixels, dm.heightPixels);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image's dimensions, so no pixels are allocated; the
			// stream is opened a second time because this decode consumes it.
			opts.inJustDecodeBounds = true;
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			int sample = 1;
			// Doubles the sample while halving again still leaves a side at least max. Example: a
			// 4000 by 3000 image on a 1080 by 1920 screen gives max 1920; 4000/2 = 2000 raises the
			// sample to 2, then 4000/4 = 1000 and 3000/4 = 750 stop the loop, so the image decodes
			// at 2000 by 1500.
			while (opts.outWidth / (sample * 2) >= max
					|| opts.outHeight / (sample * 2) >= max) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContext().getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();

			zoomImageView.setImageBitmap(bitmap);
			zoomImageView.reset();
		} catch (Exception e) {
			// Any failure is logged and the image already shown stays in place.
			Log.e("ClipImageLayout", null, e);
		}
	}

	/**
	 * The part of the image inside the frame, at screen resolution.
	 */
	public Bitmap clip() {
		return zoomImageView.clip();
	}

	/**
	 * Frame side: the view width less the padding on both sides, e.g. 1080 - 2 * 60 = 960.
	 */
	private int frameSize(View v) {
		return v.getWidth() - 2 * horizontalPadding;
	}

	/**
	 * Centres the frame vertically, e.g. a 1500-high view and a 960 frame give top 270.
	 */
	private int frameTop(View v) {
		return (v.getHeight() - frameSize(v)) / 2;
	}

	private class ClipZoomImageView extends ImageView implements
			ScaleGestureDetector.OnScaleGestureListener {
		private static final float MAX_ZOOM = 4f;

		private final Matrix matrix = new Matrix();
		private final float[] values = new float[9];
		private final ScaleGestureDetector scaleDetector;
		private float minScale = 1f;
		/**
		 * Set by reset so that the next layout refits; stays set while fit cannot run yet.
		 */
		private boolean needsFit = false;
		private float lastX, lastY;
		/**
		 * Pointer count of the previous event, set to 0 when the gesture ends so that the next
		 * touch reseeds lastX and lastY.
		 */
		private int lastPointerCount;

		public ClipZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			scaleDetector = new ScaleGestureDetector(context, this);
		}

		void reset() {
			needsFit = true;
			requestLayout();
			invalidate();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Any size change refits, which discards the user's zoom and pan.
			if (needsFit || changed) {
				fit();
			}
		}

		/**
		 * Scales the image just enough to cover the frame and centres it.
		 */
		private void fit() {
			Drawable d = getDrawable();
			int size = frameSize(this);
			if (d == null || size <= 0 || d.getIntrinsicWidth() <= 0
					|| d.getIntrinsicHeight() <= 0) {
				// Returns before clearing needsFit, so a later layout retries once the drawable
				// and the size exist.
				return;
			}
			needsFit = false;
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			// Example: frame 960 and a 2000 by 1500 image give max(0.48, 0.64) = 0.64, i.e. 1280
			// by 960, which covers the frame on both axes; this scale is also the zoom floor.
			minScale = Math.max((float) size / dw, (float) size / dh);
			matrix.setScale(minScale, minScale);
			matrix.postTranslate((getWidth() - dw * minScale) / 2f,
					(getHeight() - dh * minScale) / 2f);
			setImageMatrix(matrix);
		}

		private float getScale() {
			matrix.getValues(values);
			// The matrix only ever gets uniform scaling and translation, so the x scale is the
			// scale.
			return values[Matrix.MSCALE_X];
		}

		/**
		 * Moves the image back so that no edge of it lies inside the frame.
		 */
		private void keepFrameCovered() {
			Drawable d = getDrawable();
			if (d == null) {
				return;
			}
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			float left = horizontalPadding;
			float right = getWidth() - horizontalPadding;
			float top = frameTop(this);
			float bottom = top + frameSize(this);
			float dx = 0, dy = 0;
			// Since the scale never drops below minScale, the image is at least as large as the
			// frame on each axis, so at most one edge per axis can fall inside it.
			if (r.left > left) {
				dx = left - r.left;
			} else if (r.right < right) {
				dx = right - r.right;
			}
			if (r.top > top) {
				dy = top - r.top;
			} else if (r.bottom < bottom) {
				dy = bottom - r.bottom;
			}
			matrix.postTranslate(dx, dy);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (getDrawable() == null) {
				return true;
			}
			float scale = getScale();
			float factor = detector.getScaleFactor();
			// Clamps the total scale to minScale through minScale * MAX_ZOOM; e.g. at scale 0.64
			// with ceiling 2.56, a factor of 5 is cut to 4.
			if (scale * factor < minScale) {
				factor = minScale / scale;
			} else if (scale * factor > minScale * MAX_ZOOM) {
				factor = minScale * MAX_ZOOM / scale;
			}
			matrix.postScale(factor, factor, detector.getFocusX(),
					detector.getFocusY());
			keepFrameCovered();
			setImageMatrix(matrix);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);

			// Drags follow the centre of all pointers, so lifting or adding a finger does not jump.
			float x = 0, y = 0;
			int count = event.getPointerCount();
			for (int i = 0; i < count; i++) {
				x += event.getX(i);
				y += event.getY(i);
			}
			x /= count;
			y /= count;
			if (count != lastPointerCount) {
				lastX = x;
				lastY = y;
				lastPointerCount = count;
			}

			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (getDrawable() != null) {
					matrix.postTranslate(x - lastX, y - lastY);
					keepFrameCovered();
					setImageMatrix(matrix);
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastPointerCount = 0;
				break;
			}
			// Consumes every event so that the whole gesture keeps coming to this view.
			return true;
		}

		Bitmap clip() {
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			// Draws the view as shown, at its pixel size, then crops the frame square, so the
			// result is frameSize pixels on a side whatever the image's own resolution.
			draw(new Canvas(bitmap));
			int size = frameSize(this);
			return Bitmap.createBitmap(bitmap, horizontalPadding,
					frameTop(this), size, size);
		}
	}

	/**
	 * Darkens everything outside the frame and outlines the frame.
	 */
	private class ClipBorderView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int borderWidth;

		public ClipBorderView(Context context) {
			super(context);
			borderWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
							.getDisplayMetrics());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int w = getWidth();
			int h = getHeight();
			int top = frameTop(this);
			int bottom = top + frameSize(this);

			paint.setStyle(Paint.Style.FILL);
			// Four rectangles around the frame darken the outside with translucent black and leave
			// the frame itself clear.
			paint.setColor(0xaa000000);
			canvas.drawRect(0, 0, w, top, paint);
			canvas.drawRect(0, bottom, w, h, paint);
			canvas.drawRect(0, top, horizontalPadding, bottom, paint);
			canvas.drawRect(w - horizontalPadding, top, w, bottom, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(Color.WHITE);
			canvas.drawRect(horizontalPadding, top, w - horizontalPadding, bottom,
					paint);
		}
	}
}
