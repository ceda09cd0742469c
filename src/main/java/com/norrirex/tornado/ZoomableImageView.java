package com.norrirex.tornado;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image matrix the user changes: a pinch zooms, a one-finger drag pans.
 * setImageMatrix(new Matrix()) resets both.
 */
public class ZoomableImageView extends ImageView {
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private boolean dragging;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				Matrix matrix = new Matrix(getImageMatrix());
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// A drag moves the image only between two one-finger events, so lifting a finger after a
		// pinch does not make it jump.
		boolean oneFinger = event.getPointerCount() == 1;
		if (oneFinger && dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			Matrix matrix = new Matrix(getImageMatrix());
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		dragging = oneFinger && event.getActionMasked() != MotionEvent.ACTION_UP;
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
