package com.norrirex.tornado;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Serves stubs/server at json_url's address, as python3 -m http.server does, and drives
 * MainActivity as its users do, but sends config.json chunked, with no Content-Length. The system
 * property stub.fail makes every request fail.
 */
final class Harness {
	private static HttpServer server;

	static synchronized void serve() throws IOException {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		} catch (BindException e) {
			return; // already served, by python3 -m http.server or another class loader
		}
		server.createContext("/", exchange -> {
			Path file = Paths.get("stubs/server", exchange.getRequestURI().getPath());
			if (System.getProperty("stub.fail") != null || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, file.toString().endsWith(".json") ? 0 : body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	/** Starts MainActivity and waits until the config and alerts are loaded. */
	static ActivityController<MainActivity> launch() throws IOException {
		serve();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> controller.get().findViewById(R.id.splash).getVisibility() == View.GONE);
		return controller;
	}

	/** Runs the main looper until done holds, while background loads finish. */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Taps a top nav button (0 for none), then the subnav button labelled page (null for none). */
	static void open(MainActivity activity, int navButton, String page) {
		if (navButton != 0) activity.findViewById(navButton).performClick();
		if (page != null) {
			View button = find(activity.findViewById(R.id.subnav_container), page);
			assertTrue("no " + page, button != null);
			button.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits for the page's list to fill, then returns its row at position. */
	static View row(MainActivity activity, int position) {
		waitFor(() -> list(activity) != null && list(activity).getAdapter() != null && list(activity).getAdapter().getCount() > position);
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	static void tapRow(MainActivity activity, int position) {
		list(activity).performItemClick(row(activity, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}
}
