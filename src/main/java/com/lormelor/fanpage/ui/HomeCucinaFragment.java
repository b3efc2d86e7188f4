/*
 * Shows one topic's feed of recipe articles, recipe videos and banner ads, fetched page by page
 * through the fanpage API and rendered into a RecyclerView. Lifecycle callbacks restore the topic
 * and its parent, register with EventBus, start the first request, and turn app indexing and Toro
 * video playback on and off. Successful GET_LAYOUT responses go to handleSuccess, which passes
 * them to DeserializeResponseTask; onEvent(LayoutContentMessage) and setUserVisibleHint pass a
 * parsed LayoutContent back to handleSuccess, which builds the rows. A HomeDisplayMessage switches
 * the fragment to another child topic by resetting mArticlesIds, firstVideoPosition, displayed and
 * the next-page link before fetching again. Scrolling posts HomeScrolled events and calls loadMore
 * when the end of the list comes near.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.message.HomeDisplayMessage;
import com.lormelor.fanpage.api.message.LayoutContentMessage;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.LayoutContent;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.api.response.GetResponse;
import com.lormelor.fanpage.ui.adapter.AbstractAdapterRow;
import com.lormelor.fanpage.ui.adapter.ImprovedRecylerViewAdapter;
import com.lormelor.fanpage.ui.event.HomeFragmentEvent;
import com.lormelor.fanpage.ui.event.HomeScrolled;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.TopAdpterRow;
import com.lormelor.fanpage.ui.widget.row.home.BannerAdapterRow;
import com.lormelor.fanpage.ui.widget.row.home.RecipeRow;
import com.lormelor.fanpage.ui.widget.row.home.VideoRecipeRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.model.Related;
import com.lormelor.youmedia.player.DisplayProperties;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import de.greenrobot.event.EventBus;

import im.ene.toro.Toro;
import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fields and methods such as mRequestBundle, mFanpageApiController, mRefreshLayout, isRequesting,
 * isFirstRequest, lastWasError, getData, loadMore, setUIShown and the next-page helpers are not
 * declared here and are inherited.
 */
public class HomeCucinaFragment extends FanpageNetworkFragment implements HomeContent {

    /**
     * Both keys serve two purposes: they are argument keys from newInstance and also
     * saved-instance-state keys from onSaveInstanceState.
     */
    public static final String EXTRA_TOPIC = "com.lormelor.fanpage.EXTRA_TOPIC";
    public static final String EXTRA_TOPIC_PARENT = "com.lormelor.fanpage.EXTRA_TOPIC_PARENT";

    GoogleApiClient mClient;
    YouMediaApiController mYmApi;
    AdmobManager admobManager;

    /**
     * Replaced by a HomeDisplayMessage and again by the topic inside each LayoutContent. onSuccess
     * and onEvent(LayoutContentMessage) compare against its id.
     */
    Topic mTopic;
    Topic mParentTopic;
    /**
     * Last LayoutContent handled. If it arrived while the page was hidden, setUserVisibleHint
     * renders it later.
     */
    LayoutContent mHomeContent;
    RecyclerView mRecyclerView;
    RecyclerView.OnScrollListener mScrollListener;

    private ImprovedRecylerViewAdapter mAdapter;
    /**
     * Kept so the later handleSuccess calls from setUserVisibleHint and
     * onEvent(LayoutContentMessage) can pass the response along.
     */
    private FanpageApiController.ApiResponse apiResponse;
    /**
     * Ids of content already turned into rows. Later pages skip any repeat, and a topic switch
     * clears the set.
     */
    Set<String> mArticlesIds = new HashSet<>();
    /**
     * True once rows for the current topic have been built while visible. A topic switch and
     * onDestroy reset it.
     */
    boolean displayed = false;
    /**
     * The Toro strategy in effect when the fragment attached. The video-first strategy delegates
     * to it, and onPause sets it back.
     */
    ToroStrategy strategyToRestore;
    boolean mIsVisibleToUser = false;
    /**
     * Ensures TopicChangedEvent and HomeFragmentEvent are posted once per visible period. Pause,
     * hiding and a topic switch clear it.
     */
    boolean analyticsNotified = false;

    /**
     * Index within the row list built for a page where the first video row sits; it stays -1 until
     * a video is seen. The video-first strategy compares play order against it.
     */
    int firstVideoPosition = -1;
    DisplayProperties displayProperties = new DisplayProperties();

    /**
     * Each handleSuccess call resets adAdded to 0, so every page can add up to adLimit banners.
     */
    int adLimit = 3;
    int adAdded = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HomeCucinaFragment.
     */
    public static HomeCucinaFragment newInstance() {
        HomeCucinaFragment fragment = new HomeCucinaFragment();
        return fragment;
    }

    /**
     * The given topic is stored under both EXTRA_TOPIC and EXTRA_TOPIC_PARENT. onActivityCreated
     * reads these keys from mRequestBundle when saved state lacks them.
     */
    public static HomeCucinaFragment newInstance(Topic topic) {
        HomeCucinaFragment fragment = new HomeCucinaFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_TOPIC, topic);
        args.putParcelable(EXTRA_TOPIC_PARENT, topic);
        fragment.setArguments(args);
        return fragment;
    }

    public Topic getTopic() {
        return mTopic;
    }

    public Topic getParentTopic() {
        return mParentTopic;
    }

    public Action getAction() {
        Log.d("Action", "getAction " + mTopic.label);
        Log.d("Action", "getAction " + mTopic.description);
        Log.d("Action", "getAction " + "android-app://com.lormelor.fanpage.cookist/fanpage/" + mTopic.url.replace("http://", ""));
        Thing object = new Thing.Builder()
                .setName(mTopic.label)
                .setDescription(mTopic.description)
                .setUrl(Uri.parse("android-app://com.lormelor.fanpage.cookist/fanpage/" + mTopic.url.replace("http://", "")))
                .build();

        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public void onDestroy() {
        Log.d("TopicFragment", this + " onDestroy() " + (mTopic != null? mTopic.label : ""));
        displayed = false;

        if (mAdapter != null)
            mAdapter.clean();

        // The adapter is detached after clean() so the RecyclerView lets go of its rows. The
        // adapter itself survives in mAdapter.
        mRecyclerView.setAdapter(null);
        // Queued ads are disposed and the manager is dropped. onActivityCreated creates a new one.
        admobManager.disposeQueue();
        admobManager = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("TopicFragment", this + " onPause() " + (mTopic != null? mTopic.label : ""));
        analyticsNotified = false;

        // Below API N, Toro registration follows resume and pause; from N on it follows start and
        // stop. Each pair matches onResume/onStart.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            dispatchFragmentDeActivated();

        // Replaces the global video-first strategy set in onAttach with the one captured there.
        Toro.setStrategy(strategyToRestore);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            dispatchFragmentActivated();

        // mClient, built in onActivityCreated, has to be connected before handleSuccess starts the
        // app-indexing action.
        mClient.connect();
    }

    @Override
    public void onStop() {
        // This balances the registration done in onResume, which checks isRegistered so repeated
        // resumes register only once.
        EventBus.getDefault().unregister(this);

        Log.d("TopicFragment", this + " onStop() " + (mTopic != null? mTopic.label : ""));

        // Ends the indexing action started in handleSuccess, guarded by the same url check.
        if (mTopic != null && mTopic.url != null)
            AppIndex.AppIndexApi.end(mClient, getAction());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            dispatchFragmentDeActivated();

        mClient.disconnect();

        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        displayProperties = new DisplayProperties();
        // The measured display size reaches each VideoRecipeRow through mDisplayInches.
        displayProperties.update(1, getActivity().getWindowManager().getDefaultDisplay());

        // Captured before any change, so both the delegate calls and onPause use the previous
        // strategy.
        strategyToRestore = Toro.getStrategy();
        Toro.setStrategy(Toro.Strategies.FIRST_PLAYABLE_TOP_DOWN);
        ToroStrategy videoFirstStrategy = new ToroStrategy() {
            
            // Belongs to this strategy object and stays true once set.
            boolean isFirstVideoObserved = false;
     
            @Override 
            public ToroPlayer findBestPlayer(List<ToroPlayer> players) {
                return strategyToRestore.findBestPlayer(players);
            }
     
            @Override 
            public boolean allowsToPlay(ToroPlayer player, ViewParent parent) {
                // Until the player at firstVideoPosition has been asked, every other player is
                // refused. Example: with firstVideoPosition 1, a player of order 4 is refused
                // until order 1 has been checked; after that only the saved strategy decides.
                boolean allowsToPlay = (isFirstVideoObserved || player.getPlayOrder() == firstVideoPosition) 
                && strategyToRestore.allowsToPlay(player, parent);
                if(player.getPlayOrder() == firstVideoPosition)
                    isFirstVideoObserved = true;
                return allowsToPlay;
            }
     
            @Override public String getDescription() { return "First video plays first"; }
        };


        Toro.setStrategy(videoFirstStrategy);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mYmApi = YouMediaApiController.getInstance(getActivity());
        mClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
        
        admobManager = new AdmobManager(getActivity());

        // Priority order: a topic already set, for example by a HomeDisplayMessage, wins; then
        // saved state; then mRequestBundle. The parent topic below follows the same order.
        if (mTopic == null) {
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TOPIC))
                mTopic = savedInstanceState.getParcelable(EXTRA_TOPIC);
            else
                mTopic = mRequestBundle.getParcelable(EXTRA_TOPIC);
        }

        if (mParentTopic == null) {
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TOPIC_PARENT))
                mParentTopic = savedInstanceState.getParcelable(EXTRA_TOPIC_PARENT);
            else
                mParentTopic = mRequestBundle.getParcelable(EXTRA_TOPIC_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("TopicFragment", "onCreateView() ");

        // The layout must be set before the base onCreateView, whose returned view contains
        // recycler_view.
        setFragmentView(R.layout.fragment_cucina_topic);
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Moves of 30 pixels or less are ignored for HomeScrolled. Example: dy 31 calls
                // onScrollUp, dy -31 calls onScrollDown, dy 12 calls neither.
                boolean changed = Math.abs(dy) > 30;

                if (changed) {
                    if (dy > 0) {
                        onScrollUp();
                    } else {
                        onScrollDown();
                    }
                }
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                // More is loaded only when no request is running, the last one did not fail and a
                // next-page link exists. Example: 20 items with last visible position 16 gives 16
                // + 4 = 20 <= 20, so loadMore runs; at position 15 it does not.
                if (isRequesting.get() == false && lastWasError.get() == false && getNextData() != null) {

                    lastVisible = lastVisible + 4;
                    if (totalItemCount <= (lastVisible)) {
                        Log.d("TopicFragment", "loadMore");
                        loadMore();
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        return view;
    }

    /**
     * The null check matters because setUserVisibleHint can call this before onCreateView has set
     * mRecyclerView.
     */
    protected void dispatchFragmentActivated() {
        if (mRecyclerView != null)
            Toro.register(mRecyclerView);
    }

    protected void dispatchFragmentDeActivated() {
        if (mRecyclerView != null)
            Toro.unregister(mRecyclerView);
    }

    /**
     * Positive dy in the listener calls onScrollUp, which reports scrolledDown true; negative dy
     * reports false. Nothing is posted while the page is hidden.
     */
    public void onScrollDown() {
        if (mIsVisibleToUser) {
            HomeScrolled event = new HomeScrolled();
            event.scrolledDown = false;
            EventBus.getDefault().post(event);
        }
    }

    public void onScrollUp() {
        if (mIsVisibleToUser) {
            HomeScrolled event = new HomeScrolled();
            event.scrolledDown = true;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onDestroyView() {
        if (mRecyclerView != null) {
            // The listener captures this view's LinearLayoutManager, so it is removed along with
            // the view.
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }

        mScrollListener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        // The adapter is created once and outlives views; each resume attaches it to the current
        // RecyclerView.
        if(mAdapter == null){
            mAdapter = new ImprovedRecylerViewAdapter(new ArrayList<>());
        }
        mRecyclerView.setAdapter(mAdapter);

        HomeDisplayMessage sticky = EventBus.getDefault().getStickyEvent(HomeDisplayMessage.class);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            dispatchFragmentActivated();

        // If the sticky selection names a different child under this parent, onResume skips
        // loading and analytics. The sticky HomeDisplayMessage is handed to onEvent here instead,
        // because plain registering does not deliver it. mParentTopic must be non-null whenever
        // mTopic is.
        if (sticky != null && (mTopic == null || (mParentTopic.equals(sticky.parent) && !mTopic.equals(sticky.children)))) {
            Log.d("TopicFragment", this + " onResume() sticky");
            onEvent(sticky);
            return;
        }


        Log.d("TopicFragment", this + " onResume() " + (mTopic != null? mTopic.label : ""));

        // Posts the analytics events once per visible period. The same guard appears in
        // setUserVisibleHint and handleSuccess.
        if (mIsVisibleToUser && mTopic != null && mTopic.label != null && !analyticsNotified) {
            analyticsNotified = true;
            EventBus.getDefault().post(new TopicChangedEvent(mTopic, true));
            EventBus.getDefault().post(new HomeFragmentEvent(mParentTopic, mTopic));
        }


        // A fetch happens only while isFirstRequest is set. handleSuccess clears it after a
        // successful display, and a topic switch sets it again.
        if (isFirstRequest.get() && mTopic != null) {

            Log.d("Debug", "start "  + System.currentTimeMillis());
            getData();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            dispatchFragmentActivated();
            Log.d("TopicFragment", this + " isVisibleToUser displayed " + displayed + " " + mTopic + " " + mHomeContent);
            // Content that arrived while hidden left displayed false, so it is rendered now from
            // the stored response and mHomeContent. Already displayed content is just shown again.
            if (mHomeContent != null && !displayed) {
                handleSuccess(apiResponse, mHomeContent);
            } else if (displayed) {
                setUIShown(true);
                if (mTopic != null && mTopic.label != null && !analyticsNotified) {
                    analyticsNotified = true;
                    EventBus.getDefault().post(new TopicChangedEvent(mTopic, true));
                    EventBus.getDefault().post(new HomeFragmentEvent(mParentTopic, mTopic));
                }
            }
        } else {
            dispatchFragmentDeActivated();
            analyticsNotified = false;
        }
    }

    @Override
    public void apiRequest(Boolean forceRefresh) {
        // The page URL comes from the "next" entry of mRequestBundle. mTopic must be non-null
        // here.
        String url = mRequestBundle.getString("next");
        mFanpageApiController.getLayout(mTopic.id, url, forceRefresh);
    }

    @Override
    public void onSuccess(FanpageApiController.ApiResponse response) {
        // Every registered instance receives the same response events, so only GET_LAYOUT results
        // whose responseId equals this topic's id are used.
        if (response.networkCallType.equals(NetworkCallType.GET_LAYOUT) && mTopic != null && response.responseId.equals(mTopic.id)) {
            this.apiResponse = response;
            handleSuccess(response);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(EXTRA_TOPIC, mTopic);
        outState.putParcelable(EXTRA_TOPIC_PARENT, mParentTopic);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onEvent(FanpageApiController.ApiResponse response) {
        int code = response.getCode();
        // Only 2xx codes count as success. For example, 404 goes to onFailure with responseId as
        // the exception message.
        if (code >= 200 && code < 300) {
            onSuccess(response);
        } else {
            onFailure(new Exception(response.responseId));
        }
    }

    private void handleSuccess(FanpageApiController.ApiResponse response) {
        Log.d("Debug", "end "  + System.currentTimeMillis());
        handleSuccess(response, null);
    }

    public void onEvent(HomeDisplayMessage onMessageEvent){
        Log.d("TopicFragment", this + " Load Topic " + onMessageEvent.children.label + " " + onMessageEvent.children.id);

        // A fragment without a topic takes any selection. Otherwise the message is ignored if it
        // names another parent or the child already shown.
        if(mTopic != null && (!mParentTopic.equals(onMessageEvent.parent) || mTopic.equals(onMessageEvent.children)))
            return;

        Log.d("TopicFragment", this + " select");

        mTopic = onMessageEvent.children;
        mParentTopic = onMessageEvent.parent;
        // The reset below runs before getData so the new topic starts with no seen ids, no video
        // position, no analytics flag and no next-page link.
        isFirstRequest.compareAndSet(false, true);

        firstVideoPosition = -1;
        mArticlesIds.clear();
        analyticsNotified = false;
        displayed = false;
        removeNextData();
        setUIShown(false);

        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }

        // Old rows are cleared right away so the previous topic is not shown while the new one
        // loads.
        mAdapter.updateDataSet(new ArrayList<>(), false);
        getData();
    }

    public void onEvent(LayoutContentMessage event){

        // Both id and label must match the current topic before the delivered content is used.
        if(mTopic == null || !event.mTopicId.equals(mTopic.id) || !event.mLabel.equals(mTopic.label))
            return;

        Log.d("Debug", this + " LayoutContentMessage " + (mTopic != null? mTopic.id : "") + " " + event.mTopicId);
        handleSuccess(apiResponse, event.message);
    }


    void handleSuccess(FanpageApiController.ApiResponse response, LayoutContent message) {
        Log.d("TopicFragment", this + " handleSuccess " + (mTopic != null? mTopic.label : "") + " getUserVisibleHint " + mIsVisibleToUser);

        try {
            adAdded = 0;

            // With no parsed content, the response goes to DeserializeResponseTask with the
            // current id and label, and the method returns. Rows are built only on a call that
            // supplies a LayoutContent.
            if (message == null) {
                Log.d("TopicFragment", this + " DeserializeResponseTask " + (mTopic != null ? mTopic.id : ""));
                new DeserializeResponseTask(mTopic.id, mTopic.label).execute(response);
                return;
            }

            mHomeContent = message;
            // From here on the topic comes from the content, so later id checks in onSuccess use
            // it.
            mTopic = mHomeContent.topic;

            if (mTopic != null && mTopic.url != null) {
                if (mIsVisibleToUser && !displayed && !analyticsNotified) {
                    analyticsNotified = true;
                    EventBus.getDefault().post(new TopicChangedEvent(mTopic, true));
                    EventBus.getDefault().post(new HomeFragmentEvent(mParentTopic, mTopic));
                }
                AppIndex.AppIndexApi.start(mClient, getAction());
            }

            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
            try {
                // Exceptions from these two calls are swallowed so that row building continues.
                getNextData();


                setUIShown(true); }
            catch (Exception ex){
            }
            // When hidden, displayed stays false so that setUserVisibleHint renders mHomeContent
            // once the page becomes visible.
            if (!mIsVisibleToUser) {
                setUIShown(false);
                return;
            }
            GetResponse getResponse = mHomeContent.contents;
            List<AbstractAdapterRow> entry = new ArrayList<>();

            // No stored next-page link means a first page, and only then is the header row added.
            if(getNextData() == null) {

                entry.add(new TopAdpterRow(R.layout.listitem_top_home, null));
            }

            if (getResponse != null) {

                for (Content content : (ArrayList<Content>) getResponse.data) {

                    if (mArticlesIds.contains(content.id))
                        continue;

                    mArticlesIds.add(content.id);

                    // This is the position within this page's data, not within entry, and it is
                    // found by indexOf.
                    int currentPosition = ((ArrayList<Content>) getResponse.data).indexOf(content);
                    if (content.contentType.equalsIgnoreCase("article")) {

                        RecipeRow recipeRow = new RecipeRow(content, getContext());
                        entry.add(recipeRow);

                    } else if (content.contentType.equalsIgnoreCase("video")) {

                        if (firstVideoPosition == -1) {
                            // Worked example: the header at 0 and a video as the first content
                            // give firstVideoPosition 1.
                            firstVideoPosition = entry.size();
                        }
                        Related video = new Related();
                        video.id = content.externalId;
                        video.type = content.contentType;
                        video.title = content.title;
                        video.thumb = content.image != null ? content.image.url : null;
                        video.description = content.description;
                        video.length = "0:00";
                        video.url = content.url;
                        video.views = (int) content.visits;
                        video.author = content.author != null ? content.author.label : "";
                        video.views = (int) content.fbShares;

                        VideoRecipeRow videoRecipeRow = new VideoRecipeRow(video, getContext(), displayProperties.mDisplayInches);
                        entry.add(videoRecipeRow);
                    }

                    // A banner after the first item, then after every fourth one, up to adLimit
                    if (adAdded < adLimit) {
                        // Example: page positions 0, 3 and 7 each get a banner; 11 would qualify
                        // but adLimit 3 is already reached.
                        if (currentPosition == 0 || (currentPosition > 1 && ((currentPosition+1) % 4) == 0)){

                            adAdded++;
                            PublisherAdRequest adRequest = CommonUtilities.createAdRequestForFanpage(mHomeContent.topic.url, mHomeContent.topic.label, "home", null, false);
                            entry.add(new BannerAdapterRow(admobManager, R.layout.listitem_banner3, adRequest, true));

                        }
                    }
                }
            }
            mAdapter.updateDataSet(entry, true);
            // The next-page link is stored for apiRequest. A missing or empty link removes it,
            // which stops the scroll listener from loading more.
            if(getResponse.pagination != null && getResponse.pagination.next != null && !TextUtils.isEmpty(getResponse.pagination.next)){

                setNextData(getResponse.pagination.next);

            } else
                removeNextData();

            displayed = true;
            // Clearing the flag keeps onResume from fetching this topic again.
            isFirstRequest.compareAndSet(true, false);
            FanpageAuthApi.getInstance(getContext()).setHomeViewed(true);
            onComplete();

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception while building rows, including from deserialization setup, is reported
            // through onFailure.
            onFailure(ex);
        }
    }
}
