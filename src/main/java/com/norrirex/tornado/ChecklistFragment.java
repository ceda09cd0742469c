/*
 * Shows checklist feed items as rows with a title and an image, and opens the tapped item in a
 * reused NewsItemFragment. createAdapter supplies the row Adapter. Its getView reuses rows,
 * cancels any image load still tied to a reused row and starts a new BitmapLoader with a fallback
 * icon. Each image URL is the enclosure or the thumbnail, depending on imageSource.
 */
package com.norrirex.tornado;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ChecklistFragment extends NewsListFragment implements RSSConsumer {
  public String url;
  protected NewsItemFragment itemFragment = new NewsItemFragment();


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    	// This is the same object the adapter holds, so clearing pubDate below also changes it in
    	// the list.
    	RSSItem item = (RSSItem) getListAdapter().getItem(position);
        ((MainActivity) getActivity()).trackPageView("Prepare_Checklists_" + item.title);
        // Replace the list with the item fragment
        item.pubDate = null;
    	itemFragment.setNewsItem(item);
    	FragmentManager mgr = getFragmentManager();
    	FragmentTransaction trans = mgr.beginTransaction();
    	trans.hide(this);
    	// Hiding this list and replacing it on the back stack lets Back return to the list.
    	trans.replace(R.id.frag_holder, itemFragment);
    	trans.addToBackStack(null);
    	trans.commit();
	}

    protected ArrayAdapter<RSSItem> createAdapter(List<RSSItem> objects) {
        // -1 is passed because getView inflates menu_item itself.
        return new Adapter(getActivity(), -1, objects);
    }

    public class Adapter extends MediaListFragment.Adapter {
        protected int resourceId;

        public Adapter(Context context, int resourceId, List<RSSItem> objects) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.menu_item, parent, false);
            } else {
                view = convertView;
            }
            RSSItem item = getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.menu_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.menu_image);
            // Clears the reused row's old image so it does not show while the new one loads.
            imageView.setImageDrawable(null);
            textView.setText(item.title);
            BitmapLoader loader = (BitmapLoader) imageView.getTag();
            if (loader != null) loader.cancel(true);
            String url;
            // ENCLOSURE picks the enclosure URL. Any other value picks the thumbnail.
            if (imageSource == ENCLOSURE)
                url = item.enclosureUrl;
            else
                url = item.thumbnail;
            loader = new BitmapLoader(imageView, R.drawable.fallback_icon);
            // execute returns the task itself, so the tag keeps it for cancellation when this row
            // is reused.
            imageView.setTag(loader.execute(new String[]{url}));
            return view;
        }
    }
}
