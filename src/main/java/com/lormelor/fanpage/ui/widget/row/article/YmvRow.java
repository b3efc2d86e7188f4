/*
 * Shows one embedded video as a list row. The first getView inflates a layout and caches it, then
 * either binds it from a Video already fetched or asks the YouMedia API controller for the video
 * whose id is parsed from the row's URL. The async callback stores the Video and binds the cached
 * view, or shows an animated error canvas on failure. loadVideo fills in the title, the shortened
 * view count and the thumbnail, and sets a click handler that records an ad impression and tries
 * the native player before falling back to a VideoFragment.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.User;
import com.lormelor.youmedia.api.model.Video;
import com.squareup.picasso.Picasso;

public class YmvRow extends ArticleAbstractRow {

	Context mContext;
	String mUrl;
	User mUser;
	Video mVideo;

	View mView;

	public YmvRow(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, boolean forceRedraw) {

		// The cached view is returned on every later call, so convertView and forceRedraw are
		// ignored and the list always gets the same View instance for this row.
		if (mView != null)
			return mView;

		mView = inflater.inflate(R.layout.listitem_article_ymv, null);

		if (mVideo != null) {
			loadVideo(mView);
			return mView;
		}

		YouMediaApiController api = YouMediaApiController.getInstance(mContext,
				CommonUtilities.buildYMConfiguration());

		// Any exception while parsing the id or issuing the request is swallowed, and the view is
		// returned with neither video data nor the error canvas.
		try {
			String id = YouMediaApiController.getVideoIdFromUri(Uri
					.parse(mUrl));

			api.getVideo(new YouMediaApiRequestListener<Video>() {

				@Override
				public void onSuccess(Video result) {
					// The callback binds mView, the field, so a getView call after this returns a
					// view that is already filled in.
					mVideo = result;
					loadVideo(mView);
				}

				@Override
				public void onFailure(YouMediaApiException error) {
					showError(mView);
				}

				@Override
				public void onInvalidTokenException() {
				}

				@Override
				public void onComplete() {
				}
			}, id, false);
		} catch (Exception e) {
		}
		return mView;
	}

	/**
	 * Needs mVideo to be non-null. Any exception is printed and stops binding partway, so the
	 * loader may stay visible.
	 */
	void loadVideo(View view) {
		try {
			ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
			TextView title = (TextView) view.findViewById(R.id.video_title);
			TextView views = (TextView) view.findViewById(R.id.views);
			ImageView viewsIcon = (ImageView) view.findViewById(R.id.views_icon);

			FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", views);
			FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", title);
			title.setText(mVideo.title);
			viewsIcon.setVisibility(View.VISIBLE);
			views.setText(it.gcacace.android.socialbuttons.UIUtils.numberToShortenedString(mContext, mVideo.views));
			if (mVideo.thumb != null)
				Picasso.with(mContext).load(mVideo.thumb).into(thumb);

			view.setOnClickListener(new View.OnClickListener() {

				// The click needs mContext to be a MainActivity, because it is cast for the
				// advertising manager and the fragment manager.
				@Override
				public void onClick(View v) {
					((MainActivity)mContext).getAdvertisingManager().notifyImpression(AdvertisingManager.AdvertisingConsumer.YOUMEDIA_PLAYER);
					// The in-app VideoFragment is loaded only when startNativePlayer returns
					// false.
					if (!YouMediaApiController.startNativePlayer(
							mContext, Uri.parse(mUrl))) {
						VideoFragment video = VideoFragment.newInstance(mVideo);
						com.lormelor.fanpage.util.UIUtils.loadFragment(((MainActivity) mContext)
								.getSupportFragmentManager(), video);
					}
				}
			});
			// The loader is hidden and the play icon shown only after every earlier binding step
			// has run without throwing.
			view.findViewById(R.id.canvas_loader).setVisibility(View.GONE);
			view.findViewById(R.id.play).setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showError(View view) {
		View errorView = view.findViewById(R.id.canvas_error);
		errorView.setVisibility(View.VISIBLE);
		// The layout must contain canvas_error, and its background must be an AnimationDrawable or
		// this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) errorView
				.getBackground();
		animationDrawable.start();
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public void onTapped() {
	}
}
