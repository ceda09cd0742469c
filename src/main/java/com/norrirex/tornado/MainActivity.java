/*
 * Hosts the app's single screen. It has a top RadioGroup whose buttons pick a subnav group, and
 * subnav buttons that swap fragments into frag_holder. onStart shows the splash and starts a
 * DataManager load. onDataLoaded starts the alerts fetch and sets up crash reporting, analytics
 * and the WebView URLs. alertsLoaded then builds the alerts/maps subnav, reveals the main layout
 * and shows the alerts fragment. The config JSON is saved in instance state and parsed again in
 * onCreate, so an offline restart can continue. The started flag, true only between onStart and
 * onStop, decides whether dialogs show, fragment transactions commit and loaded data is used.
 */
package com.norrirex.tornado;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	
	/**
	 * Integer subnav tags are grouped in tens per top-level section. Map buttons use their URL
	 * String as the tag instead, and SubnavListener tells the two kinds apart by the tag's class.
	 */
	private static final int ALERTS = 0, ALERTS_WATCHES = 1;
	private static final int NEWS_VIDEOS = 10, NEWS_CONTACT_US = 11, NEWS_ARTICLES = 12, NEWS_SLIDESHOWS = 13;
	private static final int SOCIAL_FACEBOOK = 20, SOCIAL_TWITTER = 21, SOCIAL_ULOCAL = 22, SOCIAL_MORE_MOBILE = 23;
	private static final int PREPARE_CHECKLISTS = 30, PREPARE_VIDEOS = 31;
   /**
    * onActivityResult sets this so that the next onStart skips the splash and the reload after
    * returning from another activity.
    */
   private boolean resumingFromSub = false;

	/**
	 * Null until onStart starts an online load or onCreate restores saved JSON.
	 */
	public DataManager data;
	private ViewGroup subnavContainer, adFrame;
	private RadioGroup nav, alertsMapsNav, newsNav, socialNav, prepareNav;
	private AlertListFragment alertListFragment = new AlertListFragment();
	private MapFragment mapFragment = new MapFragment();
	/**
	 * The fragment last passed to setFragment. It is compared to skip a repeated replace and is
	 * checked by onBackPressed.
	 */
	private Fragment currentFragment;
	private WebViewFragment liveFragment = new WebViewFragment();
	private VideoListFragment newsVideosFragment = new VideoListFragment();
	private NewsListFragment newsListFragment = new NewsListFragment();
	private SlideshowListFragment slideshowListFragment = new SlideshowListFragment();
	private ContactFragment contactFragment = new ContactFragment();
	private UlocalFragment ulocalFragment = new UlocalFragment();
	private WebViewFragment facebookFragment = new WebViewFragment();
	private TwitterAccountListFragment twitterAccountListFragment = new TwitterAccountListFragment();
	private MoreMobileFragment moreMobileFragment = new MoreMobileFragment();
	private VideoListFragment prepVideosFragment = new VideoListFragment();
	private ChecklistFragment checklistFragment = new ChecklistFragment();
	/**
	 * alertsLoaded creates a new instance each time it runs; until then this is null.
	 */
	private AlertsFragment alertsFragment;
	/**
	 * Keeps Crittercism from being initialized more than once, although onDataLoaded runs on every
	 * fresh start.
	 */
	private boolean crittercismLoaded = false;
	private MainNavListener mainNavListener = new MainNavListener();
	private SubnavListener subnavListener = new SubnavListener();
	private AdManager adManager;
	private Handler handler = new Handler();
	/**
	 * Posted 30 s after LiveWire is opened. It runs once per post because it does not post itself
	 * again.
	 */
	private Runnable liveUpdateTask = new Runnable() {

		public void run() {
			trackPageView("LiveWire_Index");
			adManager.refreshAd(adFrame, data.dfpAdUnitId);
		}
	};
	private boolean started;
	/**
	 * Holds the corporate tracker, then the app tracker, and is null until onDataLoaded. Page
	 * views before that send nothing.
	 */
	private Tracker[] trackers;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// getJSON returns null while the download has not produced a body; onCreate then finds no
		// "data" string and skips the restore.
		if (data != null) {
			outState.putString("data", data.getJSON());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		// Setup the navigation buttons.
		nav = (RadioGroup) findViewById(R.id.nav);
		// Compares the exact class, so only plain RadioButton children get the listener; other
		// children and RadioButton subclasses are skipped.
		int navButtonCount = nav.getChildCount();
		for (int i = 0; i < navButtonCount; ++i) {
			if (nav.getChildAt(i).getClass() == RadioButton.class) {
				nav.getChildAt(i).setOnClickListener(mainNavListener);
			}
		}
		adManager = new AdManager(this);
		adFrame = (ViewGroup) findViewById(R.id.ad_frame);

		// Create the subnav button groups. The alerts/maps group is populated once the alerts are loaded.
		subnavContainer = (ViewGroup) findViewById(R.id.subnav_container);
		// Inflated without being attached, so setNavGroup can put whichever group is active into
		// the container.
		alertsMapsNav = (RadioGroup) getLayoutInflater().inflate(R.layout.subnav_menu, subnavContainer, false);
		newsNav = (RadioGroup) getLayoutInflater().inflate(R.layout.subnav_menu, subnavContainer, false);
		prepareNav = (RadioGroup) getLayoutInflater().inflate(R.layout.subnav_menu, subnavContainer, false);
		socialNav = (RadioGroup) getLayoutInflater().inflate(R.layout.subnav_menu, subnavContainer, false);
		List<RadioData> rd = new ArrayList<RadioData>(2);
		rd.add(new RadioData("Videos", NEWS_VIDEOS));
		rd.add(new RadioData("Headlines", NEWS_ARTICLES));
		rd.add(new RadioData("Slideshows", NEWS_SLIDESHOWS));
		rd.add(new RadioData("Contact Us", NEWS_CONTACT_US));
		populateRadioGroup(newsNav, rd);
		rd = new ArrayList<RadioData>(4);
		rd.add(new RadioData("Facebook", SOCIAL_FACEBOOK));
		rd.add(new RadioData("Twitter", SOCIAL_TWITTER));
		rd.add(new RadioData("u Local", SOCIAL_ULOCAL));
		rd.add(new RadioData("More Mobile", SOCIAL_MORE_MOBILE));
		populateRadioGroup(socialNav, rd);
		rd = new ArrayList<RadioData>(2);
		rd.add(new RadioData("Info & Checklists", PREPARE_CHECKLISTS));
		rd.add(new RadioData("Videos", PREPARE_VIDEOS));
		populateRadioGroup(prepareNav, rd);

		// Setup the WebView use of fragments.
		liveFragment.layoutId = R.layout.live_frag;
		liveFragment.setManageSize(false);
		liveFragment.recordHits = true;
		liveFragment.enableJavascript = true;
		newsVideosFragment.analyticsPart = "News";
		prepVideosFragment.analyticsPart = "Prepare";

		// The news and slideshow lists share the activity's AdManager.
		newsListFragment.adManager = adManager;
		slideshowListFragment.adManager = adManager;

		// The restored config lets an offline onStart go on without a download. A failed parse is
		// only logged, and data stays set with whatever fields were assigned before the error.
		if (savedInstanceState != null && savedInstanceState.getString("data") != null) {
			data = new DataManager(this);

			try {
				data.parseResponse(savedInstanceState.getString("data"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends one button per entry after any existing children, so callers that repopulate a group
	 * clear it first. Each button carries its RadioData tag for SubnavListener.
	 */
	public void populateRadioGroup(RadioGroup rg, List<RadioData> rd) {
		for (int i = 0; i < rd.size(); ++i) {
			RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.subnav_button, rg, false);
			button.setText(rd.get(i).text);
			button.setTag(rd.get(i).tag);
			button.setOnClickListener(subnavListener);
			rg.addView(button);
		}
	}

	/**
	 * tag is either an Integer section constant or a String map URL.
	 */
	public static class RadioData {
		public RadioData(String t, Object g) {
			text = t;
			tag = g;
		}

		public String text;
		public Object tag;
	}

	@Override
	public void onBackPressed() {
		if (currentFragment instanceof WebViewFragment) {
			// The WebView fragment gets Back first; the activity handles it only when that call
			// returns false.
			if (!((WebViewFragment) currentFragment).onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			// The subnav is made visible again, since opening Live hides it.
			subnavContainer.setVisibility(View.VISIBLE);
			super.onBackPressed();
		}
	}
	
	public boolean isRunning() {
		return started;
	}

	@Override	
	public void onStart() {
		super.onStart();
		started = true;
		
			if (resumingFromSub) {
				resumingFromSub = false;
			} else {
	         // Hide the main layout and only show the splash page.
				findViewById(R.id.main).setVisibility(View.GONE);
				findViewById(R.id.splash).setVisibility(View.VISIBLE);
				
	         // Online starts a fresh load even when restored data exists. Offline, restored data
	         // goes on as if loaded; with no data, the alert exits the activity when dismissed.
	         if (isOnline()) {
	         	// Each online start uses a new DataManager, because an AsyncTask can be executed
	         	// only once.
	         	data = new DataManager(this);
	         	data.execute(getString(R.string.json_url));
	         } else if (data == null) {
	            alert("You must be connected to the internet to use this application.", true);
	         } else {
	         	onDataLoaded();
	         }
	      }
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Ads and any pending live update stop while the activity is not visible.
		adManager.stop();
		handler.removeCallbacks(liveUpdateTask);
		started = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resumingFromSub = true;
		// Location services can connect once the user has resolved their failure.
		if (requestCode == AdManager.CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode == RESULT_OK) {
			adManager.mLocationClient.connect();
		}
	}

	public void onDataLoaded() {
		// When called while stopped, nothing is set up; the next onStart that is not a return from
		// a sub-activity loads again.
		if (started) {
			new AlertLoader(this).execute(data.alertsUrl);
						
			if (!crittercismLoaded) {
	         Crittercism.initialize(getApplicationContext(), data.crittercism);
	         crittercismLoaded = true;
			}
			
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// Every page view is sent to both trackers.
			trackers = new Tracker[]{analytics.getTracker(data.analyticsCorpId), analytics.getTracker(data.analyticsAppId)};
			
         // These URLs exist only once the config is parsed, so the WebView fragments receive them
         // here.
         liveFragment.setUrl(data.livewireUrl);
         facebookFragment.enableJavascript = true;
         facebookFragment.setUrl(data.facebookUrl);
		}
	}

	public void alertsLoaded(List<Object> alerts) {
		data.alerts = alerts;
      // Builds "Local Alerts", then "Watches/Warnings" when there are alerts, then one button per
      // map from index 1. Example: 3 maps and some alerts give Local Alerts, Watches/Warnings, map
      // 1 and map 2, four buttons in all. maps.get(0) gets no button.
      List<RadioData> rd = new ArrayList<RadioData>(data.maps.size() + 2);
      rd.add(new RadioData("Local Alerts", ALERTS));
      if (alerts.size() > 0) {
         rd.add(new RadioData("Watches/Warnings", ALERTS_WATCHES));
      }
      for (int i = 1; i < data.maps.size(); ++i) {
         Map map = data.maps.get(i);
         rd.add(new RadioData(map.title, map.url));
      }
      // Cleared first because populateRadioGroup only appends, and alertsLoaded can run again on a
      // later start.
      alertsMapsNav.removeAllViews();
      populateRadioGroup(alertsMapsNav, rd);

      // Prepare the alerts fragment.
      if (alerts.size() > 0) {
         alertListFragment.setAlerts(alerts);
      }
      alertsFragment = new AlertsFragment();

      // Click the alerts/maps button to show its subnav.
      ((RadioButton) findViewById(R.id.alerts_maps_btn)).performClick();
		findViewById(R.id.main).setVisibility(View.VISIBLE);
		findViewById(R.id.splash).setVisibility(View.GONE);

      // Show the alerts fragment.
      alertsFragment.setHasAlerts(alerts.size() > 0);
      // alertsFragment is already current after the click chain, so this call returns without
      // starting a transaction.
      setFragment(alertsFragment);
	}

	public void onDataFailure() {
		// The true flag makes dismissing the dialog finish the activity.
		alert("Unable to retrieve data from the server.", true);
	}

	public void trackPageView(String pageName) {
		if (trackers != null) {
			for (int i = 0; i < trackers.length; ++i) {
				Tracker tracker = trackers[i];
				// The screen name wraps the page name; for example, "News_Videos" becomes
				// "/Tornadoes App_News_Videos_Android".
				tracker.send(MapBuilder.createAppView().set("&cd", "/Tornadoes App_" + pageName + "_Android").build());
			}
		}
	}

	public void alert(String message, final boolean exit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if (exit) {
					finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		// While stopped, the dialog is built but never shown, so an exit request is never carried
		// out.
		if (started) {
			alert.show();
		}
	}

	private Boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as offline.
		if (ni == null || !ni.isConnected()) {
			return false;
		}

		return true;
	}

	private class MainNavListener implements OnClickListener {
		public void onClick(View v) {
			// Leaving Live cancels the pending delayed update.
			if (v.getId() != R.id.live_btn) {
				stopLiveFragmentUpdater();
			}
			if (v.getId() == R.id.alerts_maps_btn) {
				setNavGroup(alertsMapsNav);
			} else if (v.getId() == R.id.live_btn) {
				trackPageView("LiveWire_Index");
				startLiveFragmentUpdater();
				liveFragment.reset();
				setFragment(liveFragment);
				// Live has no subnav; passing null hides the container and refreshes the ad.
				setNavGroup(null);
			} else if (v.getId() == R.id.news_btn) {
				setNavGroup(newsNav);
			} else if (v.getId() == R.id.social_btn) {
				setNavGroup(socialNav);
			} else if (v.getId() == R.id.prepare_btn) {
				setNavGroup(prepareNav);
			}
		}
	}

	private class SubnavListener implements OnClickListener {

		public void onClick(View v) {
			// Runs on every subnav click, including the programmatic first-button click from
			// setNavGroup.
			adManager.refreshAd(adFrame, data.dfpAdUnitId);
			RadioButton button = (RadioButton) v;
			// A String tag is a map URL, and the page name uses the button text, e.g. "Maps &
			// Alerts_" plus the map title.
			if (v.getTag().getClass() == String.class) {
				trackPageView("Maps & Alerts_" + button.getText());
				mapFragment.setMapUrl(v.getTag().toString());
				setFragment(mapFragment);
			} else {
				// Integer tags pick the section; ALERTS_WATCHES and SOCIAL_MORE_MOBILE send no
				// page view.
				switch ((Integer) v.getTag()) {
				case ALERTS:
					trackPageView("Maps & Alerts_Alerts");
					setFragment(alertsFragment);
					break;
				case ALERTS_WATCHES:
					setFragment(alertListFragment);
					break;
				case SOCIAL_FACEBOOK:
					trackPageView("Social_Facebook");
					facebookFragment.reset();
					setFragment(facebookFragment);
					break;
				case SOCIAL_MORE_MOBILE:
					setFragment(moreMobileFragment);
					break;
				case SOCIAL_TWITTER:
					trackPageView("Social_Twitter");
					setFragment(twitterAccountListFragment);
					break;
				case SOCIAL_ULOCAL:
					trackPageView("Social_u Local");
					setFragment(ulocalFragment);
					break;
				case NEWS_CONTACT_US:
					trackPageView("News_Contact Us");
					setFragment(contactFragment);
					break;
				case NEWS_ARTICLES:
					trackPageView("News_Headlines");
					// List URLs are handed over from the config on each click.
					newsListFragment.setUrl(data.newsArticlesUrl, MediaListFragment.ENCLOSURE);
					setFragment(newsListFragment);
					break;
				case NEWS_SLIDESHOWS:
					trackPageView("News_Slideshows");
					slideshowListFragment.setUrl(data.newsSlideshowsUrl, MediaListFragment.ENCLOSURE);
					setFragment(slideshowListFragment);
					break;
				case NEWS_VIDEOS:
					trackPageView("News_Videos");
					newsVideosFragment.setUrl(data.newsVideosUrl, MediaListFragment.THUMBNAIL);
					setFragment(newsVideosFragment);
					break;
				case PREPARE_CHECKLISTS:
					trackPageView("Prepare_Info & Checklists");
					checklistFragment.setUrl(data.checklistsUrl, MediaListFragment.ENCLOSURE);
					setFragment(checklistFragment);
					break;
				case PREPARE_VIDEOS:
					trackPageView("Prepare_Videos");
					prepVideosFragment.setUrl(data.prepVideosUrl, MediaListFragment.THUMBNAIL);
					setFragment(prepVideosFragment);
					break;
				}
			}
		}
	}

	private void setNavGroup(RadioGroup group) {
		// The container holds at most one subnav group at a time.
		subnavContainer.removeAllViews();
		if (group != null) {
			subnavContainer.addView(group);
			subnavContainer.setVisibility(View.VISIBLE);
			// Clicking the first button opens a section on its first entry; for example, News
			// opens Videos.
			group.getChildAt(0).performClick();
		} else {
			subnavContainer.setVisibility(View.GONE);
			adManager.refreshAd(adFrame, data.dfpAdUnitId);
		}
	}

	/**
	 * Replaces the fragment. Also clears the back-stack.
	 * 
	 * @param newFragment
	 *           The fragment to replace the current fragment.
	 */
	private void setFragment(Fragment newFragment) {
		// Only do something if the requested fragment is not the current one.
		if (newFragment != currentFragment) {
			FragmentManager fm = getSupportFragmentManager();
			// popBackStack is asynchronous, so the count stays fixed during the loop and one pop
			// is queued per entry.
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.popBackStack();
			}
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frag_holder, newFragment);
			// Commits only while started, because committing after the state is saved throws
			// IllegalStateException. currentFragment is updated either way.
			if (started) {
				ft.commit();
			}
			this.currentFragment = newFragment;
		}
	}

	private void startLiveFragmentUpdater() {
		// 30000 ms is 30 s; the task runs once for each call.
		handler.postDelayed(liveUpdateTask, 30000);
	}

	private void stopLiveFragmentUpdater() {
		handler.removeCallbacks(liveUpdateTask);
	}

}
