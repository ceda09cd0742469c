/*
 * Video feed list. Tapping a row records a page view under analyticsPart and starts VideoActivity
 * with the pre-roll video address and the item's media url. The result comes back to
 * onActivityResult, which only sets returning, and isVideo keeps the play arrow visible on rows.
 */
package com.norrirex.tornado;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

/**
 * Fragment that is responsible for Video List UI.
 */
public class VideoListFragment extends MediaListFragment {

    // true after coming back from an intermediary screen (dealing with onActivityResult)
    public boolean returning = false;
    public String url;
    /**
     * Hides MediaListFragment's analyticsPart; the code here reads this field, which starts empty.
     */
    public String analyticsPart = "";
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        RSSItem item = (RSSItem)getListAdapter().getItem(position);
        MainActivity activity = (MainActivity)getActivity();

        activity.trackPageView(analyticsPart+"_Videos_"+item.title);
        
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("pre_roll_url", activity.data.prerollVideo);
        // mediaUrl is the url attribute of the item's media:content tag, or null if the feed has
        // none.
        intent.putExtra("video_url", item.mediaUrl);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for any request and result code.
        returning = true;
    }
    
    @Override
    protected boolean isVideo() {
        return true;
    }
}
