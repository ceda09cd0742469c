package com.norrirex.tornado;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class MapFragment extends Fragment {

	private ZoomableImageView imageView;
	private ProgressBar progress;
	private WebView slide;
	private String mapUrl;
	private int scale;
	private boolean hasData = false;
	private BitmapLoader loader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.map_frag, container, false);

		// Percent of a 640 px reference width: 480 px gives 75, 1080 px gives 168.
		scale = 100 * getResources().getDisplayMetrics().widthPixels / 640;
		
		progress = (ProgressBar) layout.findViewById(R.id.map_progress);
		
		imageView = (ZoomableImageView) layout.findViewById(R.id.map_image);
		
		// The URL may be set before the view exists; the load is deferred to here.
		if (mapUrl != null) {
			loadImage();
		}

		return layout;
	}
	
	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
		
		// With no view yet, onCreateView does the load.
		if (getView() != null) {
			loadImage();
		}
	}
	
	private void loadImage() {
		// Clears the previous map and resets zoom/pan before the new bitmap arrives. A pending load
		// of the previous map is cancelled so that it cannot replace this one.
		imageView.setImageResource(android.R.color.transparent);
		imageView.setImageMatrix(new Matrix());
		if (loader != null) loader.cancel(true);
		loader = new BitmapLoader(imageView);
		loader.execute(mapUrl);
	}
	
}
