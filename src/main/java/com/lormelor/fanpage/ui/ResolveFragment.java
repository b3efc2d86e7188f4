/*
 * Resolves a content URL into the screen that should show it, or matches it to a home menu topic.
 * The arguments fill mContentUrl, mContentQuery and mHomeQuery in onActivityCreated, and onResume
 * then takes one of two paths. The first issues a resolve request through getData and apiRequest;
 * onSuccess works out the entity type, builds an article, topic or story fragment and swaps it in
 * after a delay. The second, loadMenuTopic, fetches the menu and posts a LoadHomeEvent for the
 * matching topic, or a LoadDefaultHomeEvent. Failures show an AreaFragment and hide the alert
 * overlay.
 */
package com.lormelor.fanpage.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.ResolveContents;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.LoadDefaultHomeEvent;
import com.lormelor.fanpage.ui.event.LoadHomeEvent;
import com.lormelor.fanpage.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.client.utils.URIUtils;

public class ResolveFragment extends FanpageListFragment {

	public static final String EXTRA_ARTICLE_URL = "com.lormelor.fanpage.EXTRA_ARTICLE_URL";
	public static final String EXTRA_ARTICLE_QUERY = "com.lormelor.fanpage.EXTRA_ARTICLE_QUERY";
	public static final String EXTRA_HOME_QUERY = "com.lormelor.fanpage.EXTRA_HOME_QUERY";
	
	String mContentUrl;
	String mContentQuery;
	boolean mHomeQuery;
	/**
	 * Kept so that the delayed runnables and the callbacks can reach the activity's support
	 * fragment manager and preferences.
	 */
	FragmentActivity mContext;
	
	/**
	 * Leaves EXTRA_HOME_QUERY unset, so mHomeQuery reads false and onResume takes the resolve
	 * path; a non-empty query later triggers a follow request.
	 */
	public static ResolveFragment newInstance(String articleUrl, String query) {
		ResolveFragment f = new ResolveFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_ARTICLE_URL, articleUrl);
		args.putString(EXTRA_ARTICLE_QUERY, query);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * With homeQuery true, onResume matches the URL against the menu instead of resolving it.
	 */
	public static ResolveFragment newInstance(String articleUrl, boolean homeQuery) {
		ResolveFragment f = new ResolveFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_ARTICLE_URL, articleUrl);
		args.putBoolean(EXTRA_HOME_QUERY, homeQuery);
		f.setArguments(args);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		

		setMaxSfrens(1); 
		
		mContentUrl = mRequestBundle.getString(EXTRA_ARTICLE_URL);
		mContentQuery = mRequestBundle.getString(EXTRA_ARTICLE_QUERY);
		// A missing flag defaults to false, which selects the resolve path.
		mHomeQuery = mRequestBundle.getBoolean(EXTRA_HOME_QUERY, false);
		mContext = getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The resolve is only requested while isFirstRequest is true; onSuccess clears it, so
		// resuming after a handled response does not request again. The home path runs
		// loadMenuTopic on every resume.
		if (!mHomeQuery) {
			if (isFirstRequest.get())
				getData();
		} else {
			loadMenuTopic();
		}
	}

	@Override
	public void onSuccess(FanpageApiController.ApiResponse apiResponse) {
		// Only a GET_RESOLVE response whose responseId equals mContentUrl, ignoring case, is
		// handled; any other response is dropped without calling super.
		if (apiResponse.responseId.equalsIgnoreCase(mContentUrl)
				&& apiResponse.networkCallType.equals(NetworkCallType.GET_RESOLVE)) {
			super.onSuccess(apiResponse);
			try {
				ResolveContents contents = mFanpageApiController.parseResolveContentsResponse(apiResponse);
				Topic topic = contents.topic;
				Fragment fragmentToOpen = null;

				// Precedence is contents.entityType, then topic.contentType, then
				// topic.field.contentType; if all are null the type stays null and ends in
				// onFailure. A null topic throws inside the try and also ends there.
				String entityType = null;
				if(contents.entityType == null){
					if (topic.contentType != null){
						entityType = topic.contentType;
					} else if (topic.field != null){
						entityType = topic.field.contentType;
					} 
				} else {
					entityType = contents.entityType;
				}

				if ("content".equals(entityType)) {

					// The same response is parsed a second time as content for the article screen.
					fragmentToOpen = ArticleFragment.newInstance(mFanpageApiController.parseContentResponse(apiResponse));
					if (mContentQuery != null && !mContentQuery.equals("")) {
						handleFollowAction(mContentQuery, null);
					}

				} else if ("category".equals(entityType) || "author".equals(entityType)) {
					fragmentToOpen = TopicFragment.newInstance(topic.id, entityType);
					if (mContentQuery != null && !mContentQuery.equals("")) {
						handleFollowAction(mContentQuery, topic.label);
					}	
				} else if ("story".equals(entityType)) {
					// The story id gets a "sto-" prefix, so topic id 42 becomes "sto-42".
					fragmentToOpen = StoryFragment.newInstance("sto-" + topic.id);
				}
				if (fragmentToOpen != null)
				{
					final Fragment finalFragmentToOpen = fragmentToOpen;

					// The Handler is created on the current thread and runs the swap 500 ms later.
					// It replaces the current fragment when the back stack has entries, and
					// otherwise loads the new fragment without the back stack.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mContext.getSupportFragmentManager().getBackStackEntryCount() > 0)
								UIUtils.replaceFragment(mContext.getSupportFragmentManager(), finalFragmentToOpen);
							else
								UIUtils.loadFragmentWithoutBackStack(mContext.getSupportFragmentManager(), finalFragmentToOpen);
						}

					}, 500);

				} else
				{
					// An unknown or missing entity type is reported as a failure whose exception
					// carries no message.
					ResolveFragment.this.onFailure(new Exception());
				}
				// Not reached when parsing throws, so the flag then stays set.
				isFirstRequest.set(false);
				
			} catch (Exception e) {
				e.printStackTrace();
				ResolveFragment.this.onFailure(e);
			}
		}
	}

	@Override
	public void onFailure(Exception e) {
		// Concatenating with "" keeps the log call working when the message is null.
		Log.d("Resolve", "" + e.getMessage());
		// Uses the same back-stack rule as the success path; the overlay-hide event follows 100 ms
		// later.
		if (mContext.getSupportFragmentManager().getBackStackEntryCount() > 0)
			UIUtils.replaceFragment(mContext.getSupportFragmentManager(), AreaFragment.newInstance(e.getMessage()));
		else
			UIUtils.loadFragmentWithoutBackStack(mContext.getSupportFragmentManager(), AreaFragment.newInstance(e.getMessage()));
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				EventBus.getDefault().post(new AlertOverlayHideEvent());
			}

		}, 100);
	}

	/**
	 * Rebuilds mContentUrl with the http scheme, keeping its host, port, path and query and
	 * dropping any fragment. For example, an https URL with path /news and query p=2 becomes http
	 * with /news and p=2. The rebuilt URL is compared with each menu topic and then with that
	 * topic's descendants. If nothing matches, the host root "/" is tried the same way. A null URL
	 * posts the default home event at once.
	 */
	protected void loadMenuTopic() {
		if (mContentUrl != null) {
			FanpageApiController.APICallback apiCallback = new FanpageApiController.APICallback() {

				@Override
				public void onInsufficientPrivileges(int requiredPrivilege) {

				}

				@Override
				public void onSuccess(FanpageApiController.ApiResponse apiResponse) {
					try {
						ArrayList<Topic> menuItems = mFanpageApiController
								.parseMenuResponse(apiResponse);
						Uri urlArticle = Uri.parse(mContentUrl);
						String urlRequest = URIUtils.createURI("http",
								urlArticle.getHost(), urlArticle.getPort(),
								urlArticle.getPath(), urlArticle.getQuery(),
								null).toString();
						String urlRequestHome = URIUtils.createURI("http",
								urlArticle.getHost(), urlArticle.getPort(),
								"/", null, null).toString();

						Topic topicSelected = null;
						Topic subTopicSelected = null;

						// The first match wins; a top-level match selects the topic for both
						// values, and a descendant match selects the parent and the child.
						menu_request: for (Topic topic : menuItems) {
							if (urlRequest.equals(topic.url)) {

								topicSelected = topic;
								subTopicSelected = topic;
								break;
							}
							for (Topic subtopic : topic.descendants) {
								if (urlRequest.equals(subtopic.url)) {
									topicSelected = topic;
									subTopicSelected = subtopic;
									break menu_request;
								}
							}
						}

						// fall back to the home page of the same host
						if (topicSelected == null) {
							menu_top: for (Topic topic : menuItems) {
								if (urlRequestHome.equals(topic.url)) {
									topicSelected = topic;
									subTopicSelected = topic;
									break menu_top;
								}
								for (Topic subtopic : topic.descendants) {
									if (urlRequestHome.equals(subtopic.url)) {
										topicSelected = topic;
										subTopicSelected = subtopic;
										break menu_top;
									}
								}
							}
						}

						if (topicSelected != null) {
							EventBus.getDefault().post(
									new LoadHomeEvent(topicSelected,
											subTopicSelected, false, false,
											true));
						} else {
							// This call resolves to the anonymous callback's own onFailure, not
							// the fragment's, so a miss leads to the default home and not to
							// AreaFragment.
							onFailure(new Exception());
						}
					} catch (Exception e) {
						e.printStackTrace();
						this.onFailure(e);
					}
				}

				@Override
				public void onFailure(Exception e) {
					// Nothing is posted once the fragment has left its activity.
					if (getActivity() != null) {
						EventBus.getDefault().post(
								new LoadDefaultHomeEvent(true));
					}
				}

				@Override
				public void onComplete() {
				}

			};
			mFanpageApiController.getMenu(apiCallback, false);
		} else {
			EventBus.getDefault().post(new LoadDefaultHomeEvent(true));
		}
	}

	@Override
	public void apiRequest(Boolean isFirstRequest) {
		mFanpageApiController
				.getResolve(mContentUrl, isFirstRequest);
	}
	

	/**
	 * Appends the query to mContentUrl only so that Uri can parse its parameters. fc, fa and ft
	 * are checked in that order and the first one present wins. Its value is split on "|": a first
	 * part of "url" sets isUrl, and the second part is the id. For example, fc=url|17 gives origin
	 * category, id "17" and isUrl true. A value without "|" leaves the metadata empty, so no
	 * request is sent.
	 */
	private void handleFollowAction(String query, String text){
		Log.d("ResolveFragmengt", "[Follow Action] query: " + query);
		String urlRequest = mContentUrl + "?" + query;
		Uri uri = Uri.parse(urlRequest);
		Boolean isUrl = false;
		Metadata mMetadata = new Metadata();
		if (uri.getQueryParameter("fc") != null){
			String[] fc = uri.getQueryParameter("fc").split("\\|");
			if (fc.length>1){
				isUrl = fc[0].equals("url");
				mMetadata.origin = "category";
				mMetadata.id = fc[1];
			}
		} else if (uri.getQueryParameter("fa") != null){
			String[] fa = uri.getQueryParameter("fa").split("\\|");
			if (fa.length>1){
				isUrl = fa[0].equals("url");
				mMetadata.origin = "author";
				mMetadata.id = fa[1];
			}
		} else if (uri.getQueryParameter("ft") != null){
			String[] ft = uri.getQueryParameter("ft").split("\\|");
			if (ft.length>1){
				if (ft.length>1){
					isUrl = ft[0].equals("url");
					mMetadata.origin = "topic";
					mMetadata.id = ft[1];
				}
			}
		}
		
		Log.d("ResolveFragmengt", "[Follow Action] metadata origin: " + mMetadata.origin + " id: " + mMetadata.id);
		
		if (mMetadata.origin != null && mMetadata.id != null){
			FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {

				@Override
				public void onSuccess(FanpageApiController.ApiResponse apiResponse) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	        		// Writes a flag keyed "follow_<origin>_<id>", such as follow_category_17, and
	        		// commits it synchronously.
	        		prefs.edit().putBoolean("follow_"+mMetadata.origin + "_" +mMetadata.id, true).commit();	
	        		
	        		try {
	        				Log.d("ResolveFragmengt", "[Follow Action] follow complete (is first?): " + mFanpageApiController.parseFollowResponse(apiResponse).isFirst);
					} catch (Exception e) {
						// This resolves to the callback's own onFailure, which only logs.
						onFailure(e);
					}
				}

				@Override
				public void onInsufficientPrivileges(int requiredPrivilege) {
					Log.d("ResolveFragmengt", "[Follow Action] privilege required: " + requiredPrivilege);
				}

				@Override
				public void onFailure(Exception e) {
					Log.d("ResolveFragmengt", "[Follow Action] exception: " + e.toString());
				}

				@Override
				public void onComplete() {
				}
			};
			mFanpageApiController.followWithCallback(callback, mMetadata, isUrl, true);
		}
	}
}
