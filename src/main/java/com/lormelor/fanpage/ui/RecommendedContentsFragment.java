/*
 * Lists recommended articles in a paged, pull-to-refresh list built on FanpageListFragment.
 * Opening the screen clears stored and system notifications and the launcher badge. onResume then
 * either requests data or replays the last parsed response. onSuccess parses a response into
 * mContents and calls loadContent, which advances the limit/skip paging string and appends one row
 * per article, starting with a title row on a first request. The inherited isFirstRequest flag
 * links these steps: a pull-to-refresh sets it so the next load clears the list, and every load
 * resets it.
 */
package com.lormelor.fanpage.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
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
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.persistence.dao.GenericDAO;
import com.lormelor.fanpage.persistence.model.Notification;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.account.TitleRow;
import com.lormelor.fanpage.ui.widget.row.recommended.ArticleRecommendedRow;
import com.lormelor.fanpage.ui.widget.row.recommended.NoRecommendendContentsRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.UIUtils;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

public class RecommendedContentsFragment extends FanpageListFragment {

    /**
     * Row adapter that outlives view recreation; it is cleared and released only in onDestroy.
     */
    SearchContentsAdapter mRecommendendContentsAdapter;

    /**
     * Last parsed response, replayed by onResume when the fragment comes back without a new
     * request.
     */
    ArrayList<Content> mContents;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Clear Notification Recommended
        Realm realm = Realm.getDefaultInstance();
        // Deletes all stored Notification records through the DAO, using the default Realm
        // instance.
        GenericDAO<Notification> notificationGenericDAO = new GenericDAO<>();
        notificationGenericDAO.clear(Notification.class, realm);


        //Clear Notification Badge
        try {
            // A failure to remove the badge is ignored, so it cannot stop the screen from setting
            // up.
            ShortcutBadger.removeCount(getActivity());
        } catch (Exception exc) {
        }
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only recommendation ones.
        notificationManager.cancelAll();


        EventBus.getDefault().post(new TopicChangedEvent(null, false));


        //Analytics: ScreenView Event
        AnalyticsViewEvent analyticsViewEvent = new AnalyticsViewEvent("Scelti per te", null);
        EventBus.getDefault().post(analyticsViewEvent);


        setMaxSfrens(5);

        final ListView listView;

        // getListView can throw when the content view is not ready. Setup then stops before the
        // adapter and click listener are set.
        try {
            listView = getListView();
        } catch (Exception ex) {
            return;
        }
        getView().findViewById(R.id.canvas_content).setBackgroundColor(getResources().getColor(android.R.color.white));


        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // An existing adapter is reused. If data was already loaded, the list is shown at once
        // without the loading animation.
        if (mRecommendendContentsAdapter == null) {
            mRecommendendContentsAdapter = new SearchContentsAdapter(getActivity(), layoutInflater);
        } else if (!isFirstRequest.get()) {
            setListShownNoAnimation(true);
        }
        setListAdapter(mRecommendendContentsAdapter);

        // ListView positions include header views, so the header count is subtracted to get the
        // adapter index. Each row handles its own tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((AbstractRow) mRecommendendContentsAdapter.getItem(position - listView.getHeaderViewsCount())).onTapped();
            }
        });
    }

    @Override
    public void refreshDataFromPull() {

        // Marks the coming response as a first request, so loadContent clears the old rows and
        // adds the title row again.
        isFirstRequest.compareAndSet(false, true);

        super.refreshDataFromPull();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With refresh false, loadContent leaves the rows and the paging string unchanged, so a
        // returning fragment shows the adapter it kept.
        if (isFirstRequest.get()) {
            Log.d("Debug", "isFirstRequest.get() getData");
            getData();

        } else {
            Log.d("Debug", "loadContent(mContents, false);");
            loadContent(mContents, false);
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
        // Only recommended-content responses are handled here; other call types fall through
        // without action.
        if (response.networkCallType.equals(NetworkCallType.GET_RECOMMENDED)) {
            try {
                mContents = mFanpageApiController.parseRecommendedResponse(response);
                super.onSuccess(response);

                // The response can arrive after the fragment is detached, and loadContent needs an
                // attached fragment for getActivity and getString.
                if (!isAdded()) return;

                loadContent(mContents, true);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(e);
            }
        }
    }

    private void loadContent(ArrayList<Content> contents, boolean refresh) {
        if (refresh) {
            // An empty page ends paging by removing the next-request data.
            if (!contents.isEmpty()) {
                String reqData = getNextData();
                // The first integer in the string is read as limit and the second as skip, and
                // skip is then advanced by limit. For example, "limit=10&skip=10" becomes
                // "limit=10&skip=20". This only works when limit comes before skip.
                if (reqData != null && !reqData.isEmpty() && reqData.contains("limit") && reqData.contains("skip")) {
                    Pattern intsOnly = Pattern.compile("-?\\d+");
                    Matcher makeMatch = intsOnly.matcher(reqData);

                    Integer current_limit = null;
                    Integer current_skip = null;
                    try {
                        if (makeMatch.find())
                            current_limit = Integer.parseInt(makeMatch.group());
                        if (makeMatch.find()) {
                            current_skip = Integer.parseInt(makeMatch.group());
                            current_skip = current_skip + current_limit;
                        }
                    } catch (NumberFormatException nfe) {

                    }
                    setNextData("limit=" + current_limit + "&skip=" + current_skip);
                } else {
                    // With no usable paging string, the next request asks for ten items after the
                    // first ten.
                    setNextData("limit=10&skip=10");
                }
            } else {
                removeNextData();
            }

            // On a first request the old rows are replaced and a title row heads the list. An
            // empty first response shows a single no-contents row instead.
            if (contents != null && contents.size() > 0) {

                if (isFirstRequest.get()) {
                    mRecommendendContentsAdapter.clear();
                    mRecommendendContentsAdapter.add(new TitleRow(getActivity(), getString(R.string.recommend_title), false), false);
                }
                for (Content c : contents)
                    mRecommendendContentsAdapter.add(new ArticleRecommendedRow(c, getActivity(), R.layout.listitem_article_recommend), true);
            } else if (isFirstRequest.get())
                mRecommendendContentsAdapter.add(new NoRecommendendContentsRow(getActivity()));
        }
        // Resets the first-request flag after any load, so later pages are appended instead of
        // replacing the list.
        isFirstRequest.compareAndSet(true, false);
    }

    @Override
    public void apiRequest(Boolean refresh) {
        // The string stored under "next" in mRequestBundle is passed as the paging parameter of
        // the request.
        String until = mRequestBundle.getString("next");
        mFanpageApiController.getRecommendedContents(until, refresh);
    }

    @Override
    public boolean isFabEnabled() {
        // The button is hidden for the two flavors that CommonUtilities checks and shown for all
        // others.
        return !(CommonUtilities.isCookistFlavor() || CommonUtilities.isCookistItFlavor());
    }

    @Override
    public void onFabClick() {
        UIUtils.loadFragment(
                getActivity().getSupportFragmentManager(),
                TopicsContainerFragment.newInstance(),
                true);
    }

    @Override
    public void customizeFab(FloatingActionButton fab) {
        fab.setColorNormal(getResources().getColor(R.color.fab_color_normal));
        fab.setColorPressed(getResources().getColor(R.color.fab_color_pressed));
        fab.setColorRipple(getResources().getColor(R.color.fab_color_ripple));
        fab.setImageDrawable(getResources().getDrawable(R.drawable.add_fl));
    }

    /**
     * Adapter whose rows draw themselves. A row's enabled state comes from its isTappable, and a
     * null row falls back to the default.
     */
    class SearchContentsAdapter extends ImprovedArrayAdapter<AbstractRow> {

        public SearchContentsAdapter(Context context, LayoutInflater layoutInflater) {
            super(context, layoutInflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return ((AbstractRow) getItem(position)).getView(getLayoutInflater(), convertView, parent, false);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            AbstractRow row = getItem(position);
            if (row != null)
                return row.isTappable();
            else return super.isEnabled(position);
        }

    }
}
