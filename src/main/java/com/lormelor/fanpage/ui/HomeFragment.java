/*
 * Shows one topic's home page as a list of rows: a header, news boxes or a promoted article, media
 * boxes, paired article rows and interleaved ad banners. The topic comes from the arguments, from
 * saved state or from a sticky HomeDisplayMessage on EventBus, and apiRequest asks
 * mFanpageApiController for that topic's layout. onSuccess keeps the matching response.
 * handleSuccess sends it to DeserializeResponseTask, and a LayoutContentMessage for the same topic
 * id and label feeds the LayoutContent back in. Media boxes are first resolved through mYmApi, and
 * handleSuccess runs again with the result. Rows are built only while the fragment is visible;
 * otherwise the content is held until setUserVisibleHint(true).
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.message.HomeDisplayMessage;
import com.lormelor.fanpage.api.message.LayoutContentMessage;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.LayoutContent;
import com.lormelor.fanpage.api.model.MediaBox;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.api.response.GetResponse;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.HomeFragmentEvent;
import com.lormelor.fanpage.ui.event.HomeScrolled;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.TopRow;
import com.lormelor.fanpage.ui.widget.row.article.RelatedArticleRow;
import com.lormelor.fanpage.ui.widget.row.home.BannerRow;
import com.lormelor.fanpage.ui.widget.row.home.MediaBoxRow;
import com.lormelor.fanpage.ui.widget.row.home.NewsBoxRow;
import com.lormelor.fanpage.ui.widget.row.home.PromotedArticleRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Contents;
import com.lormelor.youmedia.api.model.Related;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class HomeFragment extends FanpageListFragment implements AbsListView.OnScrollListener, HomeContent {

    /**
     * Last GET_LAYOUT response for the current topic, stored by onSuccess. Later handleSuccess
     * calls from events, visibility changes and media callbacks pass it on to super.onSuccess.
     */
    private FanpageApiController.ApiResponse apiResponse;
    public static final String EXTRA_TOPIC = "com.lormelor.fanpage.EXTRA_TOPIC";
    public static final String EXTRA_TOPIC_PARENT = "com.lormelor.fanpage.EXTRA_TOPIC_PARENT";
    /**
     * Topic currently shown. handleSuccess replaces it with the layout's own topic, and a matching
     * HomeDisplayMessage replaces it with the message's child topic.
     */
    Topic mTopic;
    /**
     * Parent topic that a HomeDisplayMessage must match before it may switch the child topic shown
     * here.
     */
    Topic mParentTopic;

    /**
     * Latest layout for the topic. It is kept while the fragment is hidden so setUserVisibleHint
     * can render it later.
     */
    LayoutContent mHomeContent;
    HomeContentAdapter mHomeContentAdapter;
    /**
     * Ids of articles already given a row, so an article repeated on a later page is skipped.
     * HomeContentAdapter.clear empties it along with the rows.
     */
    Set<String> mArticlesIds = new HashSet<String>();

    /**
     * Number of media-box rows shown before the show-all row. showAll sets mHomeMediaBoxLimit to
     * 0, which means no limit.
     */
    static int MEDIA_BOX_LIMIT = 3;
    int mHomeMediaBoxLimit = MEDIA_BOX_LIMIT;

    /**
     * Set true once rows are built for the current content. While false, becoming visible renders
     * mHomeContent.
     */
    boolean displayed = false;
    boolean mIsVisibleToUser = false;
    /**
     * Maximum banners per handleSuccess pass. adAdded counts them and is reset to 0 at the start
     * of every pass, so each page can add up to three.
     */
    int adLimit = 3;
    int adAdded = 0;
    YouMediaApiController mYmApi;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Stores the same topic under both keys, so until a HomeDisplayMessage arrives the parent
     * topic equals the shown topic.
     */
    public static HomeFragment newInstance(Topic topic) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_TOPIC, topic);
        bundle.putParcelable(EXTRA_TOPIC_PARENT, topic);

        fragment.setArguments(bundle);
        return fragment;
    }

    GoogleApiClient mClient;


    public Action getAction() {
        Log.d("Action", "getAction " + mTopic.label);
        Log.d("Action", "getAction " + mTopic.description);
        Log.d("Action", "getAction android-app://com.lormelor.fanpage.cookist/fanpage/" + mTopic.url.replace("http://", ""));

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


    /**
     * Detaches the click listener and clears the adapter. Through the adapter's clear override,
     * this also forgets the shown article ids.
     */
    @Override
    public void onDestroy() {

        Log.d("TopicFragment", this + " onDestroy() " + (mTopic != null ? mTopic.label : ""));

        displayed = false;

        if (mList != null) {
            mList.setOnItemClickListener(null);
        }

        if (mHomeContentAdapter != null)
            mHomeContentAdapter.clear();
        mHomeContentAdapter = null;

        super.onDestroy();
    }

    boolean analyticsNotified = false;

    @Override
    public void onPause() {
        Log.d("TopicFragment", this + " onPause() " + (mTopic != null ? mTopic.label : ""));
        // Resetting here lets the topic events be posted again on the next resume or visibility
        // change.
        analyticsNotified = false;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mClient is created in onActivityCreated, which runs before onStart; this connect is
        // paired with the disconnect in onStop.
        mClient.connect();
    }


    @Override
    public void onStop() {

        // Pairs with the registration in onResume, so no events are delivered while the fragment
        // is stopped.
        EventBus.getDefault().unregister(this);

        Log.d("TopicFragment", this + " onStop() " + (mTopic != null ? mTopic.label : ""));

        // Ends the indexing action only under the same condition that handleSuccess uses to start
        // it.
        if (mTopic != null && mTopic.url != null) {
            AppIndex.AppIndexApi.end(mClient, getAction());
        }

        mClient.disconnect();
        super.onStop();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mYmApi = YouMediaApiController.getInstance(getActivity(), CommonUtilities.buildYMConfiguration());
        // mYmApi and mClient are assigned before the getListView check, so onStart and onStop
        // still have a client even if setup returns early.
        mClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();


        setMaxSfrens(1);
        ListView listView;
        // If getListView throws, the method returns before any background, adapter or click
        // listener is set.
        try {
            listView = getListView();
        } catch (Exception e) {
            return;
        }

        getView().findViewById(R.id.canvas_content).setBackgroundResource(android.R.color.white);

        // Topic lookup order: a value already in the field wins, then saved instance state, then
        // mRequestBundle. The parent topic below follows the same order.
        if (mTopic == null)
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TOPIC))

                mTopic = savedInstanceState.getParcelable(EXTRA_TOPIC);
            else
                mTopic = mRequestBundle.getParcelable(EXTRA_TOPIC);




        if (mParentTopic == null)
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TOPIC_PARENT))

                mParentTopic = savedInstanceState.getParcelable(EXTRA_TOPIC_PARENT);
            else
                mParentTopic = mRequestBundle.getParcelable(EXTRA_TOPIC_PARENT);

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // The adapter survives when the fragment instance is reused. If a first load has already
        // completed, the existing rows are shown at once without animation.
        if (mHomeContentAdapter == null) {
            mHomeContentAdapter = new HomeContentAdapter(getActivity(), layoutInflater);
        } else {
            if (!isFirstRequest.get())
                setListShownNoAnimation(true);
        }

        setListAdapter(mHomeContentAdapter);


        // Positions include list headers, so the header count is subtracted before the row is
        // fetched and told it was tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHomeContentAdapter.getItem(position - listView.getHeaderViewsCount()).onTapped();
            }
        });


    }


    @Override
    public void onResume() {

        // The sticky message is read here and handed to onEvent(HomeDisplayMessage) below, because
        // plain registering does not deliver it.
        HomeDisplayMessage homeDisplayMessage = EventBus.getDefault().getStickyEvent(HomeDisplayMessage.class);
        // Registers only once, since onResume can run repeatedly without an onStop in between.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);


        super.onResume();

        if (homeDisplayMessage != null) {
            // && binds before ||, so this means no topic, or same parent with a different child.
            // In that case onEvent starts loading, so a second getData is avoided.
            if (mTopic == null || mParentTopic.equals(homeDisplayMessage.parent) && !mTopic.equals(homeDisplayMessage.children)) {
                Log.d("TopicFragment", this + " onResume() sticky");
                onEvent(homeDisplayMessage);
                return;
            }

        }


        Log.d("TopicFragment", this + " onResume() " + (mTopic != null ? mTopic.label : ""));

        // Posts the topic-change and home events once per visible period; analyticsNotified blocks
        // repeats until pause or hiding resets it.
        if (mIsVisibleToUser && mTopic != null && mTopic.label != null && !analyticsNotified) {
            analyticsNotified = true;
            EventBus.getDefault().post(new TopicChangedEvent(mTopic, true));
            EventBus.getDefault().post(new HomeFragmentEvent(mParentTopic, mTopic));
        }


        // Loads only while no first load has completed; a reused fragment with rows keeps them.
        if (isFirstRequest.get() && mTopic != null){
            Log.d("Debug","start "+System.currentTimeMillis());
            getData();}

    }

    /**
     * Three cases: content loaded but not rendered is rendered now, rendered content only re-posts
     * the analytics events, and hiding re-arms those events.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            Log.d("TopicFragment", this + " isVisibleToUser displayed " + displayed + " " + mTopic + " " + mHomeContent);

            if (mHomeContent != null && !displayed) {

                // Passes the stored response and content, so the media-box and deserialize steps
                // are skipped when media_boxes was already cleared.
                handleSuccess(apiResponse, mHomeContent);

            } else if (displayed) {
                if (mTopic != null && mTopic.label != null && !analyticsNotified) {
                    analyticsNotified = true;


                    EventBus.getDefault().post(new TopicChangedEvent(mTopic, true));
                    EventBus.getDefault().post(new HomeFragmentEvent(mParentTopic, mTopic));

                }
            }

        } else {
            analyticsNotified = false;
        }
    }


    @Override
    public void apiRequest(Boolean refresh) {

        // The pagination token stored under key next is sent with the topic id; mTopic must be
        // non-null here.
        String nextToken = mRequestBundle.getString("next");

        mFanpageApiController.getLayout(
                mTopic.id,
                nextToken,
                refresh);
    }


    @Override
    public void onSuccess(FanpageApiController.ApiResponse apiResponse) {

        // Responses for other call types or other topic ids are ignored. A stale response for a
        // previous topic therefore never reaches this list.
        if (mTopic != null && apiResponse.networkCallType.equals(NetworkCallType.GET_LAYOUT) && apiResponse.responseId.equals(mTopic.id)) {
            this.apiResponse = apiResponse;
            handleSuccess(apiResponse);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable(EXTRA_TOPIC, mTopic);
        savedInstanceState.putParcelable(EXTRA_TOPIC_PARENT, mParentTopic);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Passing null content sends the response down the deserialize branch of handleSuccess.
     */
    private void handleSuccess(FanpageApiController.ApiResponse apiResponse) {
        Log.d("Debug","end "+System.currentTimeMillis());

        handleSuccess(apiResponse, null);
    }


    public void onEvent(LayoutContentMessage layoutContentMessage) {

        // Both id and label must match, which is the pair given to DeserializeResponseTask;
        // messages for other topics are ignored.
        if (mTopic != null && layoutContentMessage.mTopicId.equals(mTopic.id) && layoutContentMessage.mLabel.equals(mTopic.label)) {
            Log.d("Debug", this + " LayoutContentMessage " + (mTopic != null ? mTopic.id : "") + " " + layoutContentMessage.mTopicId);
            handleSuccess(apiResponse, layoutContentMessage.message);
        }
    }

    @Override
    public void onEvent(Exception e) {
        // Only exceptions whose message equals the current topic id are treated as this fragment's
        // failure.
        if (e.getMessage().equals(mTopic.id))
            onFailure(e);
    }

    /**
     * Builds rows from a LayoutContent, or deserializes the response when none is given. It can
     * run several times for one load: deserialize, then media resolution, then rendering, then
     * again per page.
     */
    void handleSuccess(FanpageApiController.ApiResponse apiResponse, final LayoutContent layoutContent) {
        Log.d("TopicFragment", this + " handleSuccess " + (mTopic != null ? mTopic.label : "") + " getUserVisibleHint " + mIsVisibleToUser);

        try {

            adAdded = 0;

            if (layoutContent != null) {
                mHomeContent = layoutContent;

                // Media boxes are first resolved into YouMedia contents, then the content is handled again
                if (mHomeContent.media_boxes != null && mHomeContent.media_boxes.data != null) {
                    // Boxes with a null entry, null meta_data or null id are skipped.
                    ArrayList<String> ids = new ArrayList<String>();

                    for (MediaBox mediaBox : mHomeContent.media_boxes.data) {
                        if (mediaBox != null && mediaBox.meta_data != null && mediaBox.meta_data.id != null)
                            ids.add(mediaBox.meta_data.id);
                    }

                    if (ids.size() > 0) {
                        // Every outcome sets media_boxes to null before re-entering handleSuccess.
                        // The next pass therefore skips this branch and renders; otherwise it
                        // would resolve the boxes again forever.
                        final YouMediaApiRequestListener cb = new YouMediaApiRequestListener<Contents>() {

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onInvalidTokenException() {
                                mHomeContent.media_boxes = null;
                                handleSuccess(apiResponse, mHomeContent);
                            }

                            @Override
                            public void onFailure(YouMediaApiException e) {
                                mHomeContent.media_boxes = null;
                                handleSuccess(apiResponse, mHomeContent);
                            }

                            @Override
                            public void onSuccess(Contents youMediaContents) {
                                mHomeContent.media_boxes = null;
                                mHomeContent.you_media_contents = youMediaContents;
                                handleSuccess(apiResponse, mHomeContent);
                            }
                        };


                        // The request is posted 500 ms later on a Handler bound to the calling
                        // thread's looper. The ids list is captured by the runnable.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Ids are joined with commas; for example, ids a and b are sent as
                                // a,b.
                                mYmApi.getContents(cb, StringUtils.join(ids, ","), false);

                            }
                        }, 500);
                    } else {
                        // No usable ids: the boxes are dropped and rendering proceeds at once.
                        mHomeContent.media_boxes = null;
                        handleSuccess(apiResponse, mHomeContent);
                    }


                    // Rendering happens in the re-entered call, not in this one.
                    return;
                } else


                    mTopic = mHomeContent.topic;

                // By this point mTopic holds the layout's own topic, because the assignment above
                // runs only on the pass with no media boxes. The indexing action and events use
                // that topic.
                if (mTopic != null && mTopic.url != null) {

                    if (mIsVisibleToUser && !displayed && !analyticsNotified) {
                        analyticsNotified = true;
                        EventBus.getDefault().post(new TopicChangedEvent(mTopic, true));
                        EventBus.getDefault().post(new HomeFragmentEvent(mParentTopic, mTopic));

                    }

                    AppIndex.AppIndexApi.start(mClient, getAction());
                }

                // Reached on every rendering pass, including one that is deferred because the
                // fragment is hidden.
                super.onSuccess(apiResponse);

                // When the fragment is not visible, the layout stays in mHomeContent and the list
                // is hidden. displayed is set back to false, so setUserVisibleHint later calls
                // handleSuccess with that stored content, a later page as well as the first.
                if (!mIsVisibleToUser) {

                    if (mList != null) {
                        setListShownNoAnimation(false);
                    }
                    displayed = false;

                    return;
                }

                GetResponse<Content> contents = mHomeContent.contents;
                // A null next token means the first page. Only then are the header, news or
                // promoted, and media rows built; later pages only append articles.
                if (getNextData() == null) {
                    mHomeContentAdapter.add(new TopRow(R.layout.listitem_top_home, null));


                    if (mHomeContent.news_boxes != null) {
                        for (int i = 0; i < mHomeContent.news_boxes.data.size(); i++) {
                            Picasso.with(getActivity()).load(UIUtils.getThumbUrl(mHomeContent.news_boxes.data.get(i).image.url, "300x100"));


                            mHomeContentAdapter.add(new NewsBoxRow(mHomeContent.news_boxes.data.get(i), getActivity()));
                            // Banners follow news box 0 (banner2 layout) and then each
                            // even-indexed box (banner3), capped by adLimit. For example, six
                            // boxes get banners after boxes 0, 2 and 4, which reaches the cap of
                            // three.
                            if (adAdded < adLimit) {
                                if (i == 0) {
                                    adAdded++;
                                    PublisherAdRequest adRequest = CommonUtilities.createAdRequestForFanpage(mHomeContent.topic.url, mHomeContent.topic.label, "home", null, false);
                                    mHomeContentAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner2, adRequest, true));


                                } else if (i % 2 == 0) {
                                    adAdded++;
                                    PublisherAdRequest adRequest = CommonUtilities.createAdRequestForFanpage(mHomeContent.topic.url, mHomeContent.topic.label, "home", null, false);
                                    mHomeContentAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner3, adRequest, true));


                                }

                            }


                        }
                    } else {
                        // With no news boxes, the first article becomes the promoted row. It is
                        // removed from the list so it is not paired again below.
                        if (contents != null && contents.data.size() > 0) {
                            mHomeContentAdapter.add(new PromotedArticleRow(contents.data.get(0), getActivity()));
                            contents.data.remove(0);
                        }
                    }


                    if (mHomeContent.you_media_contents != null) {
                        for (final Related related : mHomeContent.you_media_contents) {
                            int relatedIndex = mHomeContent.you_media_contents.indexOf(related);
                            // With limit 3, items at index 0, 1 and 2 are shown, and index 2 gets
                            // the flag because 2 + 1 equals 3. The loop stops at index 3. With
                            // limit 0, every item is shown.
                            if (mHomeMediaBoxLimit == 0 || relatedIndex < mHomeMediaBoxLimit) {
                                mHomeContentAdapter.add(new MediaBoxRow(related, getActivity(), mHomeMediaBoxLimit > 0 && relatedIndex + 1 == mHomeMediaBoxLimit, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showAll();
                                    }
                                }));

                                // Banners here appear only after showAll (limit 0). They follow
                                // items whose index plus one is a multiple of 3, which is index 2,
                                // 5, 8 and so on, until adLimit is reached.
                                if (adAdded < adLimit && mHomeMediaBoxLimit == 0 && relatedIndex > 0)
                                    if (++relatedIndex % 3 == 0) {
                                        adAdded++;
                                        PublisherAdRequest adRequest = CommonUtilities.createAdRequestForFanpage(mHomeContent.topic.url, mHomeContent.topic.label, "home", null, false);
                                        mHomeContentAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner3, adRequest, true));

                                    }
                            } else break;
                        }

                    }

                }


                if (contents != null) {
                    Content unpaired = null;
                    for (Content content : contents.data) {


                        if (!mArticlesIds.contains(content.id)) {
                            mArticlesIds.add(content.id);
                            // Index within this page's list, counted after any promoted article
                            // was removed.
                            int contentIndex = contents.data.indexOf(content);
                            // Articles are emitted as pairs of the added ones: the second of a
                            // pair adds the row of both, and a last one left over gets a row alone.
                            if (unpaired == null) {
                                unpaired = content;
                            } else {
                                mHomeContentAdapter.add(new RelatedArticleRow(unpaired, content, getActivity()));
                                unpaired = null;
                            }

                            // A banner follows articles at index 1, 3, 5 and so on, while fewer
                            // than adLimit banners were added in this pass. With no skipped ids,
                            // index 1 is the second of a pair, so the banner lands after that
                            // pair's row. Skipped ids shift the pairing against the index parity.
                            if (adAdded < adLimit && contentIndex > 0)
                                if (++contentIndex % 2 == 0) {
                                    adAdded++;
                                    PublisherAdRequest adRequest = CommonUtilities.createAdRequestForFanpage(mHomeContent.topic.url, mHomeContent.topic.label, "home", null, false);
                                    mHomeContentAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner3, adRequest, true));

                                }
                        }
                    }
                    // An odd count of new articles leaves one, which gets a row with an empty
                    // second slot.
                    if (unpaired != null)
                        mHomeContentAdapter.add(new RelatedArticleRow(unpaired, null, getActivity()));
                }


                // A non-empty next token enables loading the next page; otherwise the token is
                // removed and paging ends.
                if (contents != null && contents.pagination != null && contents.pagination.next != null && !TextUtils.isEmpty(contents.pagination.next)) {
                    setNextData(contents.pagination.next);
                } else removeNextData();
                // Marks this content rendered and the first load done, then records that the home
                // was viewed.
                displayed = true;
                isFirstRequest.compareAndSet(true,false);
                FanpageAuthApi.getInstance(getContext()).setHomeViewed(true);
            } else {
                Log.d("TopicFragment", this + " DeserializeResponseTask " + (mTopic != null ? mTopic.id : ""));
                // The topic id and label go with the task so its resulting LayoutContentMessage
                // passes the match in onEvent.
                new DeserializeResponseTask(mTopic.id, mTopic.label).execute((apiResponse));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e);
        }


    }


    /**
     * Lifts the media-box limit, then reloads so the media rows can be rebuilt without it.
     */
    void showAll() {
        mHomeMediaBoxLimit = 0;
        refreshData(false);
    }

    @Override
    public void onScrollDown() {
        // Scroll events are posted only while this fragment is the visible one.
        if (mIsVisibleToUser) {
            HomeScrolled homeScrolled = new HomeScrolled();
            homeScrolled.scrolledDown = false;
            EventBus.getDefault().post(homeScrolled);
        }
    }

    @Override
    public void onScrollUp() {
        if (mIsVisibleToUser) {
            HomeScrolled homeScrolled = new HomeScrolled();
            homeScrolled.scrolledDown = true;
            EventBus.getDefault().post(homeScrolled);
        }
    }

    public void onEvent(HomeDisplayMessage homeDisplayMessage) {

        Log.d("TopicFragment", this + " Load Topic " + homeDisplayMessage.children.label + " " + homeDisplayMessage.children.id);

        // Same check as in onResume: no topic yet, or the same parent with a different child.
        if (mTopic == null || mParentTopic.equals(homeDisplayMessage.parent) && !mTopic.equals(homeDisplayMessage.children)) {
            Log.d("TopicFragment", this + " select");
            mTopic = homeDisplayMessage.children;
            mParentTopic = homeDisplayMessage.parent;
            // Resetting the first-request flag, the flags and the next token makes the coming load
            // build the first-page rows again.
            isFirstRequest.compareAndSet(false,true);
            analyticsNotified = false;
            displayed = false;
            removeNextData();
            setListShownNoAnimation(false);
            if (mList != null) {
                // Scrolls back to the top so the new topic starts at its header.
                mList.smoothScrollToPosition(0);
            }
            getData();

        }
    }


    /**
     * Returns false; this fragment registers and unregisters itself on EventBus in onResume and
     * onStop.
     */
    @Override
    public boolean handleEventBus() {

        return false;
    }

    /**
     * Adapter over row objects, where each row builds its own view.
     */
    class HomeContentAdapter extends ImprovedArrayAdapter<AbstractRow> {


        /**
         * Returns a new {@link ImprovedArrayAdapter}.
         *
         * @param context  The Context.
         * @param inflater The LayoutInflater for the Views.
         */
        public HomeContentAdapter(Context context, LayoutInflater inflater) {
            super(context, inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AbstractRow content = getItem(position);
            // The scroll direction is passed so a row can vary its view for it.
            return content.getView(getLayoutInflater(), convertView, parent, mIsScrollingDown);
        }


        /**
         * Forgetting the article ids here lets a rebuilt list add the same articles again.
         */
        @Override
        public void clear() {
            mArticlesIds.clear();
            super.clear();
        }

    }

    /**
     * Both getters return the live fields, which HomeDisplayMessage handling and handleSuccess can
     * replace.
     */
    @Override
    public Topic getTopic() {
        return mTopic;
    }

    @Override
    public Topic getParentTopic() {
        return mParentTopic;
    }
}
