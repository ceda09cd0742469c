/*
 * Feed list whose row taps open the tapped item in one reused SlideshowFragment. A tap records a
 * page view, refreshes the ad, and passes the item and this list's ad manager to the slideshow. It
 * then hides the list and swaps the slideshow in on the back stack.
 */
package com.norrirex.tornado;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

public class SlideshowListFragment extends MediaListFragment {

    private SlideshowFragment slideshowFragment = new SlideshowFragment();
    
    public void onListItemClick(ListView l, View v, int position, long id) {
        RSSItem item = (RSSItem)getListAdapter().getItem(position);
        ((MainActivity)getActivity()).trackPageView("News_Slideshows_"+item.title);
        adManager.refreshAd();
        slideshowFragment.setRSSItem(item);
        // The slideshow's buttons call adManager.refreshAd, so the manager has to be passed before
        // they can be tapped.
        slideshowFragment.adManager = adManager;

        // Switch fragments
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction trn = mgr.beginTransaction();
        trn.hide(SlideshowListFragment.this);
        trn.replace(R.id.frag_holder, slideshowFragment);
        trn.addToBackStack(null);
        trn.commit();
    }

}
