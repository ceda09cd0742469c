/*
 * Turns the app's configuration JSON into public fields that MainActivity reads, and reports the
 * outcome of the load back to the activity. The inherited AsyncTask downloads the body and calls
 * parseResponse in the background. MainActivity also calls parseResponse directly with JSON
 * restored from saved state. onPostExecute then runs on the UI thread and calls either
 * onDataLoaded or onDataFailure on the activity.
 */
package com.norrirex.tornado;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager extends JSONLoader {
   public String alertsUrl, livewireUrl, mobilewapUrl, checklistsUrl;
   public String prepVideosUrl, newsArticlesUrl, newsVideosUrl, newsSlideshowsUrl, newsletter;
   public String facebookUrl, contactAddress, ulocalAddress, crittercism, analyticsAppId, analyticsCorpId, dfpAdUnitId, prerollVideo;
	/**
	 * parseResponse appends entries here in document order; the capacity of 20 is only a starting
	 * size.
	 */
	public List<Map> maps = new ArrayList<Map>(20);
	public List<TwitterAccount> twitterAccounts = new ArrayList<TwitterAccount>(10);
	public String share;
	/**
	 * Not filled by parseResponse; MainActivity.alertsLoaded stores the fetched alerts here.
	 */
	public List<Object> alerts;
	/**
	 * Each parse replaces this with a new array holding one slot per entry of the config's
	 * "android" array.
	 */
	public MarketApp[] marketApps;

	/**
	 * Held weakly so a pending task does not keep the activity alive; once the activity is
	 * collected, onPostExecute drops the result.
	 */
	private WeakReference<MainActivity> activityRef;

	public DataManager(MainActivity mainActivity) {
		activityRef = new WeakReference<MainActivity>(mainActivity);
	}

   @Override
   public void parseResponse(String json) throws JSONException {
   	// Kept for getJSON, also when the JSON comes from saved state.
   	this.json = json;
   	// Parse the JSON data into the appropriate variable placeholders
		JSONArray topJSONArray = new JSONArray(json);
		// The config is wrapped in a one-element array, and only element 0 is read.
		JSONObject dataObject = topJSONArray.getJSONObject(0);

		// getString throws JSONException when a key is missing. That stops the parse with the
		// fields above already assigned, and a background load then returns FAILURE.
		alertsUrl = dataObject.getString("alerts");
		livewireUrl = dataObject.getString("livewire");
		mobilewapUrl = dataObject.getString("mobilewap");
		checklistsUrl = dataObject.getString("checklists");
		prepVideosUrl = dataObject.getString("prep_videos_Android3.0");
		newsletter = dataObject.getString("newsletter");
		newsArticlesUrl = dataObject.getString("news_articles");
		newsSlideshowsUrl = dataObject.getString("news_slideshows");
		newsVideosUrl = dataObject.getString("news_videos_Android3.0");
		facebookUrl = dataObject.getString("facebook");
		ulocalAddress = dataObject.getString("ulocal");
		contactAddress = dataObject.getString("contactus");
		dfpAdUnitId = dataObject.getString("dfpAdUnitIdPrefix");
		crittercism = dataObject.getString("crittercism_droid");
		analyticsAppId = dataObject.getString("googleAnalyticsNewAppID");
		analyticsCorpId = dataObject.getString("googleAnalyticsCorpID");
		prerollVideo = dataObject.getString("preroll_video");
		
		JSONArray shareArray = dataObject.getJSONArray("share");
		// Only the "android" text of the first share entry is kept.
		JSONObject shareObject = (JSONObject) shareArray.get(0);
		share = shareObject.getString("android");

      // Maps
		JSONArray mapsArray = dataObject.getJSONArray("maps");
   	for (int i = 0; i < mapsArray.length(); ++i) {
   		JSONObject mapObject = mapsArray.getJSONObject(i);
   		maps.add(new Map(mapObject.getString("title"), mapObject.getString("url")));
   	}
   	
   	// Twitter.
		JSONArray twitterArray = dataObject.getJSONArray("twitter");
   	for (int i = 0; i < twitterArray.length(); ++i) {
   		JSONObject twitterObject = twitterArray.getJSONObject(i);
   		twitterAccounts.add(new TwitterAccount(twitterObject.getString("screen_name"), twitterObject.getString("name")));
   	}
   	
   	// Android market links.
		JSONArray appArray = dataObject.getJSONArray("android");
		marketApps = new MarketApp[appArray.length()];
		for (int i = 0; i < appArray.length(); ++i) {
			JSONObject appObject = appArray.getJSONObject(i);
			marketApps[i] = new MarketApp(appObject.getString("app_name"), appObject.getString("url"));
		}
   }
   
	@Override
	public void onPostExecute(Integer result) {
		if (activityRef.get() != null) {
			// Any result other than SUCCESS is reported to the activity as a failure.
			if (result == SUCCESS) {
				activityRef.get().onDataLoaded();
			} else {
				activityRef.get().onDataFailure();
			}
		}
	}
   
}
