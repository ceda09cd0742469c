/*
 * Fetches an image over HTTP in the background and sets it on an ImageView, scaled down toward the
 * view's size. The view is held through a WeakReference so a pending task does not keep it alive.
 * doInBackground reads the body and decodes only if the view still exists. onPostExecute sets the
 * bitmap, or, when it is null and a fallback was given, the fallback drawable. Any failure during
 * fetch or decode yields null.
 */
package com.norrirex.tornado;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapLoader extends AsyncTask<String, Integer, Bitmap> {
	/**
	 * -1 means no fallback, and a null result then leaves the view unchanged.
	 */
	private int fallbackResId = -1;
	private final WeakReference<ImageView> imageViewReference;
	public BitmapLoader(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	public BitmapLoader(ImageView imageView, int fallbackResId) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.fallbackResId = fallbackResId;
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		String imageUrl = params[0];
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(imageUrl);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if(entity == null) return null;
			InputStream is = entity.getContent();
			try {
				byte[] bytes;
				// A negative length means the size is unknown, so the body is gathered in 8 KB
				// chunks.
				if(entity.getContentLength() < 0) {
					ByteArrayOutputStream readBytes = new ByteArrayOutputStream(1024*16);
					byte[] chunk = new byte[1024*8];
					int count = 0;
					while((count = is.read(chunk, 0, chunk.length)) != -1) readBytes.write(chunk, 0, count);
					bytes = readBytes.toByteArray();
				} else {
					// The array has the exact declared length; read may return fewer bytes than
					// asked, so the loop below runs until it is full or the stream ends.
					bytes = new byte[(int) entity.getContentLength()];
					int bytesRead = 0;
					int i;
					while(bytesRead < bytes.length && (i = is.read(bytes, bytesRead, bytes.length - bytesRead)) != -1) bytesRead += i;
				}
				ImageView imageView = imageViewReference.get();
				if(imageView != null) return decodeBitmap(bytes, imageView.getWidth(), imageView.getHeight());
			} finally {
				if(is != null) is.close();
				entity.consumeContent();
			}
		} catch(Exception e) {
		} finally {
			// Also releases the connection when there was no body or the read failed.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task, such as an earlier load for a reused list row, must not overwrite the
		// view.
		if(isCancelled()) return;
		ImageView imageView = imageViewReference.get();
		if(imageView != null) {
			if(bitmap != null) {
	    	imageView.setImageBitmap(bitmap);
			} else if(fallbackResId != -1) {
				imageView.setImageDrawable(imageView.getResources().getDrawable(fallbackResId));
			}
		}
  }
	private static Bitmap decodeBitmap(byte[] data, int reqWidth, int reqHeight) {
		// A view not yet laid out reports 0, and 500 is used instead, which also keeps the
		// division below from dividing by zero.
		if(reqWidth == 0) reqWidth = 500;
		if(reqHeight == 0) reqHeight = 500;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// A 2000x1000 image for a 500x500 view gives min(4, 2) = 2 and decodes at about 1000x500;
		// a smaller image gives 0, raised to 1.
		int inSampleSize = Math.min(width / reqWidth, height / reqHeight);
		if(inSampleSize == 0) inSampleSize = 1;
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
