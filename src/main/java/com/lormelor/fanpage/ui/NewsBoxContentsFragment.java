/*
 * Shows one news box as swipeable article pages. The box's own link and its child links are
 * filtered to article links that carry metadata, deduplicated in order, and handed to a pager
 * adapter that builds one article fragment per link. onActivityCreated finds the pager and must
 * run before onResume, which attaches the page listener to it. The current page index is shared by
 * the start-link lookup, the page listener and state saving, so a chosen or restored page is kept
 * across recreation and reported to analytics through the event bus.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Link;
import com.lormelor.fanpage.api.model.NewsBox;
import com.lormelor.fanpage.helper.FragmentArrayListPagerAdapter;
import com.lormelor.fanpage.ui.event.AnalyticsEvent;
import com.lormelor.fanpage.ui.event.FragmentAttached;
import com.lormelor.fanpage.ui.event.PagedContentEvent;
import com.lormelor.fanpage.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class NewsBoxContentsFragment extends Fragment {

    private static final String KEY_CONTENT = "NewsBoxContentsFragment:Content";
    private static final String KEY_CONTENT_POSITION = "NewsBoxContentsFragment:ContentPosition";
    NewsBox mContent;
    ViewPager mNewsBoxContentsPager;
    NewsBoxContentsAdapter mNewsBoxContentsAdapter;
    /**
     * Link whose page should open first; only the two-argument factory sets it, directly on the
     * instance rather than in the arguments bundle.
     */
    Link mStartLink;

    FanpageApiController api;

    /**
     * Index of the shown page: restored in onCreate, possibly replaced by the start link's
     * position in onActivityCreated, then updated on every swipe.
     */
    int mCurrentPage = 0;

    public static NewsBoxContentsFragment newInstance(NewsBox content) {
        NewsBoxContentsFragment pageFragment = new NewsBoxContentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, content);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    public static NewsBoxContentsFragment newInstance(NewsBox content, Link link) {
        NewsBoxContentsFragment pageFragment = new NewsBoxContentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONTENT, content);
        pageFragment.setArguments(args);
        pageFragment.mStartLink = link;
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the page written by onSaveInstanceState, so recreation returns to the same
        // article.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_POSITION))
            mCurrentPage = savedInstanceState.getInt(KEY_CONTENT_POSITION);
        api = FanpageApiController.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().post(new FragmentAttached());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging mode is announced here and withdrawn in onPause. The listener below uses the
        // pager found in onActivityCreated, and it stores each selected position before building
        // the analytics label from it.
        EventBus.getDefault().post(new PagedContentEvent(true));

        //Analytics: Page Scroll
        mNewsBoxContentsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lines below read title, url and links from mContent without a null check, so the
        // arguments must hold a NewsBox.
        if (getArguments() != null)
            mContent = getArguments().getParcelable(KEY_CONTENT);
        mNewsBoxContentsAdapter = new NewsBoxContentsAdapter(getChildFragmentManager());

        mNewsBoxContentsPager = (ViewPager) getView().findViewById(R.id.pager_contents);

        // LinkedHashSet keeps the box link first and the children in their order, while dropping
        // any link equal to one already added.
        Set<Link> links = new LinkedHashSet<>();
        // The box itself is wrapped as a Link so it can become page 0 ahead of its children.
        Link link = new Link();
        link.title = mContent.title;
        link.url = mContent.url;
        link.meta_data = mContent.meta_data;

        // Only links that UIUtils accepts as article links and that have metadata become pages.
        // For example, if the box's own URL fails this check, page 0 is its first qualifying
        // child.
        if (UIUtils.isArticleLink(link.url) && link.meta_data != null)
            links.add(link);

        if (mContent.links != null)
            for (Link l : mContent.links)
                if (UIUtils.isArticleLink(l.url) && l.meta_data != null)
                    links.add(l);

        ArrayList<Link> data = new ArrayList<>();
        data.addAll(links);

        // The start link is matched with equals. If nothing matches, mCurrentPage keeps its
        // restored value or 0.
        if (mStartLink != null)
            for (Link l : data)
                if (l.equals(mStartLink)) {
                    mCurrentPage = data.indexOf(l);
                    break;
                }

        mNewsBoxContentsAdapter.setData(data, false);
        mNewsBoxContentsPager.setAdapter(mNewsBoxContentsAdapter);
        // Must come after setAdapter, because the pager has no pages to select before then.
        mNewsBoxContentsPager.setCurrentItem(mCurrentPage);

        //Analytics: Page Scroll
        AnalyticsEvent analyticsPageScrollEvent = new AnalyticsEvent(null, "Article", "Scroll", "Page_" + mCurrentPage);
        // Reports the initial page here, because the page listener is only attached later in
        // onResume.
        EventBus.getDefault().post(analyticsPageScrollEvent);

    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putInt(KEY_CONTENT_POSITION, mCurrentPage);
        super.onSaveInstanceState(out);
    }

    /**
     * Pager adapter over the filtered links. Each position builds a new article fragment from the
     * link's content id and URL.
     */
    class NewsBoxContentsAdapter extends FragmentArrayListPagerAdapter<Link> {

        public NewsBoxContentsAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            Link link = getElement(position);

            return ArticleFragment.newInstance(link.contentId, link.url, true);
        }

    }

}
