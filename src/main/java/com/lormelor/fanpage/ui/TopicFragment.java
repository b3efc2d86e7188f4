/*
 * Shows a category or author page as a list, with a header view for title, image, optional
 * description and follow button, followed by rows built from the parsed API response. On the first
 * resume it asks for data through getData. onSuccess keeps only responses whose responseId matches
 * the content id and whose call type is GET_CATEGORY or GET_AUTHOR, stores them in mRawResponse
 * and calls loadContent(true). Later resumes call loadContent(false), which rebuilds the header
 * from the stored response without adding rows. apiRequest picks getCategory or getAuthor from the
 * origin. loadContent relies on onActivityCreated having already inflated the header and created
 * the adapter.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.api.model.TopicContents;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.FollowActionEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.event.TopicFragmentEvent;
import com.lormelor.fanpage.ui.widget.FollowButton;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.article.RelatedArticleRow;
import com.lormelor.fanpage.ui.widget.row.article.TopicHeaderDescriptionRow;
import com.lormelor.fanpage.ui.widget.row.home.BannerRow;
import com.lormelor.fanpage.ui.widget.row.home.PromotedArticleRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

public class TopicFragment extends FanpageListFragment {

	/**
	 * Keys under which newInstance stores the topic id and origin; onActivityCreated reads them
	 * back from mRequestBundle.
	 */
	public static final String EXTRA_TOPIC_ID = "com.lormelor.fanpage.EXTRA_TOPIC_ID";
	public static final String EXTRA_TOPIC_ORIGIN = "com.lormelor.fanpage.EXTRA_TOPIC_ORIGIN";

	TopicContentsAdapter mTopicContentsAdapter;

	FollowButton mFollowButton;
	View mHeaderView;
	View mHeaderViewContainer;
	/**
	 * Compared case-sensitively in most places: "category" selects the topic header and
	 * getCategory, "author" selects getAuthor, and any other value gets the author header while
	 * apiRequest sends no request.
	 */
	String mContentId;
	String mContentOrigin;

	/**
	 * Last accepted response; loadContent parses it again on every call, so onResume can redraw
	 * the header without going back to the network.
	 */
	FanpageApiController.ApiResponse mRawResponse;

	public static TopicFragment newInstance(String topicId, String topicOrigin) {
		TopicFragment w = new TopicFragment();

		Bundle b = new Bundle();
		b.putString(EXTRA_TOPIC_ID, topicId);
		b.putString(EXTRA_TOPIC_ORIGIN, topicOrigin);

		w.setArguments(b);

		return w;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setMaxSfrens(1);
		
		ListView lv;
		// If the list view cannot be obtained, setup stops here, leaving the header, adapter and
		// click listener unset.
		try {
			lv = getListView();
		} catch (Exception e) {
			return;
		}

		View vi = getView();
		View cc = vi.findViewById(R.id.canvas_content);
		cc.setBackgroundResource(android.R.color.white);

		Bundle info = mRequestBundle;
		mContentId = info.getString(EXTRA_TOPIC_ID);
		mContentOrigin = info.getString(EXTRA_TOPIC_ORIGIN);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		if (mContentOrigin.equals("category"))
			mHeaderView = inflater.inflate(R.layout.header_topic, lv, false);
		else
			mHeaderView = inflater.inflate(R.layout.header_author, lv, false);
		mHeaderViewContainer = mHeaderView.findViewById(R.id.container);
		// Passing false for isSelectable keeps the header from being treated as a selectable list
		// item.
		lv.addHeaderView(mHeaderView, null, false);

		// The adapter outlives the view, because only onDestroy nulls it, so a recreated view
		// reuses its rows and is shown without animation once the first request has completed.
		if (null == mTopicContentsAdapter) {
			mTopicContentsAdapter = new TopicContentsAdapter(getActivity(), inflater);
		} else {
			if (!isFirstRequest.get()) {
				setListShownNoAnimation(true);
			}
		}
		setListAdapter(mTopicContentsAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header views, so the header count is subtracted to get the
				// adapter index; with one header, position 1 maps to row 0.
				AbstractRow row = mTopicContentsAdapter.getItem(position - lv.getHeaderViewsCount());
				row.onTapped();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();

		UIUtils.resumeWebViews(this.getActivity());

		// isFirstRequest is cleared only at the end of loadContent, so every resume before the
		// first successful load triggers a fetch.
		if (isFirstRequest.get())
			getData();
		else {
			try {
				loadContent(false);
			} catch (Exception e) {
				e.printStackTrace();
				final Exception err = e;
				onFailure(err);
			}
		}

	}

	///// NETWORKING///////////
	@Override
	public void onSuccess(FanpageApiController.ApiResponse payload) {
		// Responses for another id (compared ignoring case) are dropped, and so are call types
		// other than GET_CATEGORY and GET_AUTHOR; the two branches below do the same work.
		if (payload.responseId.equalsIgnoreCase(mContentId)) {

			if (payload.networkCallType.equals(NetworkCallType.GET_CATEGORY)) {
				super.onSuccess(payload);
				mRawResponse = payload;
				try {
					loadContent(true);
				} catch (Exception e) {
					e.printStackTrace();
					final Exception err = e;
					onFailure(err);
				}
			}
			if (payload.networkCallType.equals(NetworkCallType.GET_AUTHOR)) {
				super.onSuccess(payload);
				mRawResponse = payload;
				try {
					loadContent(true);
				} catch (Exception e) {
					e.printStackTrace();
					final Exception err = e;
					onFailure(err);
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		Log.d("TopicFragment", "onDestroy()");

		// pauseWebView and destroyLeaderboard run in onPause, onStop and onDestroy;
		// destroyLeaderboard nulls the container, so repeated calls find nothing to release.
		UIUtils.pauseWebView(leaderboardAdContainer);
		destroyLeaderboard();

		if (null != mList)
			mList.setOnItemClickListener(null);
		if (null != mFollowButton)
			mFollowButton.setOnClickListener(null);
		// Clearing the rows before nulling lets a later onCreate path build a fresh adapter.
		if (null != mTopicContentsAdapter)
			mTopicContentsAdapter.clear();
		mTopicContentsAdapter = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.d("TopicFragment", "onPause()");

		UIUtils.pauseWebView(leaderboardAdContainer);
		destroyLeaderboard();

		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("TopicFragment", "onStop()");

		UIUtils.pauseWebView(leaderboardAdContainer);
		destroyLeaderboard();

		super.onStop();
	}

	@Override
	public void onFailure(Exception err) {
		super.onFailure(err);
	}

	/**
	 * Adapter for the list of Topic Contents.
	 */
	class TopicContentsAdapter extends ImprovedArrayAdapter<AbstractRow> {

		public TopicContentsAdapter(Context context, LayoutInflater passedCachedLayoutInflater) {
			super(context, passedCachedLayoutInflater);
		}

		/**
		 * Each row builds its own view; mIsScrollingDown is handed through so rows can tell the
		 * scroll direction.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(getLayoutInflater(), convertView, parent,
					mIsScrollingDown);
		}
	}

	FrameLayout leaderboardAdContainer;

	private void loadContent(final boolean appendRows) throws JsonParseException,
			JsonMappingException, IOException {

		// Jackson and IO exceptions propagate to onResume and onSuccess, which route them to
		// onFailure.
		final TopicContents topicContents = mFanpageApiController
				.parseTopicContentsResponse(mRawResponse);
		final Topic topic = topicContents.topic;

		// When a next page exists, setNextData stores it; otherwise removeNextData marks the list
		// as finished.
		if (topicContents.contents.pagination != null && topicContents.contents.pagination.next != null)
			setNextData(topicContents.contents.pagination.next);
		else
			removeNextData();

		EventBus.getDefault().post(new TopicChangedEvent(topic.field, true));
		EventBus.getDefault().post(new TopicFragmentEvent(mContentOrigin, topicContents.topic));

		TextView tv = (TextView) mHeaderView.findViewById(R.id.title);
		tv.setText(topic.label);
		// Topic images are loaded blurred; the key names the transformation so that Picasso caches
		// the blurred result apart from the plain image.
		if (topic.image != null)
			Picasso.with(getContext()).load(topic.image.url).transform(new Transformation() {

				@Override
				public Bitmap transform(Bitmap source) {
					return (UIUtils.fastblur(source, 1f, 5));
				}

				@Override
				public String key() {
					return "fast-blue";
				}
			}).into((ImageView) mHeaderView.findViewById(R.id.thumb));
		else if (mContentOrigin.equalsIgnoreCase("category"))
			((ImageView) mHeaderView.findViewById(R.id.thumb))
					.setImageResource(R.drawable.ph_category);
		else
			((ImageView) mHeaderView.findViewById(R.id.thumb))
					.setImageResource(R.drawable.autore_default);

		// Identifies the followed entity for FollowButton; an origin other than the two handled
		// leaves m.origin unset.
		Metadata m = new Metadata();
		m.id = mContentId;
		if (mContentOrigin.equals("category")) {
			m.origin = "category";
		}
		if (mContentOrigin.equals("author")) {
			m.origin = "author";
			if (topic.description != null) {
				mHeaderView.findViewById(R.id.desc).setVisibility(View.VISIBLE);
				((TextView) mHeaderView.findViewById(R.id.description)).setText(topic.description);
				FontsUtils.setFont(getActivity(), "Merriweather-LightItalic.ttf",
						mHeaderView.findViewById(R.id.description));
			} else {
				mHeaderView.findViewById(R.id.desc).setVisibility(View.GONE);
			}
		}

		// The listener is set again on each loadContent, so it always refers to the latest parsed
		// topicContents.
		mFollowButton = (FollowButton) mHeaderView.findViewById(R.id.buttonFollow);
		mFollowButton.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {

			@Override
			public void onFollowChanged(boolean status, boolean toSync) {
				// Updates the in-memory topic before broadcasting, so a later redraw from the same
				// parsed object sees the new state.
				topicContents.topic.followed = status;
				EventBus.getDefault().post(
						new FollowActionEvent(status, toSync, mContentOrigin, topicContents.topic.label));
			}

			@Override
			public void onAuthRequired() {
				Intent intent = new Intent();
				intent.putExtra("start_facebook_auth", true);
				intent.setClass(TopicFragment.this.getActivity(), LoginActivity.class);
				TopicFragment.this.getActivity().startActivity(intent);
				TopicFragment.this.getActivity().finish();
			}
		});
		mFollowButton.init(mFanpageApiController, m, topic.followed);

		FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", mHeaderView.findViewById(R.id.title));

		// Only loadContent(true) from onSuccess adds rows; the resume path only refreshes the
		// header.
		if (appendRows) {
			ArrayList<AbstractRow> rows = new ArrayList<AbstractRow>();

			// For the first page into an empty adapter, an optional description row (category with
			// a non-empty description) and a promoted first article come first; that article is
			// removed so the loop below does not show it again.
			if (mTopicContentsAdapter.getCount() == 0 && topicContents.contents.data.size() > 0) {
				// promoted
				if ((topic.description != null) && !topic.description.isEmpty()
						&& mContentOrigin.equals("category"))
					rows.add(new TopicHeaderDescriptionRow(getActivity(), topic.description));
				rows.add(new PromotedArticleRow(topicContents.contents.data.get(0), getActivity()));

				topicContents.contents.data.remove(0);
			}
			// With five remaining articles (0–4), the loop adds: related(0,1) at i=1, a banner at
			// i=2, related(2,3) at i=3; article 4 has no partner and gets no row. Later banners
			// fall at i=6, 10, 14, and so on.
			for (int indexArticle = 0; indexArticle < topicContents.contents.data.size(); indexArticle++) {

				// ads: first banner at index 2, then one every four articles
				if (indexArticle == 2) {
					// The ad request differs only in its keyword: "categoria" for category pages,
					// "pagina" otherwise.
					rows.add(new BannerRow(admobManager, R.layout.listitem_banner2,
							(mContentOrigin.equals("category") ? CommonUtilities
									.createAdRequestForFanpage(topicContents.topic.url,
											topicContents.topic.label, "categoria", null, false)
									: CommonUtilities.createAdRequestForFanpage(topicContents.topic.url, topicContents.topic.label, "pagina", null, false)), true));
				} else if ((indexArticle+2)%4 == 0) {
					rows.add(new BannerRow(admobManager, R.layout.listitem_banner3,
							(mContentOrigin.equals("category") ? CommonUtilities
									.createAdRequestForFanpage(topicContents.topic.url,
											topicContents.topic.label, "categoria", null, false)
									: CommonUtilities.createAdRequestForFanpage(topicContents.topic.url, topicContents.topic.label, "pagina", null, false)), true));
				}
				
				// related grid - 2n
				if ((indexArticle + 1) % 2 == 0) {
					rows.add(new RelatedArticleRow(
							topicContents.contents.data.get(indexArticle - 1),
							topicContents.contents.data.get(indexArticle),
							getActivity()));
				}
			}

			mTopicContentsAdapter.add(rows, !isFirstRequest.get());
		}
		mHeaderView.setVisibility(View.VISIBLE);
		// compareAndSet flips the flag only once, so all later resumes take the loadContent(false)
		// path.
		isFirstRequest.compareAndSet(true, false);
	}

	/**
	 * Releases the first child of the leaderboard container through admobManager, then empties the
	 * container and drops the reference.
	 */
	private void destroyLeaderboard() {
		if (leaderboardAdContainer != null) {
			if (leaderboardAdContainer.getChildCount() > 0) {
				PublisherAdView adView = (PublisherAdView) leaderboardAdContainer
						.getChildAt(0);
				admobManager.disposeAdView(adView);
				adView = null;
				Log.d("AdMobManager",
						"AdMobManager: leaderboard (Topic) destroyed! "
								+ adView);
			}
			leaderboardAdContainer.removeAllViews();
			leaderboardAdContainer = null;
		}
	}

	@Override
	public void apiRequest(Boolean append) {
		// The "next" value held in mRequestBundle is sent with the id, together with the append
		// flag.
		String next = mRequestBundle.getString("next");
		if (mContentOrigin.equals("category")) {
			mFanpageApiController.getCategory(mContentId, next, append);
		}
		if (mContentOrigin.equals("author")) {
			mFanpageApiController.getAuthor(mContentId, next, append);
		}
	}
}
