/*
 * A home-feed list row that shows one related video in one of two ways. On Wi-Fi with battery okay
 * it plays the video inline, muted and looping; otherwise it shows a thumbnail with a play icon.
 * On binding it checks the active network, then either requests the Video once through the media
 * API or loads the thumbnail with Picasso. When onSuccess delivers the Video, it is cached and its
 * stream URL is handed to the holder's player. The row keeps the last bound holder and the fetched
 * Video as shared state, so API callbacks that arrive after clean() leave views alone. Tapping
 * posts a click event and opens a detail fragment, passing the playback position once a Video is
 * loaded.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.ui.VideoRecipeFragment;
import com.lormelor.fanpage.ui.adapter.AbstractAdapterRow;
import com.lormelor.fanpage.ui.adapter.ImprovedViewHolder;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Related;
import com.lormelor.youmedia.api.model.Video;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer2.ExoPlayerViewHelper;
import im.ene.toro.exoplayer2.ExoVideoView;

import java.text.NumberFormat;

public class VideoRecipeRow extends AbstractAdapterRow implements
		YouMediaApiRequestListener<Video> {
	private static final String LOG_TAG = "VideoRecipeRow";

	/**
	 * The related item this row stands for; its title, views, thumb, length, id and url feed the
	 * views and the tap action.
	 */
	Related mMediaContent;

	YouMediaApiController youMediaApiController;

	ConnectivityManager cm;

	ExoVideoView videoView;

	FanpageAuthApi fanpageAuthApi;

	Context mContext;

	/**
	 * Null until the API call succeeds; once set, later binds skip the fetch and onTapped passes
	 * the loaded video with its position.
	 */
	Video mVideo;

	/**
	 * Last bound holder. clean() sets it to null, and loadVideo and onFailure then do nothing, so
	 * a late API response cannot touch released views.
	 */
	ImprovedViewHolder improvedViewHolder;

	/**
	 * Passed to getBestQualityStreamUrl to choose a stream format for this screen size.
	 */
	double mDisplayInch;

	public VideoRecipeRow(Related mediaContent, Context context, double displayInch) {
		super(R.layout.video_recipe_row);
		mMediaContent = mediaContent;
		mContext = context;

		youMediaApiController = YouMediaApiController.getInstance(context,
				CommonUtilities.buildYMConfiguration());
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		fanpageAuthApi = FanpageAuthApi.getInstance(context);
		
		mDisplayInch = displayInch;
	}

	@Override
	public int getViewType() {
		Log.d("Debug", "getViewType() " + this.getClass().hashCode());
		// Every instance of this class returns the same value, so all such rows share one view
		// type and can reuse each other's holders.
		return this.getClass().hashCode();
	}

	@Override
	public ImprovedViewHolder onCreateViewHolder(ViewGroup parent) {
		Log.d(LOG_TAG, this + " onCreateViewHolder");

		View v = LayoutInflater.from(parent.getContext()).inflate(mLayout,
				parent, false);
		// The ViewHolder constructor throws if the inflated layout has no video view.
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ImprovedViewHolder holder, final int position) {
		Log.d(LOG_TAG, this + " onBindViewHolder");

		improvedViewHolder = holder;
		ViewHolder recipeViewHolder = (ViewHolder) holder;

		videoView = recipeViewHolder.videoView;

		recipeViewHolder.titleView.setText(mMediaContent.title);

		// getActiveNetworkInfo returns null when there is no active network, so the null check
		// below falls through to the thumbnail branch.
		NetworkInfo wifi = cm.getActiveNetworkInfo();

		recipeViewHolder.fb_like_cloud_text.setText(NumberFormat.getInstance()
				.format(mMediaContent.views)); 

		// Inline video only on Wi-Fi with enough battery, otherwise a thumbnail
		if (wifi != null && wifi.getType() == ConnectivityManager.TYPE_WIFI
				&& fanpageAuthApi.isBatteryOkay()) {
			recipeViewHolder.boxContainer.setVisibility(View.GONE);
			recipeViewHolder.videoContainer.setVisibility(View.VISIBLE);

			recipeViewHolder.videoContainer
					.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			// Recipe Video Content
			if (mVideo == null) {
				// Asynchronous; this row is the listener, so the result comes back through
				// onSuccess or onFailure.
				youMediaApiController.getVideo(this, mMediaContent.id, false);
			} else {
				loadVideo();
			}
		} else {
			// The size token "212x119" in the thumbnail URL is replaced with "pd"; a URL without
			// that token is loaded unchanged.
			String urlImage = mMediaContent.thumb.replace("212x119", "pd");

			Picasso.with(mContext).load(urlImage)
					.error(R.drawable.video_error)
					.into(recipeViewHolder.imageView);

			recipeViewHolder.playView.setVisibility(View.VISIBLE);
			recipeViewHolder.lenght.setVisibility(View.GONE);
			recipeViewHolder.lenght.setText(mMediaContent.length);
			recipeViewHolder.boxContainer.setVisibility(View.VISIBLE);
			recipeViewHolder.videoContainer.setVisibility(View.INVISIBLE);

			// INVISIBLE keeps the container's layout space, and the fixed 191dp height sets how
			// much space it holds under the thumbnail box.
			recipeViewHolder.videoContainer
					.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils
									.dpToPixels(mContext, 191.0F)));
		}

		setAnimation(holder.itemView, position);

		// The listener is only attached when tappable; a reused holder otherwise keeps whatever
		// listener it had until clean() clears it.
		if (isTappable()) {
			recipeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					onTapped();
				}
			});
		}
	}

	@Override
	public void onTapped() {
		EventBus.getDefault().post(new ClickActionEvent("related_video", mMediaContent.url));

		VideoRecipeFragment fragVideo; 
		
		if (mVideo == null) {
			fragVideo = VideoRecipeFragment.newInstance(mMediaContent.url);
		} else {
			// Uses the video view from the latest bind, and truncates its long position to int for
			// the fragment.
			fragVideo = VideoRecipeFragment.newInstance(mVideo, (int) videoView.getCurrentPosition());
		}
		
		// mContext must be a FragmentActivity here, or the cast throws ClassCastException.
		UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragVideo);
	}

	@Override
	public void clean() {
		if (improvedViewHolder != null) {
			// Clears the listener and detaches the player helper before the reference is dropped,
			// so the row no longer holds on to the views.
			improvedViewHolder.itemView.setOnClickListener(null);
			((ViewHolder) improvedViewHolder).clean();
			improvedViewHolder = null;
		}
	}

	@Override
	public void onFailure(YouMediaApiException e) {
		// Only switches the overlay from loader to error. mVideo stays null, so the next bind on
		// Wi-Fi requests the video again.
		if (improvedViewHolder != null) {
			((ViewHolder) improvedViewHolder).canvasLoader
					.setVisibility(View.GONE);
			((ViewHolder) improvedViewHolder).canvasError
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onInvalidTokenException() {

	}

	@Override
	public void onSuccess(Video response) {
		// Cached so that rebinding and onTapped reuse this response instead of fetching again.
		mVideo = response;

		loadVideo();
	}

	@Override
	public void onComplete() {

	}

	protected void loadVideo() {
		if (improvedViewHolder != null) {
			((ViewHolder) improvedViewHolder).boxContainer
					.setVisibility(View.GONE);
			// Same view as the holder's videoView, taken from the latest bind.
			videoView.setVisibility(View.VISIBLE);

			((ViewHolder) improvedViewHolder).videoView.setMedia(Uri
					.parse(YouMediaApiController.getBestQualityStreamUrl(
							mVideo.fmts, mDisplayInch)));
			((ViewHolder) improvedViewHolder).setVideo(mVideo);
		}
	}

	private class ViewHolder extends ImprovedViewHolder implements ToroPlayer {
		protected TextView titleView;

		protected ImageView imageView;

		protected ImageView playView;

		protected TextView lenght;

		public TextView fb_like_cloud_text;

		protected final ExoVideoView videoView;

		protected View boxContainer;

		protected View videoContainer;

		protected View canvasLoader;

		protected View canvasError;

		protected ExoPlayerViewHelper helper;

		protected Video content;

		/**
		 * Set by the attach and detach callbacks; setVideo prepares at once only while this is
		 * true.
		 */
		protected boolean isAttached = false;

		/**
		 * Reported through isPrepared; a playback error sets it false and onVideoPrepared sets it
		 * back to true.
		 */
		boolean isPlayable = true;

		public ViewHolder(View itemView) {
			super(itemView);
			videoView = findVideoView(itemView);

			if (videoView == null) {
				throw new NullPointerException(
						"A valid ExoVideoView is required.");
			}

			videoContainer = itemView.findViewById(R.id.videoContainer);
			titleView = (TextView) itemView.findViewById(R.id.title);
			imageView = (ImageView) itemView.findViewById(R.id.thumb);
			playView = (ImageView) itemView.findViewById(R.id.play);
			lenght = (TextView) itemView.findViewById(R.id.lenght);
			boxContainer = itemView.findViewById(R.id.boxContainer);
			fb_like_cloud_text = (TextView) itemView
					.findViewById(R.id.fb_like_cloud_text);

			FontsUtils.setFont(itemView.getContext(), "HelveticaNeue-Bd.ttf",
					titleView);

			FontsUtils.setFont(itemView.getContext(), "Helvetica.ttf",
					fb_like_cloud_text);

			FontsUtils.setFont(itemView.getContext(), "Helvetica.ttf", lenght);

			canvasLoader = itemView.findViewById(R.id.canvas_loader);
			// The loader shows from creation until onVideoPrepared or onPlaybackStarted hides it.
			canvasLoader.setVisibility(View.VISIBLE);
			canvasError = itemView.findViewById(R.id.canvas_error);

			// The helper is registered as the video view's player callback, so player events reach
			// it; clean() unregisters it.
			helper = new ExoPlayerViewHelper(this, itemView);
			videoView.setPlayerCallback(helper);
		}

		public void setVideo(Video media) {
			content = media;

			if (isAttached) {
				videoView.preparePlayer(false);
			}
		}

		@Override
		public void onViewRecycled() {
			// With content null, preparePlayer does nothing and getMediaId returns null until
			// setVideo runs again.
			content = null;

			videoView.releasePlayer();
			imageView.setImageDrawable(null);

			boxContainer.setVisibility(View.GONE);

			Log.d(LOG_TAG, getAdapterPosition() + " onViewRecycled");
		}

		@Override
		public void onAttachedToWindow() {
			Log.d(LOG_TAG, getAdapterPosition() + " onAttachedToWindow");

			// Overlays are reset on every attach, so an error shown on an earlier pass is hidden
			// again.
			isAttached = true;

			canvasLoader.setVisibility(View.VISIBLE);
			canvasError.setVisibility(View.GONE);

			helper.onAttachedToWindow();
		}

		@Override
		public void onDetachedFromWindow() {
			Log.d(LOG_TAG, getAdapterPosition() + " onDetachedFromWindow");
			isAttached = false;

			// clean() sets helper to null, so detaching afterwards must check for it.
			if (helper != null) {
				helper.onDetachedFromWindow();
			}
		}

		public void clean() {
			if (helper != null) {
				helper.onDetachedFromWindow();
				helper = null;
			}

			videoView.setPlayerCallback(null);
		}

		protected ExoVideoView findVideoView(View root) {
			return (ExoVideoView) root.findViewById(R.id.video);
		}

		@Override
		public void preparePlayer(boolean playWhenReady) {
			Log.d(LOG_TAG, getAdapterPosition() + " preparePlayer " + content);

			if (content != null) {
				videoView.preparePlayer(playWhenReady);
			}
		}

		@Override
		public void releasePlayer() {
			videoView.releasePlayer();
		}

		@Override
		public void start() {
			// Volume is forced to zero on every start, so inline playback is always muted.
			setVolume(0f);
			videoView.start();
		}

		@Override
		public void pause() {
			videoView.pause();
		}

		@Override
		public long getDuration() {
			return videoView.getDuration();
		}

		@Override
		public long getCurrentPosition() {
			return videoView.getCurrentPosition();
		}

		@Override
		public void seekTo(long pos) {
			videoView.seekTo(pos);
		}

		@Override
		public boolean isPlaying() {
			return videoView.isPlaying();
		}

		@Override
		public boolean wantsToPlay() {
			// True when at least 75% of the row is visible: an offset of 0.8 plays, 0.5 does not.
			return visibleAreaOffset() >= 0.75;
		}

		@Override
		public void onActivityActive() {

		}

		@Override
		public void onActivityInactive() {

		}

		@Override
		public void onVideoPreparing() {

		}

		@Override
		public void onVideoPrepared() {
			// A prepare with no content does not mark the row playable or hide the loader.
			if (content != null) {
				isPlayable = true;
				canvasLoader.setVisibility(View.GONE);
			}
		}

		@Override
		public int getBufferPercentage() {
			return videoView.getBufferPercentage();
		}

		@Override
		public boolean onPlaybackError(Exception e) {
			isPlayable = false;
			canvasError.setVisibility(View.VISIBLE);

			((AnimationDrawable) canvasError.getBackground()).start();
			return true;
		}

		@Override
		public void stop() {
			videoView.stop();
		}

		@Override
		public View getPlayerView() {
			return videoView;
		}

		@Override
		public void setVolume(float volume) {
			videoView.setVolume(volume);
		}

		@Override
		public int getPlayOrder() {
			// Players are ordered by their position in the adapter.
			return getAdapterPosition();
		}

		@Override
		public void onPlaybackStarted() {
			canvasLoader.setVisibility(View.GONE);
		}

		@Override
		public void onPlaybackPaused() {

		}

		// Loop the video from the start
		@Override
		public void onPlaybackCompleted() {
			videoView.seekTo(1L);
			videoView.start();
		}

		@Override
		public boolean isPrepared() {
			return isPlayable;
		}

		@Override
		public float visibleAreaOffset() {
			return ToroUtil.visibleAreaOffset(this, itemView.getParent());
		}

		@Override
		public String getMediaId() {
			// Adding the position keeps ids distinct when one url appears twice, e.g. "url@3" and
			// "url@7"; with no content there is no id.
			return content != null ? content.url + "@" + getAdapterPosition()
					: null;
		}
	}
}
