/*
 * Opens map pages and sends synthetic touches to the map image. It checks that a one-finger drag
 * moves the image by the finger's travel, that a pinch zooms, that choosing another map resets the
 * zoom, and that the map picked last wins over one still loading.
 */
package com.norrirex.tornado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.ImageView;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	/**
	 * Event time goes up by 20 ms per event so the gesture detectors see ordered timestamps.
	 */
	private long time;

	@Test
	public void mapButtonShowsItsImageWhichDragsAndPinchesAndTheNextStartsUnzoomed() throws Exception {
		MainActivity activity = Harness.launch().get();
		Harness.open(activity, 0, "Regional");
		ImageView map = (ImageView) activity.findViewById(R.id.map_image);
		Harness.waitFor(() -> map.getDrawable() instanceof BitmapDrawable);
		assertEquals(80, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());

		touch(map, MotionEvent.ACTION_DOWN, 10, 10);
		touch(map, MotionEvent.ACTION_MOVE, 30, 25);
		touch(map, MotionEvent.ACTION_UP, 30, 25);
		float[] values = new float[9];
		map.getImageMatrix().getValues(values);
		// The finger moved from (10, 10) to (30, 25), so the translation is 30-10 = 20 across and
		// 25-10 = 15 down.
		assertEquals(20, values[Matrix.MTRANS_X], 0.01);
		assertEquals(15, values[Matrix.MTRANS_Y], 0.01);

		touch(map, MotionEvent.ACTION_DOWN, 50, 100);
		// The action carries pointer index 1, so the second finger goes down at x = 300, 250 px
		// from the first.
		touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 300, 100);
		// The second finger moves out to x = 700, widening the span from 250 to 650 px, which is
		// about 2.6 times. The 1.5 bound allows for touch slop.
		for (int x = 400; x <= 700; x += 100) touch(map, MotionEvent.ACTION_MOVE, 50, 100, x, 100);
		touch(map, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 700, 100);
		touch(map, MotionEvent.ACTION_UP, 50, 100);
		map.getImageMatrix().getValues(values);
		assertTrue("zoomed in", values[Matrix.MSCALE_X] > 1.5);

		Harness.open(activity, 0, "Storm Tracker");
		// Switching maps must reset the image matrix before the new image arrives.
		assertTrue(map.getImageMatrix().isIdentity());
		Harness.waitFor(() -> map.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth() == 96);

		// A map chosen while another loads is not replaced by the other; this one is missing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MapFragment maps = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_holder);
		maps.setMapUrl(activity.data.maps.get(1).url);
		maps.setMapUrl("http://127.0.0.1:8765/images/none.png");
		FutureTask<Void> loaded = new FutureTask<>(() -> null);
		// A no-op task queued on AsyncTask's serial executor and waited on returns only after
		// every task queued there earlier has run.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded);
		loaded.get();
		// The missing image, picked last, must replace the bitmap and not be overwritten by the
		// earlier map.
		Harness.waitFor(() -> !(map.getDrawable() instanceof BitmapDrawable));
	}

	/**
	 * xy holds x,y pairs, one per finger, with pointer ids 0, 1 and so on in that order.
	 */
	private void touch(ImageView view, int action, float... xy) {
		PointerProperties[] properties = new PointerProperties[xy.length / 2];
		PointerCoords[] coords = new PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		time += 20;
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}
}
