package com.norrirex.tornado;

import android.app.Activity;

/**
 * Web page at the config's mobilewapUrl.
 */
public class MoreMobileFragment extends WebViewFragment {
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setUrl(((MainActivity) activity).data.mobilewapUrl);
	}
}
