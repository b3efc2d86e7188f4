/*
 * Lists the comments of one gallery inside a pager page. The fragment is built with newInstance,
 * which stores the gallery as a parcelable argument; onActivityCreated reads it back from
 * mRequestBundle before onResume triggers the first load. A Comments event feeds onSuccess, which
 * flattens top-level comments and their replies into rows, inserts one banner, and saves the
 * paging cursor used by apiRequest. If no rows result, a no-comments screen with a banner is shown
 * instead. The pager can also ask it to reload its banner, scroll to the top, or share touch
 * scrolling with an outer ScrollView.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.gallery.GalleryCommentReplyRow;
import com.lormelor.fanpage.ui.widget.row.gallery.GalleryCommentRow;
import com.lormelor.fanpage.ui.widget.row.home.BannerRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Comment;
import com.lormelor.youmedia.api.model.Comments;
import com.lormelor.youmedia.api.model.Gallery;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * mostra la lista di commenti per una gallery
 * in un fragment che dovrà stare all'interno di un view pager
 */
public class GalleryCommentsFragment
        extends YouMediaListFragment<Comments>
        implements GalleryPagerElement {

    GalleryCommentsAdapter mGalleryCommentsAdapter;

    Gallery mGallery;

    ListView mListView;

    public GalleryCommentsFragment() {
    }

    public static GalleryCommentsFragment newInstance(Gallery gallery) {

        GalleryCommentsFragment fragment = new GalleryCommentsFragment();

        Bundle args = new Bundle();
        // This key must match the one read in onActivityCreated, or mGallery stays null and
        // apiRequest cannot build the URL.
        args.putParcelable("com.lormelor.fanpage.EXTRA_GALLERY", gallery);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setMaxSfrens(0);

        try {
            mListView = getListView();
        } catch (Exception ex) {
            return;
        }

        // onResume runs after onActivityCreated, so the gallery is set before the first apiRequest
        // and before any banner request uses its category and author.
        mGallery = (Gallery) mRequestBundle.getParcelable("com.lormelor.fanpage.EXTRA_GALLERY");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (mGalleryCommentsAdapter == null) {
            mGalleryCommentsAdapter = new GalleryCommentsAdapter(getActivity(), inflater);
        } else {
            if (!isFirstRequest.get())
                setListShownNoAnimation(true);
        }
        setListAdapter(mGalleryCommentsAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                AbstractRow row = mGalleryCommentsAdapter.getItem(pos - mListView.getHeaderViewsCount());
                row.onTapped();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Comments load only once; later resumes keep the rows already shown.
        if (isFirstRequest.get()) {
            getData();
        }
    }

    /**
     * EventBus delivers the Comments reply here by parameter type; onComplete then clears
     * isRequesting.
     */
    public void onEvent(Comments comments) {
        onSuccess(comments);
        onComplete();
    }

    public void onSuccess(Comments comments) {
        super.onSuccess(comments);
        try {
            super.onSuccess(comments);
            int sfrensCounter = 0;

            // Each comment's replies are added right after it, one level deep, so the rows keep
            // the thread order.
            if (comments.data != null)
                for (Comment cmt : comments.data) {
                    mGalleryCommentsAdapter.add(new GalleryCommentRow(cmt, getActivity()));
                    if (cmt.comments != null) {
                        for (Comment rcmt : cmt.comments.data) {
                            mGalleryCommentsAdapter.add(new GalleryCommentReplyRow(rcmt, getActivity()));
                        }
                    }
                    sfrensCounter++;
                    // The banner goes after the first top-level comment and its replies. For
                    // example, three comments with two replies each give C1, R, R, banner, C2, R,
                    // R, C3, R, R, which is ten rows.
                    if (sfrensCounter == 1) {
                        PublisherAdRequest newAdRequest = CommonUtilities.createAdRequestFromYoumediaGallery(mGallery.category.label, mGallery.author.username);
                        mGalleryCommentsAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner2, newAdRequest));
                    }
                }

            // The cursor is replaced only when the reply has a next page; otherwise the stored
            // value is left as it was.
            if (comments.paging != null) {
                // se è un next vuol dire che ho paging
                if (comments.paging.next != null) {
                    // qui setto il cursor per la prossimo pagina di dati
                    setNextData(comments.paging.cursors.after);
                }
            }

            // sfrensCounter counts only top-level comments; when no rows have been loaded at all,
            // the "no comments" screen with a banner is shown instead of the list.
            if (sfrensCounter > 0 || mGalleryCommentsAdapter.getCount() > 0) {
                setListShown(true);

                isFirstRequest.compareAndSet(true, false);
            } else {
                // The empty screen gets its own banner built from the gallery's category and
                // author.
                PublisherAdRequest adRequest = CommonUtilities.createAdRequestFromYoumediaGallery(mGallery.category.label, mGallery.author.username);

                setNoContentsScreen("Nessun commento!", "Nessuno ha commentato la gallery",
                        admobManager.getAdView(R.layout.listitem_banner2, adRequest));
                setListShown(false);
            }

        } catch (Exception e) {
            // Any error while building rows is reported as a failure of the request.
            e.printStackTrace();
            onFailure(new YouMediaApiException());
        }
    }

    @Override
    public void apiRequest(Boolean forceRefresh) {

        // ricostruisce l'url della gallery in https, senza query
        Uri someUri = Uri.parse(mGallery.url);
        Uri uri = new Uri.Builder().scheme("https").authority(someUri.getAuthority()).path(someUri.getPath()).build();

        // A stored cursor asks for the page after it; with no cursor the first page is requested.
        if (getNextData() != null) {
            mApi.getComments(null, uri.toString(), getNextData(), forceRefresh);
        } else mApi.getComments(null, uri.toString(), null, forceRefresh);
    }

    class GalleryCommentsAdapter extends ImprovedArrayAdapter<AbstractRow> {
        public GalleryCommentsAdapter(Context context, LayoutInflater inflater) {
            super(context, inflater);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = getItem(position).getView(getLayoutInflater(), convertView, parent, false);
            return convertView;
        }

        @Override
        public boolean isEnabled(int i) {
            AbstractRow row = getItem(i);
            // Only rows that report themselves as tappable receive clicks.
            return row.isTappable();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
    }

    @Override
    public void updateBanner() {
        if (isAdded()) {
            retryData();
        }
    }

    @Override
    public void scrollOnTheTop() {
        smoothScrollToTop();
    }

    @Override
    public void disableScroll(Boolean disable, final ScrollView scrollView) {
        Log.d("Debug", "ListFragment disableScroll " + disable + " " + mList);

        if (mList != null) {
            if (disable) {
                mList.setOnTouchListener(null);
            } else {
                mList.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.d("Debug", "onTouch ");
                        if (scrollView != null) {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                            int action = event.getActionMasked();
                            switch (action) {
                                case MotionEvent.ACTION_UP:
                                    scrollView.requestDisallowInterceptTouchEvent(false);
                            }
                        }

                        return false;
                    }
                });
            }
        }
    }

}
