/*
 * Shows a video page where the player and the video header are ordinary list rows, followed by
 * related videos with one banner after the fourth. No list header is used. onSuccess puts a
 * YmvpRow player and a VideoHeaderRow at the top of the adapter before the related rows. onResume
 * and onPause switch the player row on and off, and a recycler listener posts YmvpRowRecycled with
 * the player's URL when the player's view goes to the scrap heap. Loading starts from onResume
 * while the first-request flag is set.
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

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.YmvpRowRecycled;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.article.YmvpRow;
import com.lormelor.fanpage.ui.widget.row.gallery.RelatedRow;
import com.lormelor.fanpage.ui.widget.row.home.BannerRow;
import com.lormelor.fanpage.ui.widget.row.video.VideoHeaderRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Related;
import com.lormelor.youmedia.api.model.User;
import com.lormelor.youmedia.api.model.Video;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoListRecipeFragment extends YouMediaListFragment<ArrayList<Related>> {

	public static final String LOG_TAG = "VideoListRecipeFragment";
	View mAuthorContainer;
	Video mVideo;
	User mUser;
	FanpageApiController mFanpageApi;

	VideoListAdapter mVideoListAdapter;
	private Context mContext;

	public static VideoListRecipeFragment newInstance(Video video, User user) {
		VideoListRecipeFragment fragment = new VideoListRecipeFragment();

		Bundle b = new Bundle();
		b.putParcelable("video", video);
		b.putParcelable("user", user);
		fragment.setArguments(b);

		return fragment;
	}

	/**
	 * Stays null until the first onSuccess, which is why onResume, onPause and the recycler
	 * listener all check it.
	 */
	YmvpRow ymvpRow;

	public VideoListRecipeFragment() {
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

		mContext = getActivity();

		final ListView listView;
		try {
			listView = getListView();
		} catch (Exception e) {
			return;
		}

		mRefreshLayout.setEnabled(false);

		listView.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				// Only the view currently held by the player row triggers the event, so recycling
				// other rows posts nothing.
				if (VideoListRecipeFragment.this.ymvpRow != null && ymvpRow.isHoldingThisView(view) ) {
					Log.d("YmvpRow", "onMovedToScrapHeap " + view);
					EventBus.getDefault().post(new YmvpRowRecycled(VideoListRecipeFragment.this.ymvpRow.getmUrl()));
				}

			}
		});

		mVideo = mRequestBundle.getParcelable("video");
		mUser = mRequestBundle.getParcelable("user");

		final LayoutInflater inflater = getActivity().getLayoutInflater();

		View rootView = getView().findViewById(R.id.canvas_content);

		rootView.setBackgroundResource(android.R.color.white);

		mFanpageApi = FanpageApiController.getInstance();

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

				// Adapter indexes are list positions minus any header views.
				AbstractRow row = mVideoListAdapter.getItem(position - listView.getHeaderViewsCount());
				row.onTapped();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume");
		// Reactivates the player when returning to the page, mirroring the deactivation in
		// onPause.
		if (ymvpRow!=null) {
			ymvpRow.setActive(true);
		}

		if (isFirstRequest.get()) {
			getData();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "onPause");
		if (ymvpRow!=null) {
			ymvpRow.setActive(false);
		}
	}

	@Override
	public void onDestroy() {
		if (mList != null)
			mList.setOnItemClickListener(null);

		super.onDestroy();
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
			Log.d(LOG_TAG, "onSuccess");

			// Each call creates a new player row and header row and replaces ymvpRow, so from now
			// on the lifecycle hooks and recycler listener act on the newest player.
			this.ymvpRow = new YmvpRow(mContext, null, null, mVideo.url,true, R.layout.listitem_recipe_ymvp);
			mVideoListAdapter.add(ymvpRow, false);
			VideoHeaderRow videoHeaderRow = new VideoHeaderRow(mContext, FanpageApiController.getInstance(), mVideo);
			mVideoListAdapter.add(videoHeaderRow);

			if (t != null) {

				// For 5 related videos the adapter holds the player, the header, R1–R4, a banner
				// and R5, which is 8 rows.
				for (Related related : t) {
					mVideoListAdapter.add(new RelatedRow(related, getActivity()));

					i++;

					// a banner after the fourth related video
					if (i == 4) {

						PublisherAdRequest adb1 = CommonUtilities.createAdRequestFromYoumediaVideo(mVideo.category.label,
								mUser.username);
						mVideoListAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner2, adb1, true));

					}

				}

			}

			// The player and header rows are always in the list, so it is shown even without
			// related videos.
			setListShown(true);

			// Unlike the list without a player, the flag is cleared even when no related videos
			// arrive, so resuming does not fetch again.
			isFirstRequest.compareAndSet(true, false);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a null category or user while building the banner request,
			// is reported as a generic failure, and the rows added so far remain.
			onFailure(new YouMediaApiException());
		}

	}

	class VideoListAdapter extends ImprovedArrayAdapter<AbstractRow> {
		public VideoListAdapter(Context context, LayoutInflater inflater) {
			super(context, inflater);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbstractRow row = getItem(position);
			return row.getView(getLayoutInflater(), convertView, parent, mIsScrollingDown);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("video", mVideo);
		super.onSaveInstanceState(outState);
	}

}
