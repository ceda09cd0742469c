package com.norrirex.tornado;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed-backed list. setUrl loads the items; subclasses decide what a click does and whether rows
 * show a play arrow.
 */
public abstract class MediaListFragment extends ListFragment implements RSSConsumer {

    /**
     * Values for imageSource. ENCLOSURE takes the row image from enclosureUrl; any other value
     * takes it from thumbnail.
     */
    public static final int ENCLOSURE = 0;
    public static final int THUMBNAIL = 1;

    public AdManager adManager;

    protected String analyticsPart;
    protected String analyticsSection;

    protected int imageSource;
    private RSSLoader loader;
    /**
     * The finished load's items, empty after a failure; null while the load is pending.
     */
    private List<RSSItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_frag, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner shows while the load is pending. A load that finished before the view
        // existed is shown now.
        if (getListAdapter() == null) {
            if (items != null) onRSSLoaded(items);
            else getView().findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
        }
    }

    public void setUrl(String url, int imageSource) {
        this.imageSource = imageSource;
        // The old feed's rows and empty view are dropped so they are not shown while the new feed
        // loads. Before the view exists, onResume shows the spinner instead.
        setListAdapter(null);
        items = null;
        if (getView() != null) {
            getView().findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.list_empty).setVisibility(View.GONE);
        }
        // Each call needs a new loader, because an AsyncTask can be executed only once. A pending
        // one is cancelled so that the old feed cannot arrive after this one.
        if (loader != null) loader.cancel(true);
        loader = new RSSLoader(this);
        loader.execute(url);
    }

    @Override
    public void onRSSFailure() {
        items = new ArrayList<RSSItem>(0);
        // The failure views are updated only while resumed and with a view; otherwise onResume
        // shows them.
        if (isResumed() && getView() != null) {
            getView().findViewById(R.id.list_progress).setVisibility(View.GONE);
            getView().findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRSSLoaded(List<RSSItem> items) {
        this.items = items;
        if (getView() != null) {
            getView().findViewById(R.id.list_progress).setVisibility(View.GONE);
            // An empty feed shows the empty view rather than an empty list.
            if (items.size() > 0) {
                setListAdapter(createAdapter(items));
            } else {
                getView().findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
            }
        }
    }

    protected ArrayAdapter<RSSItem> createAdapter(List<RSSItem> items) {
        return new Adapter(getActivity(), -1, items);
    }

    protected boolean isVideo() {
        return false;
    }

    public class Adapter extends ArrayAdapter<RSSItem> {
        public Adapter(Context context, int textViewResourceId, List<RSSItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row;
            if (convertView == null) {
                row = inflater.inflate(R.layout.video_item, parent, false);
            } else {
                row = convertView;
            }

            RSSItem item = getItem(position);

            // Get references to UI widgets
            TextView titleView = (TextView)row.findViewById(R.id.video_list_title);
            ImageView imageView = (ImageView)row.findViewById(R.id.video_list_image);
            // A recycled row would otherwise show the previous item's image until the new one
            // arrives.
            imageView.setImageDrawable(null);
            TextView dateView = (TextView)row.findViewById(R.id.video_list_date);

            titleView.setText(item.title);

            try {
                // A missing or unparsable pubDate makes getPubDate return null, formatting null
                // throws, and the date is left blank.
                SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM dd, yyyy");
                dateView.setText(displayFormat.format(item.getPubDate()));
            } catch (Exception e) {
                dateView.setText("");
            }

            // The tag holds the row's previous image load. It is cancelled so a late result cannot
            // overwrite this row's image.
            BitmapLoader tag = (BitmapLoader)imageView.getTag();
            if (tag != null) tag.cancel(true);
            String url;
            if (imageSource == ENCLOSURE) {
                url = item.enclosureUrl;
            } else {
                url = item.thumbnail;
            }
            imageView.setTag(new BitmapLoader(imageView, R.drawable.fallback_icon).execute(url));

            // isVideo is fixed per subclass, so a recycled row never needs the arrow shown again.
            if (!isVideo()) {
                row.findViewById(R.id.video_list_play_arrow).setVisibility(View.GONE);
            }

            return row;
        }
    }
}
