/*
 * Builds the app's side menu as one list made of five row adapters merged in a fixed order:
 * account shortcuts, topics, subtopics, weather and footer links. onResume asks for the menu while
 * the first request is still pending. onSuccess parses the topics, moves the Roma, Napoli and
 * Milano subtopics of "news" to the end as top-level rows, and fills the topics adapter.
 * selectMenuItem and resetSubMenuState map a topic's index to a list position by adding the number
 * of account rows, which depends on the user's auth role. The weather adapter loads its single row
 * lazily whenever the list asks for its count.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.CurrentMeteo;
import com.lormelor.fanpage.api.model.LocalMeteo;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.helper.ImprovedAbstractRowAdapter;
import com.lormelor.fanpage.helper.MergeAdapter;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.account.ExternalUrlRow;
import com.lormelor.fanpage.ui.widget.row.account.VersionRow;
import com.lormelor.fanpage.ui.widget.row.article.HeaderRow;
import com.lormelor.fanpage.ui.widget.row.menu.CopyrightRow;
import com.lormelor.fanpage.ui.widget.row.menu.FavoritesRow;
import com.lormelor.fanpage.ui.widget.row.menu.MeteoRow;
import com.lormelor.fanpage.ui.widget.row.menu.NotificationRow;
import com.lormelor.fanpage.ui.widget.row.menu.SearchRow;
import com.lormelor.fanpage.ui.widget.row.menu.TopicRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends FanpageListFragment {

    TopicsAdapter mTopicsAdapter;

    SubTopicsAdapter mSubTopicsAdapter;

    AccountAdapter mAccountAdapter;

    MeteoAdapter mMeteoAdapter;

    FooterAdapter mFooterAdapter;

    /**
     * Holds the five adapters merged in order, and a non-null value marks that they are already
     * built.
     */
    MergeAdapter mMenuContentAdapter;

    /**
     * Parsed topics with the moved city topics appended, so each topic's index here equals its row
     * index in mTopicsAdapter.
     */
    ArrayList<Topic> response;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The menu turns off the head-request alert and pull-to-refresh that the parent list
        // fragment otherwise uses.
        setShowHeadRequestAlert(false);

        ListView listView;
        // If getting the list view throws, the rest of the setup is skipped for this call.
        try {
            listView = getListView();
        } catch (Exception ex) {
            return;
        }

        View rootView = getView();

        // Recolours the content and loading views to the menu background, with white loading text.
        rootView.findViewById(R.id.canvas_content).setBackgroundColor(getResources().getColor(R.color.background_menu));
        rootView.findViewById(R.id.image_loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.canvas_content_progress).setBackgroundColor(getResources().getColor(R.color.background_menu));
        ((TextView)rootView.findViewById(R.id.text_loading_title)).setTextColor(getResources().getColor(android.R.color.white));
        ((TextView)rootView.findViewById(R.id.text_loading_subtitle)).setTextColor(getResources().getColor(android.R.color.white));

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Lets focusable widgets inside rows take focus before the list itself does.
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        mRefreshLayout.setEnabled(false);
        mShowingAutomaticRefresh = false;

        // Adapters survive a view recreation while the fragment lives. They are built and merged
        // only once, in account, topics, subtopics, meteo, footer order. That order sets the offsets
        // used in selectMenuItem.
        if (mMenuContentAdapter == null) {
            mTopicsAdapter = new TopicsAdapter(getActivity(), layoutInflater);
            mSubTopicsAdapter = new SubTopicsAdapter(getActivity(), layoutInflater);
            mMeteoAdapter = new MeteoAdapter(getActivity(), layoutInflater);
            mAccountAdapter = new AccountAdapter(getActivity(), layoutInflater);
            mFooterAdapter = new FooterAdapter(getActivity(), layoutInflater);

            mMenuContentAdapter = new MergeAdapter(getActivity());
            mMenuContentAdapter.addAdapter(mAccountAdapter);
            mMenuContentAdapter.addAdapter(mTopicsAdapter);
            mMenuContentAdapter.addAdapter(mSubTopicsAdapter);
            mMenuContentAdapter.addAdapter(mMeteoAdapter);
            mMenuContentAdapter.addAdapter(mFooterAdapter);
        }
        else {
            // Adapters were reused and the menu already loaded, so the list is shown at once
            // instead of through the loading state.
            if (!isFirstRequest.get()) {
                setListShownNoAnimation(true);
            }
        }

        setListAdapter(mMenuContentAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("Debug", "onItemClick");

                try {
                    // ListView positions count its own header views, so they are subtracted to
                    // index the merged adapter. A cast failure or an exception from onTapped is
                    // printed and the tap is ignored.
                    AbstractRow row = (AbstractRow) mMenuContentAdapter.getItem(position - listView.getHeaderViewsCount());
                    row.onTapped();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // isFirstRequest only becomes false after a parsed menu response, so returning to the
        // fragment retries until one succeeds.
        if(isFirstRequest.get())
            getData();
    }

    @Override
    public void onDestroy() {

        // The null check covers the case where onActivityCreated returned early and no adapters
        // were built.
        if (mMenuContentAdapter != null) {
            mTopicsAdapter.clear();
            mSubTopicsAdapter.clear();
            mMeteoAdapter.clear();
            mAccountAdapter.clear();
            mFooterAdapter.clear();
            mMenuContentAdapter.clear();
        }

        mTopicsAdapter = null;
        mSubTopicsAdapter = null;
        mMeteoAdapter = null;
        mAccountAdapter = null;
        mFooterAdapter = null;
        mMenuContentAdapter = null;

        super.onDestroy();
    }

    /**
     * Empty override: scroll events on the menu do nothing in this fragment.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}



    /*****************************************************************************************************/
            /*************************************** API CALLS ****************************************/
    /*****************************************************************************************************/

    @Override
    public void apiRequest(Boolean cache) {

        // No callback is passed; the result arrives through this fragment's onSuccess, which
        // filters on GET_MENU.
        mFanpageApiController.getMenu(null, cache);
    }

    @Override
    public void onSuccess(FanpageApiController.ApiResponse apiResponse) {

        // Responses of other call types are ignored here, including the parent's handling.
        if (apiResponse.networkCallType.equals(NetworkCallType.GET_MENU)) {
            super.onSuccess(apiResponse);

            try {
                response = mFanpageApiController.parseMenuResponse(apiResponse);
                ArrayList<AbstractRow> listContent = new ArrayList<AbstractRow>();
                List<Topic> cityTopics = new ArrayList<Topic>();

                // Create topics list
                for (Topic topic : response) {
                    // A null label throws here; any exception in parsing or building rows lands in
                    // the catch and triggers refreshData.
                    if (topic.label.equalsIgnoreCase("news")) {
                        // Move the city subtopics out of "news"
                        for (Topic child : topic.descendants) {
                            if (child.label.equalsIgnoreCase("roma") ||
                                child.label.equalsIgnoreCase("napoli") ||
                                child.label.equalsIgnoreCase("milano")) {
                                cityTopics.add(child);

                            }
                        }
                        // Removal happens after the inner loop so the for-each over descendants is
                        // not changed while it runs. cityTopics collects the cities of every
                        // "news" topic found.
                        topic.descendants.removeAll(cityTopics);
                    }

                    // Add root topic to list
                    listContent.add(new TopicRow(getActivity(), topic));
                }
                // Example: roots [news, sport], with news holding roma, milano and cultura.
                // cityTopics becomes [roma, milano], news keeps [cultura], and the rows are news,
                // sport, roma, milano, matching response after this addAll.
                response.addAll(cityTopics);

                // Add cities to list
                for (Topic topic : cityTopics)
                    listContent.add(new TopicRow(getActivity(), topic));

                mTopicsAdapter.add(listContent, false);
                // Only cleared after rows were added, so a failed parse leaves onResume free to
                // request again.
                isFirstRequest.set(false);
            } catch (Exception e) {
                refreshData();
            }
        }
    }



    /*****************************************************************************************************/
                           /*************************************** UI CALLS ****************************************/
    /*****************************************************************************************************/

    /**
     * Updates the menu ui and selects an item.
     *
     * @param topic Topic to select
     * @param child Subtopic to highlight
     */
    public void selectMenuItem(Topic topic, Topic child) {

        Log.d("sdf", "selectMenuItem "+ topic);

        FanpageAuthApi authApi = FanpageAuthApi.getInstance(getContext());
        // The offset is the count of AccountAdapter rows: Notification, Favorites and Search for
        // the guest role (3), or Search alone (1). TopicsAdapter shows no header, so topic rows
        // follow right after.
        int headerOffset = authApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST) ? 3 : 1;

        if (mList == null || response == null)
            return;

        mList.clearChoices();

        // Collapses every topic row first, so at most the selected topic ends up expanded.
        resetSubMenuState();

        if (topic != null) {
            int index = response.indexOf(topic);

            // Example: with the guest role and response [news, sport, roma, milano], selecting
            // milano gives index 3 and list position 3 + 3 = 6.
            TopicRow rowMenu = (TopicRow) mTopicsAdapter.getItem(index);

            // Selecting the topic itself, or a topic with no row, checks its own position;
            // otherwise the row expands and highlights the subtopic without checking an item.
            if (topic.equals(child) || rowMenu == null) {
                // Select exact topic position
                if (rowMenu != null) {
                    rowMenu.menuExpanded = true;
                    rowMenu.subTopicHighlighted = null;
                }

                mList.setItemChecked(index + headerOffset, true);
            } else {
                // Expand menu position
                rowMenu.menuExpanded = true;
                rowMenu.subTopicHighlighted = child;
            }

            // Update ui
            updateItemAtPosition(index + headerOffset);

            // Auto-scroll menu
            mList.smoothScrollToPosition(index == 0 ? 0 : index + headerOffset);
        } else {
            // Select home
            mList.smoothScrollToPosition(0);
        }
    }

    /**
     * This method updates the view at 'position'.
     *
     * @param position View position
     */
    private void updateItemAtPosition(int position) {
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted; for an off-screen position it yields null.
        int offset = mList.getFirstVisiblePosition();
        View view = mList.getChildAt(position - offset);
        // The returned view is discarded; passing the on-screen view as convertView lets the
        // adapter rebind it in place with the row's new state.
        mList.getAdapter().getView(position, view, mList);
    }

    protected void resetSubMenuState() {

        FanpageAuthApi authApi = FanpageAuthApi.getInstance(getContext());
        // Same offset rule as selectMenuItem: 1, or 3 for the guest role.
        int headerOffset = 1;

        if (authApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST))
            headerOffset += 2;

        for (int i = 0; i < mTopicsAdapter.getCount(); i++) {
            TopicRow rowMenu = (TopicRow) mTopicsAdapter.getItem(i);

            if (rowMenu != null) {
                rowMenu.menuExpanded = false;
                rowMenu.subTopicHighlighted = null;
            }

            // Redraws every topic position, including rows without a TopicRow, so collapsed state
            // shows at once.
            updateItemAtPosition(i + headerOffset);
        }
    }



    /*****************************************************************************************************/
                            /*************************************** ADAPTER ****************************************/
    /*****************************************************************************************************/

    private class MeteoAdapter extends ImprovedAbstractRowAdapter {

        /**
         * Shows a single weather row, fetched on demand and dropped when the stored location or
         * URL no longer matches it.
         */
        Context mContext;
        /**
         * Guards against starting a second weather request while one is running; cleared only in
         * onComplete.
         */
        boolean mIsRequestingMeteo;
        CurrentMeteo mCurrentMeteo;
        /**
         * The href of the loaded forecast, compared against the stored weather URL in getView.
         */
        String mCurrentMeteoHref;
        AbstractRow mCurrentRow;

        public MeteoAdapter(Context context, LayoutInflater layoutInflater) {

            super(context, layoutInflater);
            mContext = context;
        }

        @Override
        public boolean hasHeaderView() {
            return true;
        }
        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {

            View rowView = getLayoutInflater().inflate(R.layout.listitem_menu_title, parent, false);
            TextView menuTitle = (TextView) rowView.findViewById(R.id.title);
            menuTitle.setText("METEO");

            // Custom header font
            FontsUtils.setFont(getContext(), "HelveticaNeue-Bd.ttf", menuTitle);
            return rowView;
        }



        @Override
        public int getCount() {
            // Each count query starts a fetch when no forecast is loaded and none is running, so a
            // failed load is retried the next time the list lays out.
            getMeteo();
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The row is dropped only when a stored location exists and differs from the loaded
            // forecast's name, and the stored URL is missing or differs from the loaded href.
            if(mCurrentMeteo != null &&
                    CommonUtilities.getMeteoLocation(mContext) != null &&
                    !CommonUtilities.getMeteoLocation(mContext).equals(mCurrentMeteo.name) &&
                    (CommonUtilities.getMeteoURL(mContext) == null ||
                    !CommonUtilities.getMeteoURL(mContext).equals(mCurrentMeteoHref))) {

                remove(mCurrentRow);

                // Clearing the forecast lets the next getCount fetch weather for the new location.
                mCurrentMeteo = null;
                mCurrentRow = null;
            }

            return super.getView(position, convertView, parent);
        }



        private void getMeteo() {

            // Location and URL are read once when the request starts, so the callback builds the
            // row for the values used in the request.
            final String location = CommonUtilities.getMeteoLocation(mContext);
            final String url = CommonUtilities.getMeteoURL(mContext);
            FanpageApiController.APICallback callback;

            if(mCurrentMeteo == null && !mIsRequestingMeteo) {
                mIsRequestingMeteo = true;

                callback = new FanpageApiController.APICallback() {
                    @Override
                    public void onSuccess(FanpageApiController.ApiResponse apiResponse) {

                        try {
                            LocalMeteo meteo = mFanpageApiController.getMapper().readValue(apiResponse.getPayload(), LocalMeteo.class);

                            // A response without current data is handled as a failure, and
                            // onComplete is called here directly to reopen the request gate.
                            if(meteo.data == null || meteo.data.current == null) {
                                this.onFailure(new Exception());
                                this.onComplete();
                            }
                            else {
                                mCurrentMeteo = meteo.data.current;
                                mCurrentMeteoHref = meteo.data.href;
                                mCurrentRow = new MeteoRow(mContext,
                                        location == null && url == null ? null : mCurrentMeteo);
                                MeteoAdapter.this.add(mCurrentRow);

                                // Tells the merged list that this adapter now has a row to show.
                                MeteoAdapter.this.notifyDataSetChanged();
                            }
                        } catch (IOException e) {
                            // Parse errors only reach the empty onFailure, so the gate reopens
                            // only if onComplete is called afterwards.
                            this.onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }

                    @Override
                    public void onComplete() {
                        mIsRequestingMeteo = false;
                    }
                    @Override
                    public void onInsufficientPrivileges(int errorCode) {
                    }
                };

                mFanpageApiController.getMeteo(callback, location, url, null, false);
            }
        }
    }

    private class AccountAdapter extends ImprovedAbstractRowAdapter {

        public AccountAdapter(Context context, LayoutInflater layoutInflater) {

            super(context, layoutInflater);

            // The auth role is read when the adapter is built, so this row count is fixed for the
            // adapter's lifetime.
            if (mAuthApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST)) {
                add(new NotificationRow(context));
                add(new FavoritesRow(context));
            }

            add(new SearchRow(context));
        }

        @Override
        public boolean hasHeaderView() {
            return false;
        }
    }

    private class TopicsAdapter extends ImprovedAbstractRowAdapter {

        /**
         * The "Aree" header row is built but never shown, because hasHeaderView returns false.
         */
        HeaderRow mHeaderRow;

        public TopicsAdapter(Context context, LayoutInflater layoutInflater) {

            super(context, layoutInflater);
            mHeaderRow = new HeaderRow(context, "Aree");
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {

            return mHeaderRow.getView(getLayoutInflater(), convertView, parent);
        }

        @Override
        public boolean hasHeaderView() {
            return false;
        }
    }

    private class SubTopicsAdapter extends ImprovedAbstractRowAdapter {

        HeaderRow mHeaderRow;

        public SubTopicsAdapter(Context context, LayoutInflater layoutInflater) {

            super(context, layoutInflater);
            // Unlike the topics adapter, this one shows its "Sezioni" header.
            mHeaderRow = new HeaderRow(context, "Sezioni");
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {

            return mHeaderRow.getView(getLayoutInflater(), convertView, parent);
        }

        @Override
        public boolean hasHeaderView() {
            return true;
        }
    }

    private class FooterAdapter extends ImprovedAbstractRowAdapter {

        public FooterAdapter(Context context, LayoutInflater layoutInflater) {

            super(context, layoutInflater);

            add(new CopyrightRow(MenuFragment.this.getActivity(), "http://creativecommons.org/licenses/by-nc-nd/3.0/it/"));
            add(new ExternalUrlRow(MenuFragment.this.getActivity(), "Privacy Policy", "https://www.iubenda.com/privacy-policy/820441"));
            add(new VersionRow(MenuFragment.this.getActivity()));
        }

        @Override
        public boolean hasHeaderView() {
            return false;
        }
    }
}
