/*
 * Shows one content item as the first page of a swipeable pager, then fills further pages with
 * other contents of the same topic. onActivityCreated seeds the adapter with the passed content,
 * starts an asynchronous topic request and binds the pager. The callback later gives the fetched
 * list, minus the seed, to that same adapter. The adapter and the loaded flag live on the fragment
 * instance, so a repeated onActivityCreated reuses them and makes no new request. The page
 * position is restored across recreation and reported to analytics at setup and on each swipe, and
 * onDestroy detaches the listener and the adapter.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.response.GetResponse;
import com.lormelor.fanpage.helper.FragmentArrayListPagerAdapter;
import com.lormelor.fanpage.ui.event.AnalyticsEvent;
import com.lormelor.fanpage.ui.event.FragmentAttached;
import com.lormelor.fanpage.ui.event.PagedContentEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PaginatedContentsFragment extends Fragment {

    FanpageApiController mFanpageApiController;
    private static final String KEY_CONTENT = "PaginatedContentsFragment:Content";
    private static final String KEY_CONTENT_POSITION = "PaginatedContentsFragment:ContentPosition";
    Content mContent;
    String mContentId;
    ViewPager mPaginatedContentsPager;
    PaginatedContentsAdapter mPaginatedContentsAdapter;

    int mCurrentPage = 0;
    /**
     * Set once the topic list has been applied, so later onActivityCreated calls skip the network
     * request.
     */
    boolean mContentsLoaded = false;

    public static PaginatedContentsFragment newInstance(Content content) {
        PaginatedContentsFragment pageFragment = new PaginatedContentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, content);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the page written by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_POSITION))
            mCurrentPage = savedInstanceState.getInt(KEY_CONTENT_POSITION);
        mFanpageApiController = FanpageApiController.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().post(new FragmentAttached());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging mode is announced here and withdrawn in onPause. The listener below relies on the
        // pager found in onActivityCreated; each swipe stores the position and then sends a
        // page-scroll analytics event.
        EventBus.getDefault().post(new PagedContentEvent(true));

        //Analytics: Page Scroll
        mPaginatedContentsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float posoffset, int posoffsetPix) {
            }

            @Override
            public void onPageSelected(int position) {

                mCurrentPage = position;


                //Analytics: Page Scroll
                AnalyticsEvent analyticsPageScrollEvent = new AnalyticsEvent(null, "Article", "Scroll", "Page_" + mCurrentPage);
                EventBus.getDefault().post(analyticsPageScrollEvent);
            }

        });

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().post(new PagedContentEvent(false));
    }

    @Override
    public void onDestroy() {
        // Removes the listener and empties the adapter, so neither keeps pointing at the pager or
        // the page fragments after destroy.
        if (mPaginatedContentsPager != null) {
            mPaginatedContentsPager.setOnPageChangeListener(null);
            mPaginatedContentsPager = null;
        }
        if (mPaginatedContentsAdapter != null) {
            mPaginatedContentsAdapter.clear();
            mPaginatedContentsAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null)
            mContent = getArguments().getParcelable(KEY_CONTENT);

        // The adapter is created once per instance. Its page 0 is the content given to
        // newInstance, shown before the topic list arrives.
        if (mPaginatedContentsAdapter == null) {
            mPaginatedContentsAdapter = new PaginatedContentsAdapter(getChildFragmentManager());
            mPaginatedContentsAdapter.add(mContent);
        }

        FanpageApiController.APICallback getPaginatedContentsCallback = new FanpageApiController.APICallback() {

            @Override
            public void onSuccess(FanpageApiController.ApiResponse result) {
                // Parsing and casting errors are caught below and passed to onFailure, which only
                // logs them.
                try {
                    GetResponse response = mFanpageApiController.parseGetResponse(result);
                    Log.d("PaginatedContents", "[AAAAAA] response: " + response.data);

                    // Drops the entry with the seed's id so it is not shown twice. For example, if
                    // the topic returns A, B, C and the seed is B, the list becomes A, C.
                    for (Content c : (ArrayList<Content>) response.data) {
                        if (mContent.id.equals(c.id)) {
                            ((ArrayList) response.data).remove(c);
                            // Stopping right after the removal means the for-each never advances
                            // over the list it just changed, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }

                    Log.d("PaginatedContents", "[AAAAAA] success: " + ((ArrayList) response.data).size());
                    // Runs asynchronously, often after the pager below is already bound, so the
                    // data goes to the same adapter instance the pager uses.
                    mPaginatedContentsAdapter.setData((ArrayList<Content>) response.data, true);

                    mContentsLoaded = true;
                } catch (Exception exc) {
                    Log.d("PaginatedContents", "[AAAAAA] success with failure");
                    onFailure(exc);
                }
            }

            @Override
            public void onInsufficientPrivileges(int code) {
                // Privilege errors are only logged, and the pager keeps whatever pages it already
                // has.
                Log.d("PaginatedContents", "[AAAAAA] onInsufficientPrivileges");
            }

            @Override
            public void onFailure(Exception exception) {
                Log.d("PaginatedContents", "[AAAAAA] onFailure: " + exception.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        // The request needs the content's field id. Without a field, or once the list is loaded,
        // no request is made and the pager shows only the adapter's current pages.
        if (!mContentsLoaded && mContent != null && mContent.field != null)
            mFanpageApiController.getTopicContents(getPaginatedContentsCallback, mContent.field.id, false);
        mPaginatedContentsPager = (ViewPager) getView().findViewById(R.id.pager_contents);

        mPaginatedContentsPager.setAdapter(mPaginatedContentsAdapter);
        // Applies the restored page. Before the topic list arrives, only page 0 exists.
        mPaginatedContentsPager.setCurrentItem(mCurrentPage);

        //Analytics: Page Scroll
        AnalyticsEvent analyticsPageScrollEvent = new AnalyticsEvent(null, "Article", "Scroll", "Page_" + mCurrentPage);
        EventBus.getDefault().post(analyticsPageScrollEvent);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putInt(KEY_CONTENT_POSITION, mCurrentPage);
        super.onSaveInstanceState(out);
    }

    /**
     * Pager adapter over Content items. Each position builds an article fragment from the full
     * Content object.
     */
    class PaginatedContentsAdapter extends FragmentArrayListPagerAdapter<Content> {

        public PaginatedContentsAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Content content = getElement(position);

            return ArticleFragment.newInstance(content, true);
        }

    }

}
