/*
 * Shows a three-column grid of suggested topics, either for a named channel or from Facebook
 * suggestions, marked with their follow state. apiRequest chooses the request, and onSuccess
 * parses the response for mChannel into handle(CategoriesMessage). That method turns each topic's
 * followed flag into a FollowMessage for handle(FollowMessage). handle(FollowMessage) can save
 * auto-selected topics as followed TopicAction records in Realm, merges local and server follow
 * state into the adapter, and watches the TopicAction results for changes. The Realm instance
 * opened in onCreateView is closed in onDestroyView.
 */
package com.lormelor.fanpage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.message.CategoriesMessage;
import com.lormelor.fanpage.api.message.FollowMessage;
import com.lormelor.fanpage.api.model.Follow;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.persistence.dao.TopicActionDAO;
import com.lormelor.fanpage.persistence.model.TopicAction;
import com.lormelor.fanpage.ui.adapter.CategoriesAdapter;
import com.lormelor.fanpage.ui.adapter.GridSpacingItemDecoration;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.CategoryUserInteraction;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.util.UIUtils;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SuggestedTopicFragment extends FanpageNetworkFragment {

    public static final String CHANNEL = "com.lormelor.fanpage.CHANNEL";
    public static final String FB_SUGGESTION = "com.lormelor.fanpage.FB_SUGGESTION";
    public static final String AUTO_SELECT = "com.lormelor.fanpage.AUTO_SELECT";
    public static final String AUTO_SELECT_CAMPAIGN = "com.lormelor.fanpage.AUTO_SELECT_CAMPAIGN";
    private static final String LOG_TAG = "SuggestedTopicFragment";
    private RecyclerView mRecyclerView;
    private CategoriesAdapter mCategoriesAdapter;
    private String mChannel;
    private boolean mFbSuggestion;
    private boolean mAutoSelect;
    /**
     * Topic ids that count as auto-selectable in addition to topics flagged wizard_autoselect;
     * null when no ids were given.
     */
    private String[] mAutoSelectIdsCampaign;

    private RealmChangeListener topicChangeListener;
    private TopicActionDAO topicActionDAO = new TopicActionDAO();
    private Realm mRealm;
    private RealmResults<TopicAction> topics;
    private CategoriesMessage categoriesMessage;

    public SuggestedTopicFragment() {
        super();
    }

    /**
     * @return A new instance of SuggestedTopicFragment.
     */
    public static SuggestedTopicFragment newInstance(String channelName, boolean autoSelect,
                                                     String[] autoSelectIdsCampaign) {
        SuggestedTopicFragment f = new SuggestedTopicFragment();
        final Bundle args = new Bundle();
        args.putString(CHANNEL, channelName);
        // Only the Facebook factory sets FB_SUGGESTION to true, together with AUTO_SELECT true and
        // the "facebook" channel.
        args.putBoolean(FB_SUGGESTION, false);
        args.putBoolean(AUTO_SELECT, autoSelect);
        // When the array is null the key is left out, so getStringArray later yields null for it.
        if (autoSelectIdsCampaign != null)
            args.putStringArray(AUTO_SELECT_CAMPAIGN, autoSelectIdsCampaign);

        f.setArguments(args);
        return f;
    }

    public static SuggestedTopicFragment newInstanceWithFbSuggestion() {
        SuggestedTopicFragment f = new SuggestedTopicFragment();
        final Bundle args = new Bundle();
        args.putString(CHANNEL, "facebook");
        args.putBoolean(FB_SUGGESTION, true);
        args.putBoolean(AUTO_SELECT, true);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView() ");
        setFragmentView(R.layout.fragment_suggested_topic);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        // 5dp spacing between the items of the 3-column grid
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                (int) UIUtils.convertDpToPixel(5, v.getContext()), false));

        mRecyclerView.setLayoutManager(new GridLayoutManager(v.getContext(), 3));
        // Column image width is the screen width minus 41dp, split three ways; if the offset
        // converts to 123 px on a 1080 px wide screen, each column is (1080 - 123) / 3 = 319 px.
        int colImageWidth = (int) ((v.getResources().getDisplayMetrics().widthPixels - UIUtils
                .convertDpToPixel(41, v.getContext())) / 3);

        // The Realm instance is shared by the adapter and the DAO calls and must stay open until
        // onDestroyView closes it.
        mRealm = Realm.getDefaultInstance();
        // The adapter starts with empty topics and an empty follow map; updateDataSet fills both
        // after a response arrives.
        mCategoriesAdapter = new CategoriesAdapter(new ArrayList<Topic>(), new HashMap<String, Boolean>(),
                !mFbSuggestion, v.getContext(), mRealm, colImageWidth);
        mRecyclerView.setAdapter(mCategoriesAdapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().post(new TopicChangedEvent(null, false));
        EventBus.getDefault().post(new AnalyticsViewEvent("Impostazioni", "Selezione Categorie"));
        // Fields are read once per instance, with saved state taking precedence over the
        // arguments, so a recreated fragment uses the values stored by onSaveInstanceState.
        if (mChannel == null) {
            if (savedInstanceState != null && savedInstanceState.containsKey(CHANNEL))
                mChannel = savedInstanceState.getString(CHANNEL);
            else
                mChannel = mRequestBundle.getString(CHANNEL);

            if (savedInstanceState != null && savedInstanceState.containsKey(FB_SUGGESTION))
                mFbSuggestion = savedInstanceState.getBoolean(FB_SUGGESTION);
            else
                mFbSuggestion = mRequestBundle.getBoolean(FB_SUGGESTION);

            if (savedInstanceState != null && savedInstanceState.containsKey(AUTO_SELECT))
                mAutoSelect = savedInstanceState.getBoolean(AUTO_SELECT);
            else
                mAutoSelect = mRequestBundle.getBoolean(AUTO_SELECT);

            if (savedInstanceState != null && savedInstanceState.containsKey(AUTO_SELECT_CAMPAIGN))
                mAutoSelectIdsCampaign = savedInstanceState.getStringArray(AUTO_SELECT_CAMPAIGN);
            else
                mAutoSelectIdsCampaign = mRequestBundle.getStringArray(AUTO_SELECT_CAMPAIGN);
        }

    }

    @Override
    public void apiRequest(Boolean refresh) {

        // A channel fetch is made for normal suggestions and a Facebook fetch when FB_SUGGESTION
        // was set.
        if (!mFbSuggestion) {
            mFanpageApiController.getCategoriesByChannel(mChannel, true);
        } else {
            mFanpageApiController.getCategoriesByFacebook(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume() " + mChannel);
        super.onResume();
        // Unlike a first-request check, data is requested again on every resume.
        getData();

    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause() " + mChannel);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A listener exists only after handle(FollowMessage) has run, so a view destroyed before
        // any response skips the removal.
        if (topicChangeListener != null) {
            mRealm.removeChangeListener(topicChangeListener);
        }
        mRealm.close();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString(CHANNEL, mChannel);
            outState.putBoolean(FB_SUGGESTION, mFbSuggestion);
            // Auto-select is saved as off and the campaign ids as null, so preselection does not
            // run again after the fragment is recreated.
            outState.putBoolean(AUTO_SELECT, false);
            outState.putStringArray(AUTO_SELECT_CAMPAIGN, null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(FanpageApiController.ApiResponse response) {
        try {
            // The channel id is compared ignoring case, and responses for other channels or call
            // types are ignored.
            if (response.networkCallType.equals(NetworkCallType.GET_CATEGORIES)
                    && response.responseId.equalsIgnoreCase(mChannel)) {
                handle(mFanpageApiController.parseCategoriesResponse(response));
            } else if (response.networkCallType.equals(NetworkCallType.GET_FOLLOWS)
                    && response.responseId.equalsIgnoreCase(mChannel)) {
                handle(mFanpageApiController.parseFollowMessageResponse(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e);
        }
    }

    // Handles the categories response
    public void handle(CategoriesMessage categoriesMessage) {
        Log.d(LOG_TAG, "onEvent() " + mChannel);
        this.categoriesMessage = categoriesMessage;
        FollowMessage followMessageForLocal = new FollowMessage();
        followMessageForLocal.channel = mChannel;
        followMessageForLocal.follows = new ArrayList<Follow>();
        // A null message, null topics or an empty list shows the no-content screen, clears both
        // request flags and posts a CategoryUserInteraction marked empty.
        if (this.categoriesMessage != null && this.categoriesMessage.topics != null
                && this.categoriesMessage.topics.size() > 0) {

            for (Topic topic : this.categoriesMessage.topics) {
                Follow follow = new Follow();
                follow.followed = topic.followed;
                follow.id = topic.id;
                follow.url = topic.url;
                followMessageForLocal.follows.add(follow);
            }

            // handle(FollowMessage) reads categoriesMessage.topics, so the field must be set
            // first, as it is above.
            handle(followMessageForLocal);
        } else {
            setNoContentsScreen("Ops!", "Non ci sono contenuti suggeriti al momento!");
            isRequesting.set(false);
            isFirstRequest.set(false);
            CategoryUserInteraction categoryUserInteraction = new CategoryUserInteraction();
            categoryUserInteraction.empty = true;
            EventBus.getDefault().post(categoryUserInteraction);
        }
    }

    // Handles the follow message built from the categories
    public void handle(final FollowMessage followMessage) {
        Log.d(LOG_TAG, "onEvent() followMessage " + mChannel + " " + mAutoSelect + " "
                + mAutoSelectIdsCampaign);
        setUIShown(true, false);

        Map<String, Boolean> followMessageTopicUrlFollowMap = followedMap(followMessage);

        // Preselection runs when auto-select is on or campaign ids exist, and both are cleared
        // afterwards so it happens at most once per instance.
        if (mAutoSelect || mAutoSelectIdsCampaign != null) {
            for (Topic topic : categoriesMessage.topics) {
                // For channel suggestions a topic is preselected only if it is flagged
                // wizard_autoselect or its id is in the campaign list; for Facebook suggestions
                // every topic qualifies.
                if (!mFbSuggestion && !topic.wizard_autoselect && !checkIfTopicIsAutoselect(topic))
                {
                    continue;
                }
                // Topics the server already reports as followed are skipped, so no TopicAction is
                // saved for them.
                if (followMessageTopicUrlFollowMap.containsKey(topic.url)
                        && followMessageTopicUrlFollowMap.get(topic.url))
                    continue;

                Log.d("LOG_TAG", "Preselect " + topic.label);

                TopicAction newTopicAction = new TopicAction();
                newTopicAction.setId(topic.id);
                newTopicAction.setUrl(topic.url);
                newTopicAction.setLabel(topic.label);
                newTopicAction.setFollowed(true);
                // Redazionale is true for channel suggestions and false for Facebook ones.
                newTopicAction.setRedazionale(!mFbSuggestion);
                topicActionDAO.save(newTopicAction, mRealm);
            }
            mAutoSelect = false;
            mAutoSelectIdsCampaign = null;
        }

        updateDataSet(followMessage);

        if (mShowHeadRequestAlert) {
            EventBus.getDefault().post(new AlertOverlayHideEvent());
        }
        isRequesting.set(false);
        isFirstRequest.set(false);

        // The query covers every stored TopicAction, so the listener fires on any change to them.
        topics = mRealm.where(TopicAction.class).findAll();

        topicChangeListener = new RealmChangeListener<RealmResults>() {
            @Override
            public void onChange(RealmResults results) {

                // The grid is rebuilt from stored state only while getUserVisibleHint is false.
                if (!getUserVisibleHint()) {
                    updateDataSet(followMessage);
                }

            }
        };

        // register listener to topic
        topics.addChangeListener(topicChangeListener);
    }

    protected boolean checkIfTopicIsAutoselect(Topic topic) {
        // True only when campaign ids exist and contain the topic's id; a null array means no
        // topic qualifies.
        return (mAutoSelectIdsCampaign != null && Arrays.asList(mAutoSelectIdsCampaign).contains(topic.id));
    }

    /**
     * Merges the locally stored follow states with the given follows
     */
    protected void updateDataSet(FollowMessage followMessage) {

        // Locally stored state wins and server values only fill urls with no local entry, e.g.
        // local {a: false} with server {a: true, b: true} gives {a: false, b: true}.
        Map<String, Boolean> localStoredTopic = topicActionDAO.populateMapWithTopic(mRealm);
        for (Follow followedTopic : followMessage.follows) {
            if (!localStoredTopic.containsKey(followedTopic.url))
                localStoredTopic.put(followedTopic.url, followedTopic.followed);
        }
        mCategoriesAdapter.updateDataSet(categoriesMessage.topics, localStoredTopic, !mFbSuggestion);

    }

    protected Map<String, Boolean> followedMap(FollowMessage followMessage) {
        Map<String, Boolean> followMessageTopicUrlFollowMap = new HashMap<String, Boolean>();
        // If two follows share a url, the later one's value overwrites the earlier.
        for (Follow f : followMessage.follows) {
            followMessageTopicUrlFollowMap.put(f.url, f.followed);
        }
        return followMessageTopicUrlFollowMap;
    }

    @Override
    public void onEvent(final Exception exception) {
        setErrorScreen();
        setUIShown(false);
        isRequesting.set(false);
        isFirstRequest.set(false);
    }

}
