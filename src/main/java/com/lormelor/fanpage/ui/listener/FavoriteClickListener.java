/*
 * Toggles the saved state of one content item when its view is clicked. It sends a save-or-delete
 * request through the FanpageApiController singleton, using either the id-based call or the
 * external-id call. On success it posts a FavoriteEvent on the default EventBus, shows a toast and
 * flips its local flag. The only state is mFavorite, which is read both when the request is built
 * and again inside the callback.
 */
package com.lormelor.fanpage.ui.listener;

import android.view.View;
import android.widget.Toast;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.event.FavoriteEvent;

import de.greenrobot.event.EventBus;

public class FavoriteClickListener implements View.OnClickListener {

	protected String mContentId;
	protected String mContentType;

	protected boolean mExternalId;


	/**
	 * Saved state as this listener knows it. It changes only in onSuccess, so a failed request
	 * leaves it as it was and the next click sends the same request again.
	 */
	protected boolean mFavorite;

	public FavoriteClickListener(String contentId, boolean favorite, String contentType,
								 boolean externalId) {
		mContentId = contentId;
		mFavorite = favorite;
		mContentType = contentType;
		mExternalId = externalId;
	}

	public FavoriteClickListener(Content content) {
		this(content.id, content.userSaved, content.contentType, false);
	}

	@Override
	public void onClick(final View v) {
		FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {
			@Override
			public void onSuccess(FanpageApiController.ApiResponse rawResponse) {
				FavoriteEvent ev = new FavoriteEvent();
				ev.rawResponse = rawResponse;
				// The kind comes from the first letter of mContentType: "article" gives ARTICLE,
				// "video" gives VIDEO, and anything else, including an empty string, gives
				// GALLERY. A null type throws here.
				ev.favoriteType = mContentType.startsWith("a") 
						? FavoriteEvent.FavoriteType.ARTICLE 
						:  (mContentType.startsWith("v") 
								? FavoriteEvent.FavoriteType.VIDEO 
								: FavoriteEvent.FavoriteType.GALLERY);
				EventBus.getDefault().post(ev);
				
				// Reads mFavorite before the flip below: true selects the unsave message and false
				// the saved one, so the flip must stay after the toast.
				Toast.makeText(v.getContext(), mFavorite 
								? R.string.unsave_article_msg 
								: R.string.saved_article_msg,
						Toast.LENGTH_LONG).show();
				mFavorite = !mFavorite;
			}
			
			@Override
			public void onFailure(Exception e) {
				Toast.makeText(v.getContext(), R.string.article_save_error,
						Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onInsufficientPrivileges(int code) {}
			
			@Override
			public void onComplete() {}
		};

		FanpageApiController api = FanpageApiController.getInstance();
		if (!mExternalId) {
			// Passes the opposite of the current flag; for example, mFavorite false sends true.
			api.saveDeleteFavorite(callback, mContentId, !mFavorite);
		} else {
			api.saveDeleteFavoriteByExternalId(callback, mContentId,
					mContentType.startsWith("v"), !mFavorite);
		}
	}
}
