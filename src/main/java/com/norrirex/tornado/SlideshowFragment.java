/*
 * Shows the enclosure images of one feed item as a slideshow, one slide at a time with its number
 * and caption. The item comes from setRSSItem, or from an RSSLoader passed to setRSSLoader, whose
 * first loaded item is used. populate resets to the first slide when the view exists; otherwise
 * onCreateView does it once the view is built. The prev and next buttons, and horizontal flings
 * that click them, move position within the enclosure list, and loadCurrentSlide redraws for that
 * position. The activity's sub-navigation is hidden while the fragment is started and shown again
 * when it stops.
 */
package com.norrirex.tornado;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class SlideshowFragment extends Fragment implements View.OnTouchListener {

    private RSSItem item;
    /**
     * Index into both item.enclosureUrls and item.captions; the button handlers keep it between 0
     * and size - 1.
     */
    private int position;
    private RSSLoader loader;

    private ProgressBar progress;
    private TextView titleView;
    private TextView numbersView;
    private TextView captionView;
    private ImageView imageView;

    public AdManager adManager;

    protected View prevButton;
    protected View nextButton;

    protected GestureDetector swipeDetector;
    protected int swipeMinDistance;
    protected int swipeThresholdVelocity;

    /**
     * Kept in a field because the loader holds it only weakly; this reference keeps it alive as
     * long as the fragment is. A failed load leaves the current item on screen.
     */
    private RSSConsumer consumer = new RSSConsumer() {
        public void onRSSLoaded(List<RSSItem> items) {
            if (items.size() > 0) setRSSItem(items.get(0));
        }
        public void onRSSFailure() {}
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.slideshow_frag, container, false);

        // Intialize swipe detector fields.
        final ViewConfiguration vc = ViewConfiguration.get(getActivity());
        // A fling counts as a swipe when it covers more than the touch slop horizontally and is
        // faster than the minimum fling velocity.
        swipeMinDistance = vc.getScaledTouchSlop();
        swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
        swipeDetector = new GestureDetector(new SwipeDetector());
        // Touches on the root view go to the gesture detector through onTouch.
        view.setOnTouchListener(this);

        // Get references to UI widgets
        progress = (ProgressBar)view.findViewById(R.id.slideshow_progress);
        titleView = (TextView)view.findViewById(R.id.slideshow_title);
        numbersView = (TextView)view.findViewById(R.id.slideshow_numbers);
        captionView = (TextView)view.findViewById(R.id.slideshow_caption);
        imageView = (ImageView)view.findViewById(R.id.slideshow_image);
        prevButton = view.findViewById(R.id.slideshow_prev);
        nextButton = view.findViewById(R.id.slideshow_next);

        // Register an event handler for the Buttons.
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At the first slide a tap does nothing, not even an ad refresh.
                if (position > 0) {
                	adManager.refreshAd();
                    position--;
                    loadCurrentSlide();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops at the last slide; for an item with no enclosures the bound is -1, so
                // nothing moves.
                if (position < item.enclosureUrls.size()-1) {
                	adManager.refreshAd();
                    position++;
                    loadCurrentSlide();
                }
            }
        });

        if (item != null) populate();
        return view;
    }

    // hide sub_nav
    public void onStart(){
        super.onStart();
        try {
            // findViewById gives null when the activity has no such view, and the try swallows the
            // exception that follows.
            getActivity().findViewById(R.id.subnav_container).setVisibility(View.GONE);
        }  catch(Exception e) {
        }
    }
    // show sub_nav
    public void onStop(){
        super.onStop();
        // Detaching the consumer keeps a load that finishes while the fragment is stopped from
        // changing this fragment.
        if (loader != null) loader.removeConsumer(consumer);
        try {
            getActivity().findViewById(R.id.subnav_container).setVisibility(View.VISIBLE);
        }  catch(Exception e) {
        }
    }

    public void setRSSItem(RSSItem item) {
        this.item = item;
        // Without a view, onCreateView shows the item once the view is built.
        if (getView() != null && item != null) populate();
    }

    public void setRSSLoader(RSSLoader loader) {
        this.loader = loader;
        // The loader holds the consumer weakly; the consumer field keeps it reachable.
        loader.addConsumer(consumer);
    }

    private void populate() {
        if (item != null) {
            titleView.setText(Html.fromHtml(item.title));
            // Every newly set item starts at its first slide.
            position = 0;
            loadCurrentSlide(); 
        } else {
            clearView();
        }
    }

    private void clearView() {
        titleView.setText("");
        progress.setVisibility(View.VISIBLE);
        numbersView.setText("");
        captionView.setText("");
        imageView.setImageDrawable(null);
    }

    private void loadCurrentSlide() {
        // An item without enclosures shows its title alone.
        if (item.enclosureUrls.isEmpty()) return;
        // Show the slide number as "1/5".
        String html = (position + 1) + "/" + item.enclosureUrls.size();
        numbersView.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);

        // captions runs parallel to enclosureUrls, so the same position gives this slide's
        // caption. A slide without one gets no caption.
        String caption = item.captions.get(position);
        captionView.setText(caption != null ? Html.fromHtml(caption) : "");
        if (captionView.getLineCount() > 4) {
            // A caption longer than four lines is cut to the end of the fourth line minus three
            // characters, and "..." is added so it still fits in four lines. For example, if the
            // fourth line ends at character 200, the first 197 characters are kept and followed by
            // "...".
            int lineEndIndex = captionView.getLayout().getLineEnd(3);
            String text = captionView.getText().subSequence(0, lineEndIndex - 3) +"...";
            captionView.setText(text);
        }
        // Each slide change starts its own BitmapLoader, which fills the shared image view.
        new BitmapLoader(imageView).execute(item.enclosureUrls.get(position));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned; its true from onDown is what keeps the rest of the
        // gesture coming to this view.
        return swipeDetector.onTouchEvent(event);
    }

    class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
        // Taking the down event is what brings the rest of the gesture to this view.
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A right-to-left fling (the start x is larger than the end x) goes to the next
                // slide, and a left-to-right fling to the previous one. Calling performClick
                // reuses the buttons' bounds checks and ad refresh.
                if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                    nextButton.performClick();
                }  else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                    prevButton.performClick();
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

}
