/*
 * Shows one video's detail page: a list header with the video's title, description, date, views,
 * share buttons, an ad and an author block, followed by rows for related videos. onActivityCreated
 * reads the video and user, inflates and fills the header through renderAuthor, and attaches the
 * adapter. onResume calls getData while the first-request flag is set, and results come back
 * through onEvent into onSuccess, which appends one row per related video plus a single banner.
 * The author's follow state is loaded separately through FanpageApiController, and its callback
 * sets up the follow button.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.FollowActionEvent;
import com.lormelor.fanpage.ui.listener.ShareClickListener;
import com.lormelor.fanpage.ui.listener.WaShareClickListener;
import com.lormelor.fanpage.ui.widget.FollowButton;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.gallery.RelatedRow;
import com.lormelor.fanpage.ui.widget.row.home.BannerRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Related;
import com.lormelor.youmedia.api.model.User;
import com.lormelor.youmedia.api.model.Video;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import it.gcacace.android.socialbuttons.FacebookSharesButton;
import it.gcacace.android.socialbuttons.TwitterSharesButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class VideoListFragment extends YouMediaListFragment<ArrayList<Related>> {

	/**
	 * Inflated anew on each onActivityCreated. renderAuthor finds every header child through it,
	 * so it must be assigned before renderAuthor runs.
	 */
	View mArticleHeader;
	View mAuthorContainer;

	Video mVideo;
	User mUser;
	FanpageApiController mFanpageApi;

	VideoListAdapter mVideoListAdapter;

	private ViewGroup mCanvasAdv;

	private Context mContext;

	/**
	 * Stores both objects under the keys "video" and "user", the same keys that onActivityCreated
	 * reads back.
	 */
	public static VideoListFragment newInstance(Video video, User user) {
		VideoListFragment fragment = new VideoListFragment();

		Bundle b = new Bundle();
		b.putParcelable("video", video);
		b.putParcelable("user", user);
		fragment.setArguments(b);

		return fragment;
	}

	public VideoListFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setMaxSfrens(0);

		mContext = getContext();

		final ListView listView;
		// If getListView throws, setup stops here, leaving mVideo, mUser and the header unset.
		try {
			listView = getListView();
		} catch (Exception e) {
			return;
		}

		mVideo = mRequestBundle.getParcelable("video");
		mUser = mRequestBundle.getParcelable("user");

		final LayoutInflater inflater = getActivity().getLayoutInflater();

		View rootView = getView().findViewById(R.id.canvas_content);

		rootView.setBackgroundResource(android.R.color.white);

		mFanpageApi = FanpageApiController.getInstance();

		mArticleHeader = inflater.inflate(R.layout.fragment_videodetails, listView, false);
		// The header is added as non-selectable, but it still takes list position 0, which the
		// click handler below accounts for.
		listView.addHeaderView(mArticleHeader, null, false);

		renderAuthor();

		// The adapter outlives view recreation. When it is reused and a load has already cleared
		// the first-request flag, no new request will fill the list, so the existing rows are
		// shown at once.
		if (mVideoListAdapter == null) {
			mVideoListAdapter = new VideoListAdapter(getActivity(), inflater);
		} else {
			if (!isFirstRequest.get())
				setListShownNoAnimation(true);
		}

		setListAdapter(mVideoListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// List positions include header views, so they are shifted to adapter indexes.
				// With one header, a tap at position 3 reads adapter item 2.
				AbstractRow row = mVideoListAdapter.getItem(position - listView.getHeaderViewsCount());
				row.onTapped();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// onSuccess clears this flag only after at least one related video arrives, so an empty or
		// failed result causes another fetch on every resume.
		if (isFirstRequest.get()) {
			getData();
		}

	}

	@Override
	public void onDestroy() {
		// Drops the anonymous listener, which holds references to this fragment and its adapter.
		if (mList != null)
			mList.setOnItemClickListener(null);

		super.onDestroy();
	}

	class VideoListAdapter extends ImprovedArrayAdapter<AbstractRow> {
		public VideoListAdapter(Context context, LayoutInflater inflater) {
			super(context, inflater);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbstractRow row = getItem(position);
			// Each row builds or reuses its own view, and it is also given the current scroll
			// direction.
			return row.getView(getLayoutInflater(), convertView, parent, mIsScrollingDown);
		}
	}

	@Override
	public void onEvent(ArrayList<Related> t) {
		onSuccess(t);
		onComplete();

	}

	@Override
	public void apiRequest(Boolean refresh) {
		mApi.getRelatedVideo(null, mVideo.id, 16, refresh);

	}

	@Override
	public void onSuccess(ArrayList<Related> t) {

		try {
			super.onSuccess(t);

			int i = 0;

			if (t != null) {

				// i counts only related videos, so exactly one banner follows the fourth of them.
				// For example, 6 results give R1, R2, R3, R4, banner, R5, R6, which is 7 rows.
				// With 3 results or fewer there is no banner.
				for (Related related : t) {
					mVideoListAdapter.add(new RelatedRow(related, getActivity()));

					i++;

					// a banner after the fourth related video
					if (i == 4) {

						// A null category or user throws here and falls to the catch below, which
						// reports a failure after the rows added so far.
						PublisherAdRequest adb1 = CommonUtilities.createAdRequestFromYoumediaVideo(mVideo.category.label,
								mUser.username);
						mVideoListAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner2, adb1, true));

					}

				}

			}

			// Zero means the list was null or empty. In that case the no-content screen replaces
			// the list, and the flag stays set so the next resume retries.
			if (i > 0) {

				setListShown(true);

				isFirstRequest.compareAndSet(true, false);

			} else {
				setNoContentsScreen("Nessun correlato!", "Nessun video correlato");
				setListShown(false);
			}

		} catch (Exception e) {
			// Any exception in this method is reported as a generic YouMediaApiException, and rows
			// that were already appended stay in the adapter.
			e.printStackTrace();
			onFailure(new YouMediaApiException());
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("video", mVideo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Fills the header from mVideo and mUser, so both must be non-null and mArticleHeader must be
	 * inflated. Everything here is synchronous except the author lookup at the end.
	 */
	private void renderAuthor() {
		TextView tvTitle = (TextView) mArticleHeader.findViewById(R.id.title);
		TextView tvSubtitle = (TextView) mArticleHeader.findViewById(R.id.subtitle);
		TextView tvDate = (TextView) mArticleHeader.findViewById(R.id.date);
		TextView tvTime = (TextView) mArticleHeader.findViewById(R.id.time);
		TextView tvViews = (TextView) mArticleHeader.findViewById(R.id.views);
		mAuthorContainer = mArticleHeader.findViewById(R.id.author_container);
		TextView tvAuthorName = (TextView) mAuthorContainer.findViewById(R.id.author_name);

		mCanvasAdv =  (ViewGroup) mArticleHeader.findViewById(R.id.canvas_adv);
		// Clearing the slot first ensures it holds only the ad view added below.
		mCanvasAdv.removeAllViews();

		PublisherAdRequest adb1 = CommonUtilities.createAdRequestFromYoumediaVideo(mVideo.category.label,
				mUser.username);
		View vAd = admobManager.getAdView(R.layout.listitem_banner2, adb1);
		vAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mCanvasAdv.addView(vAd);

		FontsUtils.setFont(getActivity(), "Helvetica.ttf", tvDate);
		FontsUtils.setFont(getActivity(), "Helvetica.ttf", tvTime);
		FontsUtils.setFont(getActivity(), "Helvetica.ttf", tvViews);
		FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", tvTitle);
		FontsUtils.setFont(getActivity(), "Merriweather-LightItalic.ttf", tvSubtitle);
		FontsUtils.setFont(getActivity(), "Helvetica.ttf", mAuthorContainer);
		FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", tvAuthorName);

		tvTitle.setText(mVideo.title);
		tvSubtitle.setText(mVideo.description);
		// upload_date is taken as milliseconds since the epoch, as Date(long) expects.
		Date pubDate = new Date(mVideo.upload_date.longValue());
		String formattedTime = UIUtils.dateToTime(pubDate);
		String formattedDate = UIUtils.dateToLocalizedDay(pubDate);
		tvDate.setText(formattedDate);
		tvTime.setText(formattedTime);

		// Views use Italian digit grouping, so 1234567 is shown as "1.234.567".
		NumberFormat nf = NumberFormat.getInstance(Locale.ITALY);
		tvViews.setText(nf.format(mVideo.views));

		FacebookSharesButton fbShareButton = (FacebookSharesButton) mArticleHeader
				.findViewById(R.id.button_share_facebook);
		fbShareButton.setSharesUrl(mVideo.url);
		fbShareButton.setHideIfZero(true);
		// The Facebook count is fetched for the video URL, and setHideIfZero means a zero count is
		// not displayed.
		fbShareButton.fetchShares();

		ImageButton vShare = (ImageButton) mArticleHeader.findViewById(R.id.button_share);
		vShare.setOnClickListener(new ShareClickListener(mVideo.url, mVideo.title, "Condividi video"));

		ImageButton vShareWa = (ImageButton) mArticleHeader.findViewById(R.id.button_share_wa);
		vShareWa.setOnClickListener(new WaShareClickListener(mVideo.url, mVideo.title));

		TwitterSharesButton twSharesButton = (TwitterSharesButton) mArticleHeader
				.findViewById(R.id.button_share_twitter);
		twSharesButton.setSharesUrl(mVideo.url);
		twSharesButton.setSharesPrefix(mVideo.title);
		twSharesButton.setSharesSuffix("via @youmedia");
		twSharesButton.fetchShares();

		FontsUtils.setFont(getActivity(), "Lato-Regular.ttf", fbShareButton.findViewById(R.id.fb_like_cloud_text));

		TextView tvName = (TextView) mAuthorContainer.findViewById(R.id.author_name);
		TextView tvViewsAuthor = (TextView) mAuthorContainer.findViewById(R.id.author_views);
		ImageView ivThumb = (ImageView) mAuthorContainer.findViewById(R.id.author_thumb);
		tvName.setText(mUser.channel_name);
		// The author's view count is shown as plain toString, without the grouping used for the
		// video's views.
		tvViewsAuthor.setText(mUser.count_videoviews.toString());
		Picasso.with(mContext).load(mUser.picture).into(ivThumb);
		mAuthorContainer.setVisibility(View.VISIBLE);

		try {

			// Codes outside 200–299 are sent to onFailure, which is empty, so the follow button is
			// then never initialised. The same is true for exceptions, which are only printed.
			FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {

				@Override
				public void onSuccess(FanpageApiController.ApiResponse response) {
					try {
						int status = response.getCode();
						if (status < 200 || status >= 300) {
							onFailure(new Exception("" + status));
						} else {
							// The parsed topic gets a Metadata whose id and origin "author" are
							// passed to the follow button through init below.
							final Topic author = mFanpageApi.parseAuthorResponse(response).topic;

							Metadata meta = new Metadata();
							meta.id = author.id;
							meta.origin = "author";
							author.meta_data = meta;

							FollowButton vFollowAuthor = (FollowButton) mAuthorContainer.findViewById(R.id.button_follow);

							vFollowAuthor.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {

								@Override
								public void onFollowChanged(boolean following, boolean changed) {
									// Each follow change is broadcast on the default EventBus,
									// labelled with the author's label.
									de.greenrobot.event.EventBus.getDefault().post(new FollowActionEvent(following, changed, "author", author.label));
								}

								@Override
								public void onAuthRequired() {
									// Opens LoginActivity with the start_facebook_auth extra and
									// finishes the current activity, so the user does not return
									// to this page afterwards.
									Intent intent = new Intent();
									intent.putExtra("start_facebook_auth", true);
									intent.setClass(getActivity(), LoginActivity.class);
									getActivity().startActivity(intent);
									getActivity().finish();
								}
							});

							// The listener is set before init, so it is already attached when init
							// runs.
							vFollowAuthor.init(mFanpageApi, author.meta_data, author.followed);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onInsufficientPrivileges(int missingPrivileges) {

				}

				@Override
				public void onFailure(Exception e) {

				}

				@Override
				public void onComplete() {

				}
			};

			// The author is looked up by a URL built from the video's author_id. Exceptions thrown
			// while starting the call are printed, and the rest of the header stays rendered.
			FanpageApiController.getInstance().getAuthor(callback, null, CommonUtilities.getYMUserUrl(mVideo.author_id),
					false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
