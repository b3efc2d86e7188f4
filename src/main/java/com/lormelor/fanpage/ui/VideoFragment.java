/*
 * Shows one video: a player child fragment, a related-videos child fragment beneath it, and a
 * Google App Indexing action for the video. The video arrives as a parcel, a page URI or a page
 * URL through the factory methods; onActivityCreated restores it and the seek position, and
 * onResume either uses it or fetches it by id through YouMediaApiController. initializeVideo then
 * posts a VideoFragmentEvent, starts indexing, fetches the author and, once that succeeds, adds
 * both child fragments. Every failure shows a toast and pops the back stack. The indexing client
 * is built in onActivityCreated, connected in onStart and disconnected in onStop, and onPause
 * reverses the events posted in onResume.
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

public class VideoFragment extends Fragment {

	Video mVideo;
	User mUser;

	// Google Index Client
	GoogleApiClient mClient;

	YouMediaPlayerFragment mFragment;

	/**
	 * Stays -1 unless an EXTRA_SEEK argument was given; the value is copied into the player
	 * arguments in initializeVideo.
	 */
	int seek = -1;
	YouMediaApiController mApi;

	/**
	 * Stores only the URI under "_uri" with no ad call; onResume turns it into a video id and
	 * loads the video.
	 */
	public static VideoFragment newInstance(Uri videoUri) {
		VideoFragment f = new VideoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("_uri", videoUri);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * The ad call is built from the template with the video's category label, author, a fixed
	 * "youmedia" value and its id, so video.category must be non-null here. The seek position is
	 * stored for the player.
	 */
	public static VideoFragment newInstance(Video video, int seek) {
		VideoFragment f = new VideoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", video);
		String url = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/1010633/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
		bundle.putString("adCall", CommonUtilities.getParsedAdCall(url,
				video.category.label, video.author, "youmedia",
				video.id));
		bundle.putInt("EXTRA_SEEK", seek);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Same as the seek variant except that no EXTRA_SEEK is stored, so seek stays -1.
	 */
	public static VideoFragment newInstance(final Video video) {
		VideoFragment f = new VideoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", video);
		String url = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/1010633/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
		bundle.putString("adCall", CommonUtilities.getParsedAdCall(url,
				video.category.label, video.author, "youmedia",
				video.id));
		f.setArguments(bundle);
		return f;
	}

	/**
	 * The page URL stands in for the id in the ad call, and category and author are passed as null
	 * since no video is known yet; onResume parses the URL into a URI.
	 */
	public static VideoFragment newInstance(final String videoUrl) {
		VideoFragment f = new VideoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("youmediavideopageurl", videoUrl);
		String url = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/1010633/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
		bundle.putString("adCall", CommonUtilities.getParsedAdCall(url, null,
				null, "youmedia", videoUrl));
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Stores only the external URL and the ad call, with no "video" parcel and no page URI or URL.
	 */
	public static VideoFragment newInstanceExternalVideo(final String videoUrl) {
		VideoFragment f = new VideoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("externalvideourl", videoUrl);
		String url = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/1010633/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
		bundle.putString("adCall", CommonUtilities.getParsedAdCall(url, null,
				null, "youmedia", videoUrl));
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetching YouMedia Api Client
		mApi = YouMediaApiController.getInstance(getActivity(),
				CommonUtilities.buildYMConfiguration());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Create the Google Api Client with access to the App Indexing API
		mClient = new GoogleApiClient.Builder(getActivity()).addApi(
				AppIndex.API).build();

		EventBus.getDefault().post(new TopicChangedEvent(null, false));

		// A video already set on this instance, from an earlier load or restore, is kept;
		// otherwise saved state wins over the arguments.
		if (mVideo == null) {
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("video")) {
				mVideo = (Video) savedInstanceState.getParcelable("video");
			} else {
				mVideo = (Video) this.getArguments().getParcelable(
						"video");
			}
		}

		if (savedInstanceState != null
				&& savedInstanceState.containsKey("EXTRA_SEEK")) {
			seek = getArguments().getInt("EXTRA_SEEK");
		} else {
			if (getArguments().containsKey("EXTRA_SEEK")) {
				seek = (getArguments().getInt("EXTRA_SEEK"));
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Connect the indexing client
		mClient.connect();
	}

	@Override
	public void onStop() {
		mClient.disconnect();
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// LandscapeCapableContentEvent(true) here is paired with (false) in onPause, so the
		// permission lasts only while the fragment is resumed.
		UIUtils.resumeWebViews(getActivity());
		EventBus.getDefault()
				.post(new LandscapeCapableContentEvent(true));

		if (mVideo != null) {
			initializeVideo();
		} else {
			Uri videoPageUri = null;
			// Requested Video Uri
			try {
				videoPageUri = getArguments().getParcelable("_uri");
			} catch (NullPointerException ignored) {
                ignored.printStackTrace();
			}

			if (getArguments().containsKey("youmediavideopageurl")) {
				try {
					videoPageUri = Uri.parse(getArguments().getString(
							"youmediavideopageurl"));
				} catch (NullPointerException ignored) {
                    ignored.printStackTrace();
				}
			}

			// Loading video data
			if (videoPageUri != null) {
				try {
					// An IndexOutOfBoundsException raised while the id is taken from the URI is
					// caught below and shown as an invalid-path toast.
					final String videoId = YouMediaApiController
							.getVideoIdFromUri(videoPageUri);
					YouMediaApiRequestListener<Video> listener = new YouMediaApiRequestListener<Video>() {

						@Override
						public void onInvalidTokenException() {
							// The response can come after the fragment has left its activity, so
							// the toast and back-stack pop happen only while it is still attached.
							if (getActivity() != null) {
								Toast.makeText(getActivity(),
										"Errore durante l'apertura del video",
										Toast.LENGTH_LONG).show();
								UIUtils.popBackStack(getFragmentManager(), null, false);
							}
						}

						@Override
						public void onComplete() {

						}

						@Override
						public void onFailure(YouMediaApiException ex) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(),
										"Errore durante l'apertura del video",
										Toast.LENGTH_LONG).show();
								UIUtils.popBackStack(getFragmentManager(), null, false);
							}
						}

						@Override
						public void onSuccess(Video video) {
							// From here the fetched video is handled exactly like one passed in
							// the arguments.
							mVideo = video;
							initializeVideo();
						}
					};

					mApi.getVideo(listener, videoId, false);
				} catch (IndexOutOfBoundsException ignored) {
					Toast.makeText(getActivity(),
							"Percorso URL del video non valido",
							Toast.LENGTH_LONG).show();
					UIUtils.popBackStack(getFragmentManager(), null, false);
				}
			} else {
				// Without a page URI the "video" argument is the last source; if it is missing
				// too, the fragment shows an error and pops itself.
				if (getArguments().containsKey("video")) {
					mVideo = (Video) getArguments().getParcelable(
							"video");
					initializeVideo();
				} else {
					Toast.makeText(getActivity(),
							"Errore durante l'apertura del video",
							Toast.LENGTH_LONG).show();
					UIUtils.popBackStack(getFragmentManager(), null, false);
				}
			}
		}
	}

	protected Action getAction(final Video video) {
		// Indexing app content in Google search.
		// The scheme is stripped from the video url
		String url = video.url.replace("https://", "");

		Log.d("Debug", "getAction " + video.title);
		Log.d("Debug", "getAction " + video.description);
		Log.d("Debug", "getAction android-app://com.lormelor.fanpage.cookist/fanpage/" + url);

		Thing object = new Thing.Builder().setName(video.title)
				.setDescription(video.description)
				.setUrl(Uri.parse("android-app://" + "com.lormelor.fanpage.cookist" + "/fanpage/" + url)).build();

		return new Action.Builder("http://schema.org/WatchAction").setObject(object)
				.setActionStatus("http://schema.org/CompletedActionStatus").build();
	}

	/**
	 * Runs on every resume with a known video. The author request is keyed by mVideo.author_id,
	 * and the child fragments are added only in its success callback, so no player appears until
	 * the author has loaded.
	 */
	void initializeVideo() {
		try {
			EventBus.getDefault().post(
					new VideoFragmentEvent(
							mVideo, false));

			if (mVideo != null) {
				AppIndex.AppIndexApi.start(mClient, getAction(mVideo));
			}

			String userId = mVideo.author_id;

			YouMediaApiRequestListener<User> listener = new YouMediaApiRequestListener<User>() {

				@Override
				public void onInvalidTokenException() {
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								"Errore durante l'apertura del video",
								Toast.LENGTH_LONG).show();
						UIUtils.popBackStack(getFragmentManager(), null, false);
					}
				}

				@Override
				public void onComplete() {

				}

				@Override
				public void onFailure(YouMediaApiException ex) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								"Errore durante l'apertura del video",
								Toast.LENGTH_LONG).show();
						UIUtils.popBackStack(getFragmentManager(), null, false);
					}
				}

				@Override
				public void onSuccess(User user) {
					// The author response may arrive after detachment, when the child fragment
					// manager can't take transactions, so both child fragments are added only
					// while attached.
					if (isAdded() && (getChildFragmentManager() != null)) {
						mUser = user;

						try {

							// Adding Video List Fragment
							VideoListFragment videoList = VideoListFragment
									.newInstance(mVideo, mUser);
							// The related list is replaced on every successful author load, so
							// each resume builds a fresh one.
							getChildFragmentManager()
									.beginTransaction()
									.replace(R.id.ymv_related, videoList,
											"youmedia_player_related_fragment")
									.commit();

							// Adding YouMediaPlayerFragment Fragment
							if (mFragment == null) {
								mFragment = new YouMediaPlayerFragment();
								// The player is given this fragment's own arguments bundle, with
								// the seek and a freshly built ad call added, so the player sees
								// every key passed to the factory method.
								Bundle b = getArguments();
								b.putInt("EXTRA_SEEK", seek);
								String url = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/1010633/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
								b.putString(
										"adCall",
										CommonUtilities.getParsedAdCall(url,
												mVideo.category.label,
												mVideo.author, "youmedia",
												mVideo.id));
								mFragment.setArguments(b);

								getChildFragmentManager()
										.beginTransaction()
										.replace(R.id.ymv_container, mFragment,
												"youmedia_player_fragment")
										.commit();
							}
						} catch (IllegalStateException e) {
							// Do nothing
						}
					}
				}
			};

			mApi.getUsers(listener, userId, false);
		} catch (IndexOutOfBoundsException ignored) {
			Toast.makeText(getActivity(), "Errore nel caricamento dell'utente",
					Toast.LENGTH_LONG).show();
			UIUtils.popBackStack(getFragmentManager(), null, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reverses onResume: web views are paused, landscape is switched off and a
		// VideoFragmentEvent is posted with true instead of false.
		UIUtils.pauseWebView(getActivity());
		if (mVideo != null) {
			AppIndex.AppIndexApi.start(mClient, getAction(mVideo));
		}
		EventBus.getDefault().post(new LandscapeCapableContentEvent(false));
		EventBus.getDefault().post(
				new VideoFragmentEvent(mVideo, true));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// The video is saved so onActivityCreated can restore it ahead of the arguments; the
			// ad call needs a category label, so it is saved only when the category is present.
			if (mVideo != null) {
				if (mVideo.category != null) {
					String url = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/1010633/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
					outState.putString(
							"adCall",
							CommonUtilities.getParsedAdCall(url, mVideo
									.category.label, mVideo.author,
									"youmedia", mVideo.id));
				}
				outState.putParcelable("video", mVideo);
			}
			if (mUser != null) {
				outState.putParcelable("user", mUser);
			}
		}
		super.onSaveInstanceState(outState);
	}

}
