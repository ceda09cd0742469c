package com.norrirex.tornado;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one address in a WebView. The address and a reset may come before the view exists and
 * take effect when it does. Followed links stay in the web view.
 */
public class WebViewFragment extends Fragment {
	public int layoutId = R.layout.web_frag;
	/**
	 * Tracks a page view for each further page the web view loads.
	 */
	public boolean recordHits = false;
	public boolean enableJavascript = false;
	private boolean manageSize = true;
	private String url;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
		webView = (WebView) view.findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(enableJavascript);
		// Fits pages to the screen width.
		settings.setLoadWithOverviewMode(manageSize);
		settings.setUseWideViewPort(manageSize);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				view.loadUrl(link);
				if (recordHits) {
					((MainActivity) getActivity()).trackPageView("LiveWire_" + link);
				}
				return true;
			}
		});
		if (url != null) {
			webView.loadUrl(url);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView = null;
	}

	public void setManageSize(boolean manageSize) {
		this.manageSize = manageSize;
	}

	public void setUrl(String url) {
		this.url = url;
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Loads the set address afresh, dropping the page history. Without a view, onCreateView does
	 * the fresh load.
	 */
	public void reset() {
		if (webView != null && url != null) {
			webView.clearHistory();
			webView.loadUrl(url);
		}
	}

	/**
	 * Goes back in the page history. Returns false when there is none.
	 */
	public boolean onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
