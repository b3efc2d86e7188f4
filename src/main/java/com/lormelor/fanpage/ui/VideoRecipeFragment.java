/*
 * Shows one video screen. Factory methods put a video, a page URL or a URI into the arguments
 * bundle, and most also add a prepared ad-call string. onResume turns those arguments into a
 * Video, either directly or by asking YouMediaApiController to fetch it by an ID read from the
 * URI. Once a Video is known, initializeVideo posts a VideoFragmentEvent, reports an app-indexing
 * watch action, then fetches the author and places a VideoListRecipeFragment in the
 * related-content container. mInitialized, set only when that child fragment is created, stops
 * later resumes from repeating the load, and load failures show a toast and pop the back stack.
 */
package com.lormelor.fanpage.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.event.LandscapeCapableContentEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.event.VideoFragmentEvent;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.User;
import com.lormelor.youmedia.api.model.Video;
import com.lormelor.youmedia.player.YouMediaPlayerFragment;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import de.greenrobot.event.EventBus;

public class VideoRecipeFragment extends Fragment {

	User mUser;
	YouMediaApiController mApi;
	/**
	 * -1 means no start position was given; only the two-argument Video factory puts EXTRA_SEEK
	 * into the arguments.
	 */
	int seek = -1;
	
	YouMediaPlayerFragment mFragment;
	
	/**
	 * Only the URI is stored, with no ad call; onResume reads "_uri" and loads the video by the ID
	 * taken from it.
	 */
	public static VideoRecipeFragment newInstance(Uri uri) {
        VideoRecipeFragment fragment = new VideoRecipeFragment();
        Bundle b = new Bundle();
        b.putParcelable("_uri", uri);
        fragment.setArguments(b);
        return fragment;
    }
	
	/**
	 * Same bundle as newInstance(Video) plus EXTRA_SEEK, which onActivityCreated copies into seek.
	 * The ad call is built from the video's category label, author and ID, so the video and its
	 * category must be non-null.
	 */
	public static VideoRecipeFragment newInstance(Video mVideo, int seek) {
        VideoRecipeFragment fragment = new VideoRecipeFragment();
        Bundle b = new Bundle();
        b.putParcelable("video", mVideo);
        b.putString("adCall", CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]",
        		 mVideo.category.label,
        		 mVideo.author,
        		 "youmedia",
        		 mVideo.id));
        b.putInt("EXTRA_SEEK", seek);
        fragment.setArguments(b);
        return fragment;
    }
	
	public static VideoRecipeFragment newInstance(Video mVideo) {
        VideoRecipeFragment fragment = new VideoRecipeFragment();       
        Bundle b = new Bundle();
        b.putParcelable("video", mVideo);
        b.putString("adCall", CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]",
       		 mVideo.category.label,
       		 mVideo.author,
       		 "youmedia",
       		 mVideo.id));
        fragment.setArguments(b);
        return fragment;
    }
	
	/**
	 * onResume parses this URL into a Uri and fetches the video, and it takes precedence over any
	 * "_uri" argument. No video metadata exists yet, so the ad call gets null category and author
	 * and the URL in place of an ID.
	 */
	public static VideoRecipeFragment newInstance(String url) {
        VideoRecipeFragment fragment = new VideoRecipeFragment();
        Bundle b = new Bundle();
        b.putString("youmediavideopageurl", url);
        b.putString("adCall", CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]",
        		 null,
        		 null,
        		 "youmedia",
        		 url));
        fragment.setArguments(b);
        return fragment;
    }
	
	/**
	 * Stores the URL under its own key, with an ad call built the same way as for a page URL.
	 */
	public static VideoRecipeFragment newInstanceExternalVideo(String url) {
        VideoRecipeFragment fragment = new VideoRecipeFragment();
        Bundle b = new Bundle();
        b.putString("externalvideourl", url);
        b.putString("adCall", CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]",
        		 null,
        		 null,
        		 "youmedia",
        		 url));
        fragment.setArguments(b);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller is created in onCreate so that it exists before onResume sends any
		// request.
		mApi = YouMediaApiController.getInstance(getActivity(), CommonUtilities.buildYMConfiguration());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recipe_video, container, false);
	}
	
	GoogleApiClient mClient;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		   // Create a GoogleApiClient with access to App Indexing.
		    mClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();
		
		EventBus.getDefault().post(new TopicChangedEvent(null, false));
		
		// A video the instance already holds wins; otherwise saved state is preferred over the
		// arguments. The argument fallback gives null for the URI and URL factories, which store
		// no "video".
		if (mVideo == null) {
			if(savedInstanceState != null && savedInstanceState.containsKey("video")){
				mVideo = savedInstanceState.getParcelable("video");
			} else {
				mVideo = getArguments().getParcelable("video");
			}
		}
		
		if(savedInstanceState != null && savedInstanceState.containsKey("EXTRA_SEEK")){
			seek = getArguments().getInt("EXTRA_SEEK");
		} else {
			// When the arguments carry no EXTRA_SEEK, seek keeps its default of -1.
			if(getArguments().containsKey("EXTRA_SEEK")){
				seek = getArguments().getInt("EXTRA_SEEK");
			}
		}
	}
	
	
	 @Override
	public void onStart() {
		 // Connect the client.
		 super.onStart();
		 // Connecting here and disconnecting in onStop keeps the indexing client connected while
		 // the fragment is started, which covers onResume and onPause.
		 mClient.connect();
	}

	@Override
	public void onStop() {
		 // Disconnect the client.
		 mClient.disconnect();
		 super.onStop();
	}

		
	@Override
	public void onResume() {
		super.onResume();
		// These run on every resume, including resumes after initialization, before the
		// mInitialized check returns.
		EventBus.getDefault().post(new LandscapeCapableContentEvent(false));
		UIUtils.resumeWebViews(getActivity());
		
		// This flag is true only once the related-list fragment is set up, so a resume after a
		// failed or unfinished load starts again from the arguments.
		if (mInitialized) return;
		
		Uri uri = null;
		try {
			uri = getArguments().getParcelable("_uri");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// A page URL overrides the "_uri" argument. Uri.parse on a null string throws the caught
		// NullPointerException, which leaves the earlier uri in place.
		if (getArguments().containsKey("youmediavideopageurl")) {
			try {
				uri = Uri.parse(getArguments().getString("youmediavideopageurl"));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		// The order of choice is: a URI from either key starts an async fetch, otherwise a
		// Parcelable video argument is used at once, otherwise the screen closes with an error.
		if (uri != null) {
			try {
				YouMediaApiRequestListener<Video> videoListener = new YouMediaApiRequestListener<Video>() {

					@Override
					public void onSuccess(Video mVideo) {
						// The fetched video is stored on the fragment first, because
						// initializeVideo reads mVideo.
						VideoRecipeFragment.this.mVideo = mVideo;
						initializeVideo();
					}

					@Override
					public void onFailure(YouMediaApiException ymode) {
						// The reply may arrive after the fragment is detached; with no activity
						// nothing is shown and the back stack is left alone.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "Errore durante l'apertura del video", Toast.LENGTH_LONG).show();
							UIUtils.popBackStack(getFragmentManager(), null, false);
						}
					}
					
					@Override
					public void onInvalidTokenException() {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "Errore durante l'apertura del video", Toast.LENGTH_LONG).show();
							UIUtils.popBackStack(getFragmentManager(), null, false);
						}
					}

					@Override
					public void onComplete() {}
				};
				
				// Legge l'URI, estrae l'ID e carica il video
				String id = YouMediaApiController.getVideoIdFromUri(uri);
				mApi.getVideo(videoListener, id, false);
				
			} catch (IndexOutOfBoundsException e) {
				Toast.makeText(getActivity(), "Percorso URL del video non valido", Toast.LENGTH_LONG).show();
				UIUtils.popBackStack(getFragmentManager(), null, false);
			}
		} else if (getArguments().containsKey("video")) {
			mVideo = getArguments().getParcelable("video");
			initializeVideo();
		} else {
			Toast.makeText(getActivity(), "Errore durante l'apertura del video", Toast.LENGTH_LONG).show();
			UIUtils.popBackStack(getFragmentManager(), null, false);
		}
	}
	
	/**
	 * Filled from the instance, saved state, arguments or the API result; null until one of them
	 * provides it.
	 */
	Video mVideo;
	
	boolean mInitialized = false;
	
	@Override
	public void onPause() {
		super.onPause();
		UIUtils.pauseWebView(getActivity());
		// Every pause with a known video reports the watch action again, then posts a
		// VideoFragmentEvent flagged true, where initializeVideo posts false.
		if(mVideo != null){
			AppIndex.AppIndexApi.start(mClient, getAction(mVideo));
		}
		
		EventBus.getDefault().post(new LandscapeCapableContentEvent(false));
		
		EventBus.getDefault().post(new VideoFragmentEvent(mVideo, true));
	}
	
	protected Action getAction(Video mVideo) {
		
		boolean isHttps = mVideo.url.startsWith("https://");
		String urlWithoutProtocol = mVideo.url.replace("https://", "");
		Log.d("Debug", "getAction " + mVideo.title);
		Log.d("Debug", "getAction " + mVideo.description);
		Log.d("Debug", "getAction " + "android-app://com.lormelor.fanpage.cookist/fanpage/" + urlWithoutProtocol);
		
	    Thing object = new Thing.Builder()
	    .setName(mVideo.title)
	    .setDescription(mVideo.description)
	    .setUrl(Uri.parse("android-app://com.lormelor.fanpage.cookist/fanpage/" + urlWithoutProtocol))
	    .build();
	
	  return new Action.Builder("http://schema.org/WatchAction")
	    .setObject(object)
	    .setActionStatus("http://schema.org/CompletedActionStatus")
	    .build();
	}
	
	void initializeVideo() {
		Log.i("ciao", "ciaooooo");
		try
		{
			// The video is announced before the author lookup, so listeners receive it even if
			// that lookup later fails.
			EventBus.getDefault().post(new VideoFragmentEvent(mVideo, false));
			if(mVideo != null){
				// Info for the Google App Indexing
				AppIndex.AppIndexApi.start(mClient, getAction(mVideo));
			}
			String userID = mVideo.author_id;
			
			YouMediaApiRequestListener<User> userListener = new YouMediaApiRequestListener<User>() {

				@Override
				public void onSuccess(User mUser) {
					// A reply that arrives after the fragment is removed is dropped, since the
					// child fragment manager is used only while the fragment is added.
					if (isAdded())
					if (getChildFragmentManager() != null) {
						VideoRecipeFragment.this.mUser = mUser;
						try{
						VideoListRecipeFragment mRelatedFragment = VideoListRecipeFragment.newInstance(mVideo, VideoRecipeFragment.this.mUser);
						// The flag is set before the commit, so if commit throws
						// IllegalStateException after state was saved, the flag is still true and
						// onResume will not retry.
						mInitialized = true;
						getChildFragmentManager().beginTransaction().replace(R.id.ymv_related, mRelatedFragment, "youmedia_player_related_fragment").commit();
						}
						catch (IllegalStateException e)
						{
							
						}
						
					}
				}

				@Override
				public void onFailure(YouMediaApiException ymode) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "Errore durante l'apertura del video", Toast.LENGTH_LONG).show();
						UIUtils.popBackStack(getFragmentManager(), null, false);
					}
				}

				@Override
				public void onComplete() {
					
				}

				@Override
				public void onInvalidTokenException() {
					// As in onFailure, nothing is shown once the fragment has no activity.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "Errore durante l'apertura del video", Toast.LENGTH_LONG).show();
						UIUtils.popBackStack(getFragmentManager(), null, false);
					}
				}
			};
			// The author ID from the video drives this request; the resulting user becomes mUser
			// and is passed with the video to the related list.
			mApi.getUsers(userListener, userID, false);
		}
		catch (IndexOutOfBoundsException e) {
			// Reached when an IndexOutOfBoundsException surfaces while building or sending the
			// user request.
			Toast.makeText(getActivity(), "Errore nel caricamento dell'utente", Toast.LENGTH_LONG).show();
			UIUtils.popBackStack(getFragmentManager(), null, false);
		}
	}
}
