/*
 * Feed list whose row taps open the tapped item in one reused NewsItemFragment. A tap refreshes
 * the ad, records a page view and hands the item to the detail fragment. It then hides the list
 * and swaps the detail in with a back-stack entry, so Back returns to the list.
 */
package com.norrirex.tornado;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

public class NewsListFragment extends MediaListFragment implements RSSConsumer {
    public boolean returning = false;
    
    /**
     * One instance serves every tap; setNewsItem updates it whether or not its view exists.
     */
    private NewsItemFragment itemFragment = new NewsItemFragment();

    public void onListItemClick(ListView l, View v, int position, long id) {
    	adManager.refreshAd();
    
        RSSItem item = (RSSItem)getListAdapter().getItem(position);
        
        ((MainActivity)getActivity()).trackPageView("News_Headlines_"+item.title+"_Android");
        
        itemFragment.setNewsItem(item);

        // Switch fragments
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction trn = mgr.beginTransaction();
        trn.hide(NewsListFragment.this);
        trn.replace(R.id.frag_holder, itemFragment);
        trn.addToBackStack(null);
        trn.commit();
    }

}
