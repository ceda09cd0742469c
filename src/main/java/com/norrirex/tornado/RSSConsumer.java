/*
 * Callbacks an RSSLoader makes on the main thread when a feed load succeeds or fails.
 */
package com.norrirex.tornado;

import java.util.List;

public interface RSSConsumer {
	void onRSSLoaded(List<RSSItem> items);
	void onRSSFailure();
}
