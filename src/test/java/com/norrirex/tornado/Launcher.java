package com.norrirex.tornado;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, against the running config server stand-in, and prints
 * what the screen shows. Left out of the test run; README.md says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		MainActivity activity = Harness.launch().get();
		System.out.println("Nav:    " + texts(activity.findViewById(R.id.nav), new ArrayList<String>()));
		System.out.println("Subnav: " + texts(activity.findViewById(R.id.subnav_container), new ArrayList<String>()));
		System.out.println("Page:   " + activity.getSupportFragmentManager().findFragmentById(R.id.frag_holder).getClass().getSimpleName()
				+ " " + texts(activity.findViewById(R.id.frag_holder), new ArrayList<String>()));
	}

	private static List<String> texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return out;
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}
}
