/*
 * Shows one article as a list: a header view with image, title, date, recipe details, channel
 * badge and two ad slots, followed by rows built from the article's HTML body, a share bar,
 * related-article pairs and banners. The article either arrives as a parcelled Content in the
 * arguments or is fetched by id and URL. A matching API response is stored raw and reparsed by
 * loadHeader. loadContent cleans the HTML and hands it to ParseDomThread, which turns the body's
 * top-level nodes into rows through parseDomElement off the UI thread and then adds them to the
 * adapter on the UI thread. Lifecycle callbacks start and end app-indexing actions on a client
 * connected in onStart, keep a font-size receiver registered between onResume and onPause, and
 * tear down the ad views on pause, stop and destroy.
 */
package com.lormelor.fanpage.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.ArticleFragmentClosed;
import com.lormelor.fanpage.ui.event.ArticleFragmentEvent;
import com.lormelor.fanpage.ui.event.LoadDefaultHomeEvent;
import com.lormelor.fanpage.ui.event.LoadHomeEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.event.YmvpRowRecycled;
import com.lormelor.fanpage.ui.listener.ShareClickListener;
import com.lormelor.fanpage.ui.widget.row.article.ArticleAbstractRow;
import com.lormelor.fanpage.ui.widget.row.article.ArticleReadAlso;
import com.lormelor.fanpage.ui.widget.row.article.BannerRow;
import com.lormelor.fanpage.ui.widget.row.article.BlockquoteRow;
import com.lormelor.fanpage.ui.widget.row.article.FbRow;
import com.lormelor.fanpage.ui.widget.row.article.FpvRow;
import com.lormelor.fanpage.ui.widget.row.article.ImageRow;
import com.lormelor.fanpage.ui.widget.row.article.InstaRow;
import com.lormelor.fanpage.ui.widget.row.article.OptaRow;
import com.lormelor.fanpage.ui.widget.row.article.RelatedArticleRow;
import com.lormelor.fanpage.ui.widget.row.article.ShareBarRow;
import com.lormelor.fanpage.ui.widget.row.article.TextRow;
import com.lormelor.fanpage.ui.widget.row.article.TwitterRow;
import com.lormelor.fanpage.ui.widget.row.article.YmgRow;
import com.lormelor.fanpage.ui.widget.row.article.YmvRow;
import com.lormelor.fanpage.ui.widget.row.article.YmvpRow;
import com.lormelor.fanpage.ui.widget.row.article.YoutubeRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.utils.URIUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class ArticleFragment extends FanpageListFragment implements AbsListView.OnScrollListener {
	/**
	 * Argument keys read back through mRequestBundle in onActivityCreated; ID with either CONTENT
	 * or URL identifies the article, and IN_VIEWPAGER decides whether menu visibility is switched
	 * on at creation or left to later setMenuVisibility calls.
	 */
	public static final String EXTRA_ARTICLE_ID		  	  = "com.lormelor.fanpage.EXTRA_ARTICLE_ID";
	public static final String EXTRA_ARTICLE_URL	  	  = "com.lormelor.fanpage.EXTRA_ARTICLE_URL";
	public static final String EXTRA_ARTICLE_CONTENT	  = "com.lormelor.fanpage.EXTRA_ARTICLE_CONTENT";
	public static final String EXTRA_IN_VIEWPAGER		  = "com.lormelor.fanpage.EXTRA_IN_VIEWPAGER";
	/**
	 * Header image containers; both get the gallery click listener in loadHeader and lose it in
	 * onDestroy.
	 */
	View imageContainerLowres;
	View imageContainerHighres;
	/**
	 * Article URL from the arguments; used with mContentId to accept a GET_ARTICLE response and,
	 * on failure, to find the owning channel in the menu.
	 */
	String mContentUrl;
	/**
	 * Built in onActivityCreated, connected in onStart and disconnected in onPause only when
	 * mContent is set; every app-indexing start and end call goes through it.
	 */
	GoogleApiClient mClient;
    /**
     * Looked up from the header in loadHeader and set to null by destroyLeaderboard, so null means
     * no leaderboard ad is held.
     */
    FrameLayout leaderboardAdContainer;
    View mArticleHeader;
    ArticleAdapter mArticleAdapter;

	/**
	 * Current article; rebuilt from mRawResponse by loadHeader whenever a raw response exists,
	 * otherwise taken from the parcelled argument.
	 */
	Content mContent;
	/**
	 * Last GET_ARTICLE response that matched this article; kept so loadHeader and
	 * onActivityCreated can reparse it after the view is recreated.
	 */
	private FanpageApiController.ApiResponse mRawResponse;
	/**
	 * Mirror of the last setMenuVisibility value; gates the events and indexing calls in onResume
	 * and onActivityCreated.
	 */
	private boolean mVisibility;
	private String mContentId;
	
	/**
	 * Shared with every TextRow and fed each list touch from loadContent; the single-tap handler
	 * only delegates to the default behaviour.
	 */
	GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    });
	/**
	 * Parser for the current body; loadContent interrupts the previous one before starting a new
	 * one, and onPause clears the reference.
	 */
	private ParseDomThread 		 mParseDomThread;
	/**
	 * Set once loadContent has finished, so a resume after the first request does not rebuild the
	 * rows.
	 */
	private boolean 			 mPreviewShown = false;
	/**
	 * Ordered, duplicate-free image URLs shared by the header gallery intent and every ImageRow;
	 * filled through addImageUnique and cleared when a fresh response arrives.
	 */
	private ArrayList<String> 	 mImagesList   = new ArrayList<String>();
	/**
	 * Set from the arguments; when true, onFailure skips the channel lookup and uses the base
	 * handling.
	 */
	boolean mInViewPager = false;
	FrameLayout skinAdContainer;
	/**
	 * The single autoplay video row created by parseDomElement, if any; activated or paused with
	 * the fragment's visibility in setUserVisibleHint and onResume.
	 */
	YmvpRow ymvpRow;
	
	
	/**
	 * Registered in onResume and unregistered in onPause; on a font-change broadcast it reapplies
	 * the font size to each row whose view is still held, skips rows whose weak view is gone, and
	 * only prints any error.
	 */
	private BroadcastReceiver mFontSizeChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				for (int i = 0; i < mArticleAdapter.getCount(); i++) {
					ArticleAbstractRow row = mArticleAdapter.getItem(i);
					View v = row.getWeakView();
					if (v != null) {
						FontsUtils.setFontSize(getActivity(), v);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * Builds a fragment that already holds the parcelled article, so onResume can render it
	 * without waiting for a request; the view-pager flag is false.
	 */
	public static ArticleFragment newInstance(Content content) {
		ArticleFragment fragment = new ArticleFragment();
	
		Bundle args = new Bundle();
		args.putString(EXTRA_ARTICLE_ID, content.id);
		args.putParcelable(EXTRA_ARTICLE_CONTENT, content);
		args.putBoolean(EXTRA_IN_VIEWPAGER, false);
		fragment.setArguments(args);
	
		return fragment;
	}

	/**
	 * Same as the single-argument form, but lets the caller mark the fragment as a pager page,
	 * which leaves menu visibility to later setMenuVisibility calls.
	 */
	public static ArticleFragment newInstance(Content content, boolean inViewPager) {		
		ArticleFragment fragment = new ArticleFragment();

		Bundle args = new Bundle();
		args.putString(EXTRA_ARTICLE_ID, content.id);
		args.putParcelable(EXTRA_ARTICLE_CONTENT, content);
		args.putBoolean(EXTRA_IN_VIEWPAGER, inViewPager);
		fragment.setArguments(args);

		return fragment;
	}	
	
	/**
	 * Builds a fragment that knows only the article id and URL; onResume finds no content and
	 * requests it, and onSuccess accepts a response matching either value.
	 */
	public static ArticleFragment newInstance(String articleId, String articleUrl) { 	
		ArticleFragment fragment = new ArticleFragment();

		Bundle args = new Bundle();
		args.putString(EXTRA_ARTICLE_ID, articleId);
		args.putString(EXTRA_ARTICLE_URL, articleUrl);
		args.putBoolean(EXTRA_IN_VIEWPAGER, false);
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Id and URL variant that also takes the view-pager flag.
	 */
	public static ArticleFragment newInstance(String articleId, String articleUrl, boolean inViewPager) {
		ArticleFragment fragment = new ArticleFragment();

		Bundle args = new Bundle();
		args.putString(EXTRA_ARTICLE_ID, articleId);
		args.putString(EXTRA_ARTICLE_URL, articleUrl);
		args.putBoolean(EXTRA_IN_VIEWPAGER, inViewPager);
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
	    // Built here because it needs the activity; onStart connects it.
	    mClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();		

		
		final ListView listView;
		// getListView throws when the content view is not ready, in which case nothing else is set
		// up.
		try {
			listView = getListView();
		} catch (Exception e) {
			return;
		}
		getView().findViewById(R.id.canvas_content).setBackgroundResource(R.drawable.bg_standard);
	
		// A stored raw response takes priority over the parcelled content, so data fetched earlier
		// survives view recreation.
		if (mContent == null && mRawResponse != null) {
			try {
				mContent = mFanpageApiController.parseContentResponse(mRawResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (mContent == null && mRequestBundle.containsKey(EXTRA_ARTICLE_CONTENT)) {
			mContent = mRequestBundle.getParcelable(EXTRA_ARTICLE_CONTENT);
		}
		
		mContentId  = mRequestBundle.getString(EXTRA_ARTICLE_ID);
		mContentUrl = mRequestBundle.getString(EXTRA_ARTICLE_URL);
		
		// Outside a pager the menu is shown at once, which also posts the topic and article events
		// when content is already present.
		if (!mRequestBundle.getBoolean(EXTRA_IN_VIEWPAGER)) {
			setMenuVisibility(true);
		} else {
			mInViewPager = true;
		}
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated against the list but not attached, then added as a non-selectable header that
		// occupies list position 0.
		mArticleHeader = inflater.inflate(R.layout.header_article, listView, false);

		listView.addHeaderView(mArticleHeader, null, false);
		
		// An existing adapter means the view was recreated with rows already loaded, so the list
		// is shown without animation unless the first request is still pending.
		if (mArticleAdapter == null) {
			mArticleAdapter = new ArticleAdapter(getActivity(), inflater);
		} else {
			if (!isFirstRequest.get()) {
				setListShownNoAnimation(true);
			}
		}

		setListAdapter(mArticleAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// List positions include the header while adapter positions do not, so the
					// header count is subtracted before looking up the row.
					ArticleAbstractRow adp = mArticleAdapter.getItem(position - listView.getHeaderViewsCount());
					adp.onTapped();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
        // Posts the channel only when already visible; otherwise setMenuVisibility posts it when
        // the page is shown.
        if (mVisibility && mContent != null && mContent.field != null) {
        	EventBus.getDefault().post(new TopicChangedEvent(mContent.field, false));
        }
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Starts or stops the autoplay video row as the page becomes visible or hidden.
		if (ymvpRow != null) {
			ymvpRow.setActive(isVisibleToUser);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UIUtils.resumeWebViews(getActivity());
		if (ymvpRow != null) {
			ymvpRow.setActive(true);
		}
		// Pairs with the unregister in onPause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFontSizeChangedReceiver, new IntentFilter("com.lormelor.fanpage.BROADCAST_ACTION_FONTCHANGED"));
		try {
			// Header errors go to onFailure, which may redirect to a channel or to the home page.
			loadHeader();
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(e);
		}
		// First request: render parcelled content if any, then either fetch related items when the
		// text is present but related is null, or fetch the whole article when there is no text; a
		// parcelled article without text is shown partially and still requested.
		if (isFirstRequest.get()) {
			if (mContent != null) {
				try {
					loadContent();
					isFirstRequest.set(false);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}
			if (mContent != null && mContent.text != null) {
				if (mContent != null && mContent.related == null) {
					loadMore();
				}
			} else {
				getData();
			}
		} else {
			// Later resumes render again only if loadContent never completed.
			if (!mPreviewShown) {
				try {
					loadContent();
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}
		}
		Log.d("sdf", "ArticleFragment: onResume sto per lanciare onArticleFragment");
		// Only a visible fragment reports itself, starts app indexing for the article and records
		// the read.
		if (mContent != null && mVisibility) {
			ArticleFragmentEvent event = new ArticleFragmentEvent();
			event.content = mContent;
			EventBus.getDefault().post(event);
			AppIndex.AppIndexApi.start(mClient, getAction(mContent));
			Log.d("sdf", "ArticleFragment: onResume ho lanciato onArticleFragment");
			mFanpageApiController.articleRead(null, mContent.id);
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d("ArticleFragment", "onDestroy()");
		UIUtils.pauseWebView(leaderboardAdContainer);
        UIUtils.pauseWebView(skinAdContainer);
		// Ads are torn down again here after onPause and onStop; both destroy methods do nothing
		// once their container is null.
		destroyLeaderboard();
		destroySkin();
		// Clearing the adapter and removing the listeners drops references from views and rows
		// back to this fragment.
		if (mArticleAdapter != null) {
			mArticleAdapter.clear();
			mArticleAdapter = null;
		}
		mGestureDetector = null;
		if (mList != null) {
			mList.setOnItemClickListener(null);
		}
		if (imageContainerLowres != null) {
			imageContainerLowres.setOnClickListener(null);
		}
		if (imageContainerHighres != null) {
			imageContainerHighres.setOnClickListener(null);
		}
		mFontSizeChangedReceiver = null;
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Connects the client built in onActivityCreated; onPause disconnects it.
	    mClient.connect();
	}
	
	protected Action getAction(Content content){
		Log.d("Action","getAction " + content.title);
		Log.d("Action","getAction " + content.description);
		Log.d("Action","getAction android-app://com.lormelor.fanpage.cookistfanpage/" + content.url.replace("http://", ""));
		Thing object = new Thing.Builder()
			.setName(content.title)
			.setDescription(content.description)
			.setUrl(Uri.parse("android-app://com.lormelor.fanpage.cookist/fanpage/" + content.url.replace("http://","")))
			.build();
		 Action action = new Action.Builder(Action.TYPE_VIEW)
			.setObject(object)
			.setActionStatus(Action.STATUS_TYPE_COMPLETED)
			.build();
		return action;
	}

	/**
	 * One action per related article, or an empty list when there are none; onPause uses these to
	 * end the indexing started in ParseDomThread.
	 */
	protected List<Action> getRelatedArticleActions(){
		List<Action> actions = new ArrayList<Action>();
		if (mContent != null && mContent.related != null)
		for( Content c : mContent.related){
			actions.add(getAction(c));
		}
		return actions;
	}

	/**
	 * Same construction as the Content overload, using the topic label, description and URL.
	 */
	protected Action getAction(Topic topic){
		Log.d("Action","getAction " + topic.label);
		Log.d("Action","getAction " + topic.description);
		Log.d("Action","getAction android-app://com.lormelor.fanpage.cookist/fanpage/" + topic.url.replace("http://", ""));
		Thing object = new Thing.Builder()
			.setName(topic.label)
			.setDescription(topic.description)
			.setUrl(Uri.parse("android-app://com.lormelor.fanpage.cookist/fanpage/" + topic.url.replace("http://","")))
			.build();
		 Action action = new Action.Builder(Action.TYPE_VIEW)
			.setObject(object)
			.setActionStatus(Action.STATUS_TYPE_COMPLETED)
			.build();
		return action;
	}
	
	/**
	 * One action per category, empty when mContent or its categories are null; these are only
	 * ended, in onPause.
	 */
	protected List<Action> getRelatedCategoryActions(){
		List<Action> actions = new ArrayList<Action>();
		if (mContent != null && mContent.categories != null)
		for( Topic t : mContent.categories){
			actions.add(getAction(t));
		}
		return actions;
	}
	
	@Override
	public void onStop() {
		Log.d("ArticleFragment", "onStop()");
		UIUtils.pauseWebView(leaderboardAdContainer);
        UIUtils.pauseWebView(skinAdContainer);
		// Disposes ads whenever the fragment stops; loadHeader creates them again on the next
		// resume.
		destroyLeaderboard();
		destroySkin();
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ArticleFragment", "onPause()");
		// Removes the inline video player fragment by its tag so playback does not go on while
		// paused.
		Fragment inlinePlayerFragment = getFragmentManager().findFragmentByTag("youmedia_player_inline_fragment");
		if (inlinePlayerFragment != null) {
			getFragmentManager().beginTransaction().remove(inlinePlayerFragment).commit();
		}

		UIUtils.pauseWebView(leaderboardAdContainer);
        UIUtils.pauseWebView(skinAdContainer);
		destroyLeaderboard();
		destroySkin();
		// Drops the touch listener set in loadContent, which installs it again.
		if (mList != null) {
			mList.setOnTouchListener(null);
		}
		// Only the reference is dropped; the thread is not interrupted here.
		mParseDomThread = null;
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFontSizeChangedReceiver);
		// Indexing and the client connection are closed only when content exists, matching the
		// start calls in onResume and ParseDomThread.
		if (mContent != null) {
			EventBus.getDefault().post(new ArticleFragmentClosed());
			if (mContent != null && mContent.url != null) {
				AppIndex.AppIndexApi.end(mClient, getAction(mContent));
			}
			List<Action> categories = getRelatedCategoryActions();
			List<Action> articles   = getRelatedArticleActions();
			for (Action action : categories) {
		        AppIndex.AppIndexApi.end(mClient, action);
			}
			for (Action action : articles) {
		        AppIndex.AppIndexApi.end(mClient, action);
			}
			mClient.disconnect();
		}
	}

	@Override
	public void onSuccess(FanpageApiController.ApiResponse response) {
		//don't save it if it identifies another Article
		if (response.networkCallType.equals(NetworkCallType.GET_ARTICLE)) {
			// Accepts only GET_ARTICLE responses whose id equals, ignoring case, either the
			// requested id or URL, so responses for other articles are dropped.
			if (response.responseId != null && (response.responseId.equalsIgnoreCase(mContentId) || response.responseId.equalsIgnoreCase(mContentUrl))) {
				super.onSuccess(response);
				
				UIUtils.resumeWebViews(getActivity());
				
				// Stored so loadHeader reparses mContent from it; the image list is cleared first
				// so the header image is again the first entry.
				mRawResponse = response;
				mImagesList.clear();
				try {
					loadHeader();
					mArticleAdapter.add(new ShareBarRow(getActivity(), mContent.url, mContent.title, mContent.fbShares));
					loadContent();
					// Marks the first request done so onResume does not fetch again.
					isFirstRequest.set(false);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}
		}
	}
	
	@Override
	public void onFailure(Exception e) {
		// Only an auth-API exception outside a pager triggers the channel redirect; every other
		// failure goes to the base handling.
		if (!mInViewPager && e.getCause() instanceof FanpageAuthApi.FanpageException) {
			//try to display the article inside of the right channel
			if (mContentUrl != null) {
				FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {

					@Override
					public void onSuccess(FanpageApiController.ApiResponse response) {
						try {
							ArrayList<Topic> topics = mFanpageApiController.parseMenuResponse(response);
							
							Uri lookForUri = Uri.parse(mContentUrl);
						
							// Both strings force the http scheme and drop any fragment: lookFor
							// keeps host, port, path and query, while lookForDomain keeps only
							// host and port with path "/". They are compared as whole strings with
							// topic URLs, so only an exact textual match counts.
							String lookFor       = URIUtils.createURI("http", lookForUri.getHost(), lookForUri.getPort(), lookForUri.getPath(), lookForUri.getQuery(), null).toString();
							String lookForDomain = URIUtils.createURI("http", lookForUri.getHost(), lookForUri.getPort(), "/",                     null,                null).toString();
						
							Topic mainTopic = null;
							Topic parentTopicToLoad = null;
						
							//look for the article in channels' submenus
							for(Topic t: topics){
								// First pass: a top-level topic whose URL equals the article URL
								// becomes both main and parent; otherwise its descendants are
								// scanned, and the first exact match makes that descendant the
								// parent and the top-level topic the main one, ending the search.
								if(!lookFor.equals(t.url)){
									for(Topic pTopicToLoad : t.descendants) {
										if(lookFor.equals(pTopicToLoad.url)){
											parentTopicToLoad = pTopicToLoad;
											break;
										}
									}
									if(parentTopicToLoad != null) {
										mainTopic = t;
										break;
									}
								}else{
									mainTopic = t;
									parentTopicToLoad = t;
									break;
								}
							}
						
							//look for the channel
							if(parentTopicToLoad == null){
								// Second pass, only when nothing matched: the domain root is
								// compared with each top-level URL, which on a match becomes both
								// main and parent, and then with its descendants, where a match
								// sets only mainTopic and leaves the parent null.
								outer:
								for(Topic t: topics){
									if(lookForDomain.equals(t.url)){
										mainTopic = t;
										parentTopicToLoad = t;
										break outer;
									}else{
										for(Topic descendant : t.descendants) {
											if(lookForDomain.equals(descendant.url)){
												mainTopic = descendant;
												break outer;
											}
										}
									}
								}
							}
							
							// With no match, onFailure here resolves to this callback's own
							// method, so the default home is loaded.
							if (mainTopic != null) {
								EventBus.getDefault().post(new LoadHomeEvent(mainTopic, parentTopicToLoad, false, false, true));
							} else {
								onFailure(new Exception());
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(e);
						}
					}

					@Override
					public void onFailure(Exception e) {
						// Any menu or parse failure falls back to the default home.
						EventBus.getDefault().post(new LoadDefaultHomeEvent(true));
					}

					@Override
					public void onComplete() { }

					@Override
					public void onInsufficientPrivileges(int statusCode) { }
				};
				mFanpageApiController.getMenu(callback, false);
			} else {
				// Without a URL no lookup is possible; the default home is posted only while the
				// fragment is attached.
				if (isAdded() && getActivity() !=null)
				EventBus.getDefault().post(new LoadDefaultHomeEvent(true));
			}
		} else {
			super.onFailure(e);
		}
	}
	
	/**
	 * Reparses mContent from the raw response when one exists, then fills the header and creates
	 * both ad slots; it runs on every resume and matching response, so each ad is disposed before
	 * being rebuilt. Does nothing without content or a ready list.
	 */
	private void loadHeader() throws IOException {
		if (mRawResponse != null) {
			mContent = mFanpageApiController.parseContentResponse(mRawResponse);
		}
		
		if (mContent == null) {
			return;
		}
		
		ListView list;
		try {
			list = getListView();
		} catch (Exception e) {
			return;
		}
		
		// Posts the video row's URL when the view it holds is moved to the scrap heap.
		list.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				if (ymvpRow != null && ymvpRow.isHoldingThisView(view)) {
					Log.d("YmvpRow", "onMovedToScrapHeap " + view);
					EventBus.getDefault().post(new YmvpRowRecycled(ymvpRow.getmUrl()));
				}
			}
			
		});
				
		//videos get no header
		if (mContent.image != null && (mContent.contentType == null || !mContent.contentType.startsWith("v"))) {

	        // Runs only for content with an image whose type does not start with "v", where a null
	        // type counts as not a video; the header image is added first to the list the gallery
	        // opens, and tapping either header image opens that gallery.
	        final Intent imageGalleryIntent = new Intent(getActivity(), ImageGalleryActivity.class);
	        

			addImageUnique(mContent.image.url);
			imageGalleryIntent.putExtra("com.lormelor.fanpage.EXTRA_IMAGES", mImagesList);


			imageContainerLowres        = mArticleHeader.findViewById(R.id.thumbLowres_container);
	        final ImageView articleImageLowres = (ImageView) imageContainerLowres.findViewById(R.id.thumbLowres);		
	        imageContainerHighres        = mArticleHeader.findViewById(R.id.thumbHighres_container);
	        final ImageView articleImageHighres = (ImageView) imageContainerHighres.findViewById(R.id.thumbHighres);


	        
	        
	    	final View.OnClickListener gotoGallery = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(imageGalleryIntent);
				}
	    		
	    	};
	    	
	        imageContainerLowres.setOnClickListener(gotoGallery);
	        imageContainerHighres.setOnClickListener(gotoGallery);
	        
			
	        
			// Articles with text get the 300x225 thumbnail in the high-res view; without text the
			// 200x133 one goes into the low-res view. In both branches either callback, success or
			// error, shows the high-res container and hides and clears the low-res one.
			if (mContent.text != null) {
				//load the highres thumbnail and show it
				String thumbUrl = UIUtils.getThumbUrl(mContent.image.url, "300x225");
				
				Picasso.with(getContext()).load(thumbUrl).into(articleImageHighres, new Callback() {

					@Override
					public void onSuccess() {
				        imageContainerHighres.setVisibility(View.VISIBLE);
				        imageContainerLowres.setVisibility(View.GONE);
				        articleImageLowres.setImageDrawable(null);
					}

					@Override
					public void onError() {
				        imageContainerHighres.setVisibility(View.VISIBLE);
				        imageContainerLowres.setVisibility(View.GONE);
				        articleImageLowres.setImageDrawable(null);
					}
					
				});
			} else {
				//load the lowres thumbnail and show it
				String thumbUrl = UIUtils.getThumbUrl(mContent.image.url, "200x133");

				Picasso.with(getContext()).load(thumbUrl).into(articleImageLowres, new Callback() {

					@Override
					public void onSuccess() {
				        imageContainerHighres.setVisibility(View.VISIBLE);
				        imageContainerLowres.setVisibility(View.GONE);
				        articleImageLowres.setImageDrawable(null);
					}

					@Override
					public void onError() {
				        imageContainerHighres.setVisibility(View.VISIBLE);
				        imageContainerLowres.setVisibility(View.GONE);
				        articleImageLowres.setImageDrawable(null);
					}
					
				});
			}

			TextView subtitle = (TextView)mArticleHeader.findViewById(R.id.subtitle);
			TextView title    = (TextView)mArticleHeader.findViewById(R.id.title);
			TextView date     = (TextView)mArticleHeader.findViewById(R.id.date);
			TextView time     = (TextView)mArticleHeader.findViewById(R.id.time);
			
			View recipe_info  = mArticleHeader.findViewById(R.id.recipe_info);
			
			TextView difficulty   = (TextView)mArticleHeader.findViewById(R.id.difficulty);
			TextView time_recipe   = (TextView)mArticleHeader.findViewById(R.id.time_recipe);
			TextView dose_recipe   = (TextView)mArticleHeader.findViewById(R.id.dose_recipe);
			TextView kcal_recipe   = (TextView)mArticleHeader.findViewById(R.id.kcal_recipe);
			
			try {
				// A date that fails to parse leaves the date and time views unchanged.
				Date d = UIUtils.isoDateToDate(mContent.postDate);
				date.setText(UIUtils.dateToLocalizedDay(d).toUpperCase());
				time.setText(UIUtils.dateToTime(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Recipe details replace the subtitle only when the qualifier is recipe and extra info
			// exists.
			if(mContent.articleQualifier.equalsIgnoreCase("recipe") && mContent.recipeExtraInfo!=null){
				recipe_info.setVisibility(View.VISIBLE);
				subtitle.setVisibility(View.GONE);

				difficulty.setText(UIUtils.translate(getContext(), mContent.recipeExtraInfo.complexity));
				
				// Total minutes split into hours and remainder: 135 gives "2H 15M", 120 gives
				// "2H", 45 gives "45M".
				int totMinutes = mContent.recipeExtraInfo.time;
				int minutes = totMinutes % 60;
				int hours = totMinutes / 60;
				time_recipe.setText(hours == 0 ? ("" + minutes + "M") : ("" + hours + "H" + (minutes == 0 ? "" : (" " + minutes + "M"))));
				
				// The people count both picks the plural form and fills its format argument.
				dose_recipe.setText(getResources().getQuantityString(R.plurals.recipe_dose,mContent.recipeExtraInfo.people,mContent.recipeExtraInfo.people));
				kcal_recipe.setText(""+mContent.recipeExtraInfo.kcal);
			}else{
				recipe_info.setVisibility(View.GONE);
				subtitle.setVisibility(View.VISIBLE);
			}
			
			
			TextView channel  = (TextView)mArticleHeader.findViewById(R.id.channel);
			FontsUtils.setFont(getActivity(), "Helvetica.ttf", difficulty);
			FontsUtils.setFont(getActivity(), "Helvetica.ttf", time_recipe);
			FontsUtils.setFont(getActivity(), "Helvetica.ttf", dose_recipe);
			FontsUtils.setFont(getActivity(), "Helvetica.ttf", kcal_recipe);
			FontsUtils.setFont(getActivity(), "Helvetica.ttf", date);
			FontsUtils.setFont(getActivity(), "Helvetica.ttf", time);
			FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", title);
			FontsUtils.setFont(getActivity(), "Merriweather-LightItalic.ttf", subtitle);
			
			Log.d("Debug", "[dd] --- " + mContent.title);
			
			title.setText(mContent.title);
			subtitle.setText(mContent.description);
			
			// Channel badge: the label is lowercased with Italian rules and drawn on a rounded
			// rectangle in the channel colour with a 3dp radius, registered for the enabled state.
			if (mContent.field != null) {
				channel.setText(mContent.field.label.toLowerCase(Locale.ITALIAN));
				FontsUtils.setFont(getActivity(), "Lato-Regular.ttf", channel);
				channel.setVisibility(View.VISIBLE);
				StateListDrawable bgStates = new StateListDrawable();
			    int corners = (int) UIUtils.convertDpToPixel(3, channel.getContext());
			    GradientDrawable normal = new GradientDrawable();
			    normal.setCornerRadius(corners);
			    normal.setColor(mContent.field.color);
			    bgStates.addState(new int[] { android.R.attr.state_enabled }, normal);
				// setBackground needs API 16, so older versions use the older setter.
				if (Build.VERSION.SDK_INT < 16) {
					channel.setBackgroundDrawable(bgStates);
				} else {
					channel.setBackground(bgStates);
				}
			}
			
			// Category labels feed the ad targeting of both slots.
			ArrayList<String> categoryLabels = new ArrayList<String>();
			for (Topic topic:mContent.categories) {
				categoryLabels.add(topic.label);
			}
			
			
//Skin init		
			destroySkin();
			// Any previous skin ad is disposed just before this lookup; the container is emptied
			// before the new 320x267 ad view is added.
			skinAdContainer = (FrameLayout) mArticleHeader.findViewById(R.id.skin);

			PublisherAdRequest adrequest = CommonUtilities.createAdRequestFromContent(mContent.url, categoryLabels, mContent.hotContent);
			final View skinAdView = admobManager.getAdView(R.layout.listitem_banner_skin, adrequest, new AdSize(320,267), new AdListener() {
				@Override
				public void onAdLoaded() {
					//make the normal layout params
					super.onAdLoaded();
					// Once an ad is loaded, the container switches to full width and wrap-content
					// height.
					skinAdContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			});
			skinAdContainer.removeAllViews();
			skinAdContainer.addView(skinAdView);
 
			
			
//Leaderboard init		
			destroyLeaderboard();
			// The leaderboard gets its own request built from the same values and disposes itself
			// when loading fails.
			PublisherAdRequest adrequest_top = CommonUtilities.createAdRequestFromContent(mContent.url, categoryLabels, mContent.hotContent);
			View adView = admobManager.getAdView(R.layout.listitem_banner1, adrequest_top, null, new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Log.d("AdMobManager:"," getAdView (Article Banner) CLOSED");
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.d("AdMobManager:"," getAdView (Article Banner) SUCCESS");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.d("AdMobManager:"," getAdView (Article Banner) ERROR: "+errorCode);
					destroyLeaderboard();
				}
				
			});
			adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			
			leaderboardAdContainer = (FrameLayout) mArticleHeader.findViewById(R.id.leaderboard);
			leaderboardAdContainer.addView(adView);
		}
		
	}
	
	/**
	 * Disposes the ad held as the first child, cast to PublisherAdView, empties the container and
	 * nulls the field, so repeated calls from onPause, onStop and onDestroy do nothing after the
	 * first.
	 */
	void destroyLeaderboard() {
		if (leaderboardAdContainer != null) {
			if (leaderboardAdContainer.getChildCount() > 0) {
				PublisherAdView ad = (PublisherAdView)leaderboardAdContainer.getChildAt(0);
				admobManager.disposeAdView(ad);
				ad = null;
				Log.d("AdMobManager", "AdMobManager: leaderboard (Article) destroyed! " + ad);
			}
			leaderboardAdContainer.removeAllViews();
			leaderboardAdContainer = null;
		}
	}
	
    /**
     * Same teardown for the skin slot.
     */
    private void destroySkin() {
        if (skinAdContainer != null) {
            if (skinAdContainer.getChildCount() > 0) {
                PublisherAdView ad = (PublisherAdView) skinAdContainer.getChildAt(0);
                admobManager.disposeAdView(ad);
                ad = null;
                Log.d("AdMobManager", "AdMobManager: skin (Article) destroyed! " + ad);
            }
            skinAdContainer.removeAllViews();
            skinAdContainer = null;
        }
    }
    	
	/**
	 * Starts background parsing of the body, attaches the touch listener and shows the list;
	 * mPreviewShown is set only at the end, so an early return because the list is not ready
	 * leaves it false and a later resume tries again.
	 */
	private void loadContent() throws JsonParseException, JsonMappingException, IOException {
		Log.d("Debug", "mContent " + mContent + " " + getActivity());
		ListView listView;
		try {
			listView = getListView();
		} catch (Exception e) {
			return;
		}
		if (mContent.text != null) {

            //remove <!-- ( .. anything .. ) -->
			mContent.text = mContent.text.replaceAll("(?s)<!--.*?-->", "");
			mContent.text = mContent.text.replaceAll("&nbsp;"," ");
			// The previous parser is interrupted; both its run and its UI callback check the flag
			// before delivering rows.
			if (mParseDomThread != null ) {
				mParseDomThread.interrupt();
			}
			
			mParseDomThread = new ParseDomThread(mContent.text);
			mParseDomThread.start();
			
		}
		
		// Returning false lets the list still scroll and click while the detector sees every
		// event.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		setMenuVisibility(mVisibility);
		try {
			// setListShown can throw when the list container is not available; that is ignored.
			setListShown(true);
		} catch (Exception e) {}
		mPreviewShown = true;
	}
	
	/**
	 * Walks only the direct children of the given node, so markup nested inside a paragraph stays
	 * in one TextRow as HTML. Runs on ParseDomThread and appends to rows, which the UI thread
	 * later adds to the adapter.
	 */
	void parseDomElement(ArrayList<ArticleAbstractRow> rows, Node root) {
		boolean ymvpFound = false;
		int firstAdded = 0;
		int lastAdded = 0;
		for (final Node child : root.childNodes()) {
			// Text nodes become TextRows with the decoded text; firstAdded and lastAdded record
			// indices of text rows for placing the in-text banner.
			if (child instanceof TextNode) {
				//simple text content
				if (!isHtmlTextEmpty(child.outerHtml())) {
					final String text = ((TextNode)child).text();
					if (firstAdded == 0) {
						firstAdded = rows.size();
					}
					lastAdded = rows.size();
					rows.add(new TextRow(getActivity(), mGestureDetector, text));
				}
				continue;
			} else if (child instanceof Element) {
				Element e = (Element)child;
				if (e.tagName() == "a") {
					// jsoup returns an empty string for a missing attribute, so an anchor without
					// an attachment type falls through to a text row.
					String type = e.attr("data-attachment-type");
					if (type.equals("image")) {
						addImageUnique(e.attr("href"));
						rows.add(new ImageRow(getActivity(), mImagesList, e.attr("href")));
					} else if (type.equals("ymg")) {
						YmgRow row = new YmgRow(getActivity(), e.attr("href"));
						rows.add(row);
					} else if (type.equals("ymv")) {
						// Only the first ymv anchor, and only on Wi-Fi with autoplay enabled and
						// battery okay, becomes the autoplay row; every other ymv anchor gets the
						// plain video row.
						NetworkInfo info = cm.getActiveNetworkInfo();
						FanpageAuthApi api = FanpageAuthApi.getInstance(getContext());
						if (!ymvpFound && 
								info!=null && 
								info.getType()==ConnectivityManager.TYPE_WIFI &&
								api.isVideoWifiAutoplay() &&
								api.isBatteryOkay()) {
							String channel = mContent.field!=null?mContent.field.label:null;
							String articleUrl = mContent.url;
							String youmediaUrl = e.attr("href");
							boolean ymvpFullscreen = false;
							int youmediaInlineLayout = R.layout.listitem_article_ymvp;
							ymvpRow = new YmvpRow(getActivity(), channel, articleUrl, youmediaUrl, ymvpFullscreen, youmediaInlineLayout);
							// Starts active only if the page is visible right now.
							ymvpRow.setActive(getUserVisibleHint());
							rows.add(ymvpRow);

							ymvpFound = true;
						} else {
							YmvRow row = new YmvRow(getActivity(), e.attr("href"));
							rows.add(row);
						}
					} else if (type.equals("fpv")) {
						FpvRow row = new FpvRow(getActivity(), e.attr("href"));
						rows.add(row);
					} else if (type.equals("youtube")) {
						YoutubeRow row = new YoutubeRow(getActivity(), e.attr("href"));
						rows.add(row);
					} else if (type.equals("twitter")) {
						// Thread mode is on only when the twitter-thread attribute is the literal
						// "true".
						rows.add(new TwitterRow(e.attr("href"), e.attr("twitter-thread")!=null && e.attr("twitter-thread").equals("true")));
					} else if (type.equals("opta")) {
						rows.add(new OptaRow(e.attr("data-value")));
					}else if(type.equals("instagram")){
						rows.add(new InstaRow(e.attr("href"),e.attr("data-caption")));
					} else if(type.equals("fb_embed_post")){
						rows.add(new FbRow(e.attr("href")));
					} else {
						if (!isHtmlTextEmpty(child.outerHtml())){
							if (firstAdded == 0) {
								firstAdded = rows.size();
							}
							lastAdded = rows.size();
							rows.add(new TextRow(getActivity(), mGestureDetector, child.outerHtml()));
							Log.d("sdf", "texttext: "+child.outerHtml());
							
						}
					}
				} else if (e.tagName() == "blockquote") {
					// Within a blockquote the last text node or p child sets the text and an em
					// child sets the author; both start empty, so a quote without them gets empty
					// values.
					String text = "";
					String quoteAuthor = "";
					for (final Node c : e.childNodes()) {
						if (c instanceof TextNode) {
							text = ((TextNode)c).text();
						} else if (c instanceof Element && ((Element)c).tagName() == "p") {
							text = ((Element)c).outerHtml();
						} else if (child instanceof Element && ((Element)c).tagName() == "em") {
							quoteAuthor = ((Element)c).text();
						}
					}
					BlockquoteRow row = new BlockquoteRow(getActivity(), text, quoteAuthor);
					rows.add(row);
				}else {
					if (!isHtmlTextEmpty(child.outerHtml())){
						if (firstAdded == 0) {
							firstAdded = rows.size();
						}
						lastAdded = rows.size();
						rows.add(new TextRow(getActivity(), mGestureDetector, child.outerHtml()));
						Log.d("sdf", "texttext: "+child.outerHtml());
					}
				}
			}
		}
		
//inread banner inside the text
		ArrayList<String> categoryLabels = new ArrayList<String>();
		// Labels for the in-text banner's ad request.
		for (Topic topic:mContent.categories) {
			categoryLabels.add(topic.label);
		}
		
		// The expression reduces to lastAdded / 2 in integer division, and ceil of an int changes
		// nothing; with text rows at 2 and 10 it gives 5, and the pre-increment inserts the banner
		// at index 6.
		int insertPosition = (int)Math.ceil(((firstAdded + (lastAdded - firstAdded)) / 2));
		PublisherAdRequest adrequest = CommonUtilities.createAdRequestFromContent(mContent.url, categoryLabels, mContent.hotContent);
		BannerRow banner = new BannerRow(admobManager, R.layout.listitem_banner2, true ,adrequest);
		rows.add(++insertPosition, banner);
		
	}

	/**
	 * Treats as empty null, blank text, an empty paragraph, a paragraph with a single space, and
	 * paragraphs opening with a [caption shortcode; such nodes produce no row.
	 */
	private boolean isHtmlTextEmpty(String html) {
		if (html == null) {
			return true;
		}
		html = html.trim();
		if (TextUtils.isEmpty(html)) {
			return true;
		}
		if (html.equals("<p></p>")) {
			return true;
		}
		if (html.equals("<p> </p>")) {
			return true;
		}
		if (html.startsWith("<p>[caption")) {
			return true;
		}
		
		return false;

	}
	
	@Override
	public void apiRequest(Boolean shouldReload) {
		// Requests the article by id and URL; onSuccess matches the response against these same
		// two values.
		mFanpageApiController.getContent(mContentId, mContentUrl, shouldReload);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		mVisibility = visible;
		if (mContent != null) {
			if (visible) {
				if (mContent.field != null) {
					EventBus.getDefault().post(new TopicChangedEvent(mContent.field, false));
				}
				ArticleFragmentEvent event = new ArticleFragmentEvent();
				event.content = mContent;
				EventBus.getDefault().post(event);
			} else if(mContent != null){
				EventBus.getDefault().post(new ArticleFragmentClosed());
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Synchronized because loadHeader calls it on the UI thread and parseDomElement on the parser
	 * thread. A linear scan keeps the first occurrence and its position, and ignores a repeat.
	 */
	public synchronized void addImageUnique(String k){
		Log.d("dfgd", "addImageUnique: "+k);
                //image already added?
		for(String uri:mImagesList){
			if(uri.equals(k))
				return;
		}
        //not added, add it
		mImagesList.add(k);
	}
	
	/**
	 * Parses off the UI thread; the rows list is filled here and only read after the handoff to
	 * the UI thread.
	 */
	private class ParseDomThread extends Thread {
		String mBody;
		
		public ParseDomThread(String body) {
			mBody = body;
		}
		
		@Override
		public void run() {
			final ArrayList<ArticleAbstractRow> rows = new ArrayList<ArticleAbstractRow>();
			try {
				// Jsoup wraps the fragment in a full document, so the body holds the article's
				// top-level nodes.
				Document doc  = Jsoup.parse(mBody);
				Element html = doc.body();
				parseDomElement(rows, html);
				// Skips the handoff when a newer loadContent has interrupted this parser.
				if (isInterrupted()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
		        	
					@Override
					public void run() {
						try {
							if (isInterrupted()) {
								return;
							}							
							// For non-recipe articles the first related item is removed from the
							// list and shown as a read-also row at index 1, after the first body
							// row, so it is not repeated among the pairs below.
							if (mContent.related != null && !mContent.related.isEmpty()) {
								if (!mContent.articleQualifier.equalsIgnoreCase("recipe"))
									rows.add(1, new ArticleReadAlso(getActivity(), mContent.related.remove(0)));
							}
							// Body rows come first, then the share bar, then related pairs and
							// banners.
							mArticleAdapter.add(rows, true);
							mArticleAdapter.add(new ShareBarRow(getActivity(), mContent.url, mContent.title, mContent.fbShares));
							
							Topic mainChannel = mContent.author;
							
							int parentI = mContent.categories != null ? mContent.categories.size() : 0;
							
                            ArrayList<String> categoryLabels = new ArrayList<String>();
                            for (Topic topic:mContent.categories) {
                                categoryLabels.add(topic.label);
                            }
                            
                            // Starts indexing for each related article, which onPause ends. Items
                            // are paired by position: with five related items, the first and
                            // second form a row at position 2, the third and fourth at position 4,
                            // a banner follows position 4, and the fifth gets no row.
                            for (Content content:mContent.related) {
            					AppIndex.AppIndexApi.start(mClient, getAction(content));
                                int contentPosition = mContent.related.indexOf(content) + 1;
                                //a row for every two related articles, a banner every four
                                if (contentPosition % 2 == 0) {
                                	RelatedArticleRow articleRow = new RelatedArticleRow(mContent.related.get(contentPosition - 2), mContent.related.get(contentPosition - 1), getActivity());
                                    mArticleAdapter.add(articleRow);
                                }
                                if (contentPosition % 4 == 0) {
                                    PublisherAdRequest adrequestBanner = CommonUtilities.createAdRequestFromContent(mContent.url, categoryLabels, mContent.hotContent);
                                	BannerRow banner = new BannerRow(admobManager, R.layout.listitem_banner3, true, adrequestBanner);
                                	mArticleAdapter.add(banner);
                                }
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each row supplies its own view and tappability; the adapter only delegates.
	 */
	class ArticleAdapter extends ImprovedArrayAdapter<ArticleAbstractRow> {
		public ArticleAdapter(Context context, LayoutInflater inflater) {
			super(context, inflater);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passes the base fragment's scroll-direction flag through to the row.
			return getItem(position).getView(getLayoutInflater(), convertView, parent, mIsScrollingDown);
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Only tappable rows are enabled, so the list delivers clicks only for those.
			return getItem(position).isTappable();
		}

	}
	
	@Override
	public void onFabClick() {
		// Shares the current article from the floating action button.
		new ShareClickListener(mContent, getString(R.string.share)).onClick(fab);
	}
	
	@Override
	public void customizeFab(FloatingActionButton fab) {
		// Styles the button with the app's colours and the share icon.
		fab.setColorNormal(getResources().getColor(R.color.fab_color_normal));
		fab.setColorPressed(getResources().getColor(R.color.fab_color_pressed));
		fab.setColorRipple(getResources().getColor(R.color.fab_color_ripple));
		fab.setImageDrawable(getResources().getDrawable(R.drawable.share));
	}
	
	@Override
	public boolean isFabEnabled() {
		return true;
	}

}
