package com.norrirex.tornado;

import android.app.Activity;

/**
 * Web page at the config's ulocalAddress.
 */
public class UlocalFragment extends WebViewFragment {
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setUrl(((MainActivity) activity).data.ulocalAddress);
	}
}
