package com.norrirex.tornado;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the Twitter accounts held in the activity's data and opens the tapped account's mobile
 * tweets page in one reused WebViewFragment. onAttach keeps the activity, which onCreateView then
 * uses as the adapter's context and as the source of the accounts. The adapter draws each
 * account's display name and @-prefixed screen name. A tap records a page view, points the web
 * fragment at the account's page and swaps it in on the back stack, so Back returns to the list.
 */
public class TwitterAccountListFragment extends ListFragment {

    protected MainActivity activity;
    private WebViewFragment webFragment = new WebViewFragment();
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity; any other activity throws
        // ClassCastException here.
        this.activity = (MainActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here, so it is in place before any tap can show the web fragment.
        webFragment.enableJavascript = true;
        // The adapter is rebuilt each time the view is created, including on return from the back
        // stack.
        setListAdapter(new TwitterAccountAdapter(activity, R.layout.twitter_account_item, activity.data.twitterAccounts));
        return inflater.inflate(R.layout.twitter_account_list_frag, container, false);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        TwitterAccount account = (TwitterAccount)getListAdapter().getItem(position);
        ((MainActivity)getActivity()).trackPageView("Social_Twitter_"+account.screenName);

        String url = "https://mobile.twitter.com/" + account.screenName + "/tweets";
        webFragment.setUrl(url);
        
        // Switch fragments
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction trn = mgr.beginTransaction();
        trn.hide(this);
        trn.replace(R.id.frag_holder, webFragment);
        trn.addToBackStack(null);
        trn.commit();
    }

    /**
     * Inner class defining a custom ArrayAdapter used with the ListView.
     */
    public static class TwitterAccountAdapter extends ArrayAdapter<TwitterAccount> {
        protected int resourceId;

        public TwitterAccountAdapter(Context context, int resourceId, List<TwitterAccount> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on each call; convertView is not reused.
            View row = inflater.inflate(resourceId, parent, false);

            TwitterAccount account = getItem(position);
            TextView realView = (TextView)row.findViewById(R.id.twitter_account_real_name);
            TextView snView = (TextView)row.findViewById(R.id.twitter_account_screen_name);
            realView.setText(account.realName);
            snView.setText("@"+account.screenName);

            return row;
        }
    }

}
