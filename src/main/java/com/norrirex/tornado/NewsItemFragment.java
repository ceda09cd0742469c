/*
 * Shows one feed item as a detail page. setNewsItem copies the item's title, parsed date and
 * description into fields, and populate writes them into the three text views. Either call order
 * works: setNewsItem fills the views at once only when a view exists, and onCreateView fills them
 * when an item was set before the view was made.
 */
package com.norrirex.tornado;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsItemFragment extends Fragment {

    protected String title;
    protected Date date;
    protected String data;

    protected TextView titleView;
    protected TextView dateView;
    protected TextView bodyView;

    public void setNewsItem(RSSItem item) {
        date = item.getPubDate();
        title = item.title;
        data = item.description;
        if (getView() != null) populate();
    }

    private void populate() {
        // The description is rendered as HTML, then plain web addresses in it become links, and
        // LinkMovementMethod makes those links respond to taps.
        bodyView.setText(Html.fromHtml(data));
        Linkify.addLinks(bodyView, Linkify.WEB_URLS);
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());

        titleView.setText(title);
        Linkify.addLinks(titleView, Linkify.WEB_URLS);
        // getPubDate gives null for a missing or unparseable date, and then the date view keeps
        // whatever text it had.
        if (date != null) {
            try {
                SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM dd, yyyy");
                dateView.setText(displayFormat.format(date));
            } catch (Exception e) {
                // Ignore.
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_item_frag, container, false);
        titleView = (TextView)view.findViewById(R.id.news_item_heading);
        dateView = (TextView)view.findViewById(R.id.news_item_date);
        bodyView = (TextView)view.findViewById(R.id.news_item_text);
        // Fills the new views with an item set earlier, detected by its description being
        // non-null.
        if (data != null) populate();
        return view;
    }

}
