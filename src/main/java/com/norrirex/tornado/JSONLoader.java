package com.norrirex.tornado;

import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Fetches url[0] off the UI thread and hands the body to parseResponse there. SUCCESS or FAILURE
 * then reaches onPostExecute.
 */
public abstract class JSONLoader extends AsyncTask<String, String, Integer> {

	public static final Integer SUCCESS = 0;
	public static final Integer FAILURE = 1;
	
	/**
	 * The raw body is kept so MainActivity can save it and parse it again after recreation.
	 */
	protected String json;
	
	protected abstract void parseResponse(String json) throws JSONException;
	
	public String getJSON() {
		return json;
	}

	@Override
	protected Integer doInBackground(String... url) {
		// Connect to the JSON data url.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(url[0]);

			// Check the response is ok.
			HttpResponse response = httpclient.execute(httpRequest);
			int response_code = response.getStatusLine().getStatusCode();
			// Any status other than 200 is thrown here, and the catch below turns it into FAILURE.
			if (response_code != HttpStatus.SC_OK) {
				throw new Exception("Request returned bad response code " + response_code);
			}

			// Get the response body bytes. The buffered entity has read the whole body, so its length
			// is known also when the server sent none (a chunked body).
			HttpEntity entity = new BufferedHttpEntity(response.getEntity());
			InputStream instream = null;
			try {
				instream = entity.getContent();
				// The buffer is sized from the buffered body's length.
				byte[] jsonBytes = new byte[(int) entity.getContentLength()];
				int startPosition = 0;
				while (startPosition < jsonBytes.length) {
					// Read is not guaranteed to fill the given byte array.
					startPosition += instream.read(jsonBytes, startPosition, jsonBytes.length - startPosition);
				}

				// Convert from byte array to a string.
				json = new String(jsonBytes);

				// A JSONException from the subclass also ends up as FAILURE.
				parseResponse(json);
				
				return SUCCESS;
			} finally {
				if (instream != null) {
					instream.close();
				}
				entity.consumeContent();
			}
		} catch (Exception error) {
			error.printStackTrace();
			return FAILURE;
		} finally {
			// Also releases a connection whose body was never read.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
}
