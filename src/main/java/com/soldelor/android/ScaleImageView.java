package com.soldelor.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the user can pinch-zoom. It shows the picture with the scale type
 * of its layout until the first pinch, then zooms around the fingers between
 * that size and MAX_SCALE times it. A new picture starts unzoomed.
 */
public class ScaleImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private ScaleGestureDetector scaleDetector;
	private final Matrix matrix = new Matrix();
	/** Scale type of the layout, restored when the zoom is reset */
	private ScaleType baseScaleType;
	private boolean zoomed;
	/** Current zoom, 1 is the unzoomed size */
	private float scale = 1f;

	public ScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Called after super(), so any scale type set in the XML has already been applied.
		baseScaleType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	private void resetZoom() {
		// Does nothing while unzoomed, so a new picture keeps the layout's scale type untouched.
		if (zoomed) {
			zoomed = false;
			scale = 1f;
			setScaleType(baseScaleType);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Every touch is consumed, so the detector sees whole gestures.
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning false ignores the pinch when there is no picture.
			return getDrawable() != null;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Clamped to [1, MAX_SCALE]. For example, 3.5 times 1.5 gives 5.25, which becomes 4.
			float newScale = Math.max(1f,
					Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
			if (newScale == scale) {
				return true;
			}
			// Back at full size, the layout's scale type is restored instead of keeping an
			// identity-like matrix.
			if (newScale == 1f) {
				resetZoom();
				return true;
			}
			if (!zoomed) {
				// start from the picture as the layout's scale type shows it
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
				zoomed = true;
			}
			// The matrix already holds the old zoom, so only the ratio is applied. Going from 2 to
			// 3 posts 1.5.
			float factor = newScale / scale;
			scale = newScale;
			matrix.postScale(factor, factor, detector.getFocusX(),
					detector.getFocusY());
			setImageMatrix(matrix);
			return true;
		}
	}
}
