/*
 * Shows the user's saved articles as a paged list. When the activity is created it posts topic and
 * analytics events and attaches a row adapter. On each resume it either loads the first page or
 * refreshes from the start. Replies tagged GET_FAVORITE are parsed into Content objects; the base
 * onSuccess clears the adapter when there is no cursor, and loadContent then adds a title row,
 * article rows or an empty placeholder. loadContent also advances the limit/skip cursor that
 * apiRequest sends with the next call.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.account.TitleRow;
import com.lormelor.fanpage.ui.widget.row.recommended.ArticleRecommendedRow;
import com.lormelor.fanpage.ui.widget.row.recommended.NoRecommendendContentsRow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteContentsFragment extends FanpageListFragment {

    SearchContentsAdapter mRecommendendContentsAdapter;
    ArrayList<Content> mContents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getDefault().post(new TopicChangedEvent(null, false));
        EventBus.getDefault().post(new AnalyticsViewEvent("Articoli Salvati", null));
        setMaxSfrens(5);
        ListView mListView;
        // If the list view is not available yet, setup stops here without attaching the adapter or
        // the click listener.
        try {
            mListView = getListView();
        } catch (Exception ex) {
            return;
        }
        View mCanvas = getView().findViewById(R.id.canvas_content);
        mCanvas.setBackgroundColor(getResources().getColor(android.R.color.white));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The adapter survives view recreation; when it is reused and data has already loaded, the
        // list is shown at once without animation.
        if (mRecommendendContentsAdapter == null) {
            mRecommendendContentsAdapter = new SearchContentsAdapter(getActivity(), inflater);
        } else {
            if (!isFirstRequest.get())
                setListShownNoAnimation(true);
        }
        setListAdapter(mRecommendendContentsAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Click positions include header views, so the header count is subtracted to get
                // the adapter index.
                AbstractRow row = mRecommendendContentsAdapter.getItem(pos - mListView.getHeaderViewsCount());
                row.onTapped();
            }
        });
    }

    @Override
    public void refreshDataFromPull() {
        // Marking the next reply as a first request makes loadContent clear the adapter and add
        // the title row again.
        isFirstRequest.compareAndSet(false, true);
        super.refreshDataFromPull();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume does the initial load; every later resume reloads from the first page,
        // so the list reflects changes made elsewhere.
        if (isFirstRequest.get()) {
            getData();
        } else {
            refreshDataFromPull();
        }
    }

    @Override
    public void onDestroy() {
        if (mList != null) {
            mList.setOnItemClickListener(null);
        }
        if (mRecommendendContentsAdapter != null) {
            mRecommendendContentsAdapter.clear();
            mRecommendendContentsAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(FanpageApiController.ApiResponse response) {

        // Replies of any other call type are ignored here, though onEvent still runs onComplete
        // for them.
        if (response.networkCallType.equals(NetworkCallType.GET_FAVORITE)) {
            try {
                mContents = mFanpageApiController.parseFavoriteResponse(response);
                super.onSuccess(response);
                // If the fragment was detached while the request was running, it stops before
                // touching the adapter or the activity.
                if (!isAdded()) return;

                loadContent(mContents, true);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(e);
            }
        }
    }

    /**
     * Only the reload path builds rows. When it has items it advances the cursor, and an empty
     * page removes the cursor, which ends pagination.
     */
    private void loadContent(final ArrayList<Content> contentList, boolean reload) {

        if (reload) {

            if (!contentList.isEmpty()) {
                String nextData = getNextData();
                if (nextData != null && !nextData.isEmpty() && nextData.contains("limit") && nextData.contains("skip")) {
                    // The first number found is read as limit and the second as skip, so the
                    // cursor string must list limit before skip. For example, "limit=10&skip=10"
                    // has limit 10 and skip 10 + 10 = 20, which gives "limit=10&skip=20".
                    Pattern p = Pattern.compile("-?\\d+");
                    Matcher m = p.matcher(nextData);
                    Integer limit = null, skip = null;
                    try {
                        if (m.find()) {
                            limit = Integer.parseInt(m.group());
                        }
                        if (m.find()) {
                            skip = Integer.parseInt(m.group());
                            skip += limit;
                        }
                    } catch (NumberFormatException nfe) {

                    }
                    nextData = "limit=" + limit + "&skip=" + skip;
                    setNextData(nextData);
                } else {
                    // With no cursor yet, the first non-empty page sets up the next request to
                    // start after ten items.
                    setNextData("limit=10&skip=10");
                }

            } else {
                removeNextData();
            }

            if (contentList != null && contentList.size() > 0) {

                // The adapter is cleared and the title row is added only for the first page; later
                // pages just append article rows.
                if (isFirstRequest.get()) {
                    mRecommendendContentsAdapter.clear();
                    mRecommendendContentsAdapter.add(new TitleRow(getActivity(), getString(R.string.saved_article_title), false), false);
                }

                for (Content content : contentList) {
                    mRecommendendContentsAdapter.add(new ArticleRecommendedRow(content, getActivity(), R.layout.listitem_article_recommend), true);
                }
            } else {
                // The placeholder appears only when the very first page is empty; an empty later
                // page adds nothing.
                if (isFirstRequest.get()) {
                    mRecommendendContentsAdapter.add(new NoRecommendendContentsRow(getActivity(), R.layout.listitem_favorite_nocontents));
                }
            }
        }
        // After any loaded page, later replies count as follow-up pages until a refresh sets the
        // flag back.
        isFirstRequest.compareAndSet(true, false);
    }

    @Override
    public void apiRequest(Boolean forceRefresh) {
        // The cursor is null on the first request, which asks for the first page.
        String next = mRequestBundle.getString("next");
        mFanpageApiController.getFavoriteContents(next, true);
    }

    /**
     * Each row renders itself; clicks are enabled only for rows that report themselves as
     * tappable.
     */
    class SearchContentsAdapter extends ImprovedArrayAdapter<AbstractRow> {
        public SearchContentsAdapter(Context context, LayoutInflater inflater) {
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
            if (row != null)
                return row.isTappable();
            return super.isEnabled(i);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
    }


    @Override
    public boolean isFabEnabled() {
        return false;
    }
}
