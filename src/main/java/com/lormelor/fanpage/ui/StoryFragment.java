/*
 * Builds a topic's story as a scrolling list of rows. On a fresh load, when no next-page link is
 * stored, the list gets a header row and one row per news box. Each page's contents are then
 * grouped into date sections, and every section adds a section row and grid rows. onResume starts
 * the first load. apiRequest asks for the layout with the stored "next" value, and onSuccess hands
 * matching responses to loadContent, which parses them and appends rows. lastSectionHeader and
 * contentsSegment carry grouping state across pages.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.LayoutContent;
import com.lormelor.fanpage.api.response.GetResponse;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.StoryFragmentEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.home.NewsBoxRow;
import com.lormelor.fanpage.ui.widget.row.story.ArticleGridRow;
import com.lormelor.fanpage.ui.widget.row.story.HeaderRow;
import com.lormelor.fanpage.ui.widget.row.story.MonthRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class StoryFragment extends FanpageListFragment {

    public static final String LOG_TAG = "StoryFragment";

    public static final String EXTRA_TOPIC_ID = "com.lormelor.fanpage.EXTRA_TOPIC_ID";
    String mContentId;
    TopicContentsAdapter mTopicContentsAdapter;
    FanpageApiController.ApiResponse mRawResponse;
    /**
     * Survives between pages, so a page whose first section matches the previous page's last
     * section adds no duplicate header. It is reset on a fresh load.
     */
    String lastSectionHeader;
    /**
     * LinkedHashMap keeps keys in insertion order, so sections are emitted in the order their
     * first content appeared in the page; the map is cleared before each page is grouped.
     */
    HashMap<String, List<Content>> contentsSegment = new LinkedHashMap<String, List<Content>>();
    LayoutContent layoutContent;

    public StoryFragment() {
        super();
    }

    /**
     * @return A new instance of StoryFragment.
     */
    public static StoryFragment newInstance(String contentId) {
        StoryFragment f = new StoryFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_TOPIC_ID, contentId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        setMaxSfrens(10);
        ListView listView;
        // If getListView throws, the method returns before the adapter or the click listener is
        // set.
        try {
            listView = getListView();
        } catch (Exception e) {
            return;
        }
        View main = getView();
        main.findViewById(R.id.canvas_content).setBackgroundResource(android.R.color.white);
        mContentId = mRequestBundle.getString(EXTRA_TOPIC_ID);
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The adapter outlives view recreation, so existing rows are reused; when data was already
        // loaded, the list is shown at once without animation.
        if (mTopicContentsAdapter == null) {
            mTopicContentsAdapter = new TopicContentsAdapter(getActivity(), layoutInflater);
        } else if (!isFirstRequest.get()) {
            setListShownNoAnimation(true);
        }
        setListAdapter(mTopicContentsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Click positions count the list's header views, so they are subtracted to get the
                // adapter index; the tapped row handles the tap itself.
                mTopicContentsAdapter.getItem(position - listView.getHeaderViewsCount()).onTapped();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first request loads automatically; isFirstRequest is cleared at the end of
        // loadContent, so later resumes keep the current rows.
        if (isFirstRequest.get()) {
            getData();
        }
    }

    @Override
    public void onDestroy() {

        if (mList != null)
            mList.setOnItemClickListener(null);
        // The adapter is null if onActivityCreated returned early on the getListView failure.
        if (mTopicContentsAdapter != null)
            mTopicContentsAdapter.clear();
        mTopicContentsAdapter = null;
        super.onDestroy();
    }

    @SuppressWarnings("static-access")
    @Override
    public void onSuccess(FanpageApiController.ApiResponse response) {
        // Responses of other call types, or for another content id, are ignored, so a layout for a
        // different topic never fills this list.
        if (response.networkCallType.equals(NetworkCallType.GET_LAYOUT) && response.responseId.equals(mContentId)) {
            super.onSuccess(response);
            mRawResponse = response;
            try {
                loadContent(true);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(e);
            }
        }

    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
    }

    private void loadContent(boolean pullToRefresh) throws IOException, ParseException {
        try {

            Log.d(LOG_TAG, "loadContent " + mContentId);
            layoutContent = mFanpageApiController.parseLayoutResponse(mRawResponse);
            StoryFragmentEvent storyFragmentEvent = new StoryFragmentEvent();
            storyFragmentEvent.content = layoutContent;
            // Subscribers receive the parsed layout before any rows are built from it.
            EventBus.getDefault().post(storyFragmentEvent);

            GetResponse contents = layoutContent.contents;
            // add head information
            String nextData = getNextData();
            // A missing next link marks a fresh load: rows and the section memory are reset and
            // the head rows are added; otherwise rows are appended after the existing ones.
            if (nextData == null) {
                Log.d(LOG_TAG, "init " + mContentId);
                mTopicContentsAdapter.clear();
                lastSectionHeader = null;
                HeaderRow headerRow = new HeaderRow(getActivity(), mFanpageApiController,
                        layoutContent.topic.url, layoutContent.topic.id, layoutContent.topic.followed,
                        layoutContent.topic.label, Long.valueOf(0));
                mTopicContentsAdapter.add(headerRow);

                if (layoutContent.news_boxes != null) {
                    for (int i = 0; i < layoutContent.news_boxes.data.size(); i++) {
                        Picasso.with(getActivity()).load(
                                UIUtils.getThumbUrl(layoutContent.news_boxes.data.get(i).image.url, "300x100"));
                        NewsBoxRow newsBoxRow = new NewsBoxRow(layoutContent.news_boxes.data.get(i),
                                getActivity());
                        mTopicContentsAdapter.add(newsBoxRow);
                    }
                }

            }
            if (contents != null) {
                // group contents by date section
                contentsSegment.clear();
                // Italian month names match the Italian "Oggi" and "Ieri" labels; the day format
                // is used only for items that fall in the isFifteenDayAgo range.
                final SimpleDateFormat monthAndYear = new SimpleDateFormat("MMMM yyyy", Locale.ITALY);
                final SimpleDateFormat dayMonthAndYear = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALY);
                // start populate
                for (Content content : (ArrayList<Content>) contents.data) {
                    Calendar contentCalendar = Calendar.getInstance();
                    contentCalendar.setTime(UIUtils.isoDateToDate(content.postDate));
                    if (CommonUtilities.isSameDay(contentCalendar, Calendar.getInstance())) {
                        // insert into today
                        if (!contentsSegment.containsKey("Oggi")) {
                            contentsSegment.put("Oggi", new LinkedList<Content>());
                        }
                        contentsSegment.get("Oggi").add(content);
                    } else if (CommonUtilities.isYesterday(contentCalendar)) {
                        // insert into yesterday
                        if (!contentsSegment.containsKey("Ieri")) {
                            contentsSegment.put("Ieri", new LinkedList<Content>());
                        }
                        contentsSegment.get("Ieri").add(content);
                    } else if (CommonUtilities.isFifteenDayAgo(contentCalendar)) {
                        String currentSection = dayMonthAndYear.format(contentCalendar.getTime());
                        if (!contentsSegment.containsKey(currentSection)) {
                            contentsSegment.put(currentSection, new LinkedList<Content>());
                        }
                        contentsSegment.get(currentSection).add(content);
                    } else {
                        // insert into relative segment
                        String currentSection = monthAndYear.format(contentCalendar.getTime());
                        if (!contentsSegment.containsKey(currentSection)) {
                            contentsSegment.put(currentSection, new LinkedList<Content>());
                        }
                        contentsSegment.get(currentSection).add(content);
                    }
                }

                Iterator<String> iterator = contentsSegment.keySet().iterator();
                while (iterator.hasNext()) {
                    String sectionKey = iterator.next();
                    // Keys are distinct within one page, so this only suppresses the section row
                    // for a page's first key when it equals (ignoring case) the previous page's
                    // last key.
                    if (lastSectionHeader == null || !lastSectionHeader.equalsIgnoreCase(sectionKey)) {
                        Log.d(LOG_TAG, "add " + sectionKey + " to story");
                        MonthRow monthRow = new MonthRow(sectionKey);
                        mTopicContentsAdapter.add(monthRow);
                    }
                    // An even count gives one grid row with every item; an odd count gives a row
                    // with the first item and a row with the rest, e.g. 5 items become rows of 1
                    // and 4, and 1 item becomes a row of 1 plus a row built from an empty sublist.
                    if (contentsSegment.get(sectionKey).size() % 2 == 0) {
                        ArticleGridRow articleGridRow = new ArticleGridRow(contentsSegment.get(sectionKey),
                                getActivity());
                        mTopicContentsAdapter.add(articleGridRow);
                    } else {
                        List<Content> contentList = contentsSegment.get(sectionKey);
                        ArticleGridRow articleGridRow = new ArticleGridRow(contentList.subList(0, 1),
                                getActivity());
                        mTopicContentsAdapter.add(articleGridRow);
                        ArticleGridRow articleGridRow1 = new ArticleGridRow(contentList.subList(1,
                                contentList.size()), getActivity());
                        mTopicContentsAdapter.add(articleGridRow1);
                    }
                    // Remembered so the next page can tell whether its first section continues
                    // this one.
                    lastSectionHeader = sectionKey;
                }

            }

            // A non-empty pagination link is stored for the next page; a missing or empty one is
            // removed, which ends paging and makes the next loadContent a fresh load.
            if (contents != null && contents.pagination != null && contents.pagination.next != null
                    && !TextUtils.isEmpty(contents.pagination.next)) {

                setNextData(contents.pagination.next);

            } else {

                removeNextData();
            }
            // compareAndSet flips the flag only once, after the first successful load.
            isFirstRequest.compareAndSet(true, false);

        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e);
        }

    }

    @Override
    public void apiRequest(Boolean refresh) {

        // Bundle.getString returns null when no "next" key is stored, so the controller receives
        // null for the first page.
        String next = mRequestBundle.getString("next");
        mFanpageApiController.getLayout(mContentId, next ,refresh);
    }

    /**
     * Each list item is an AbstractRow that builds its own view, so rows of different kinds share
     * one adapter.
     */
    class TopicContentsAdapter extends ImprovedArrayAdapter<AbstractRow> {

        public TopicContentsAdapter(Context context, LayoutInflater inflater) {
            super(context, inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbstractRow topic = getItem(position);
            // The base fragment's scroll direction is passed to the row along with the recycled
            // view.
            return topic.getView(getLayoutInflater(), convertView, parent, mIsScrollingDown);

        }
    }
}
