/*
 * Shows a gallery preview card for a gallery URL in an article. The first getView inflates and
 * caches the card, then either binds a Gallery already held or requests one by the id parsed from
 * mUrl. The async callback stores the gallery and binds it, or shows an animated error. Later
 * calls return the cached view unchanged. Binding fills title, author info and cover, hides the
 * loader, and makes the card open a GalleryFragment.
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
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Gallery;
import com.squareup.picasso.Picasso;

public class YmgRow extends ArticleAbstractRow {
	Context mContext;
	String mUrl;
    View mView;
    /**
     * Set only by the fetch callback; while it is non-null, a newly inflated card is bound without
     * a new request.
     */
    Gallery mGallery;

	public YmgRow(Context context, String url) {
		super();
		
		mContext = context;
		mUrl = url;
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public void onTapped() {}

	@Override
	public View getView(LayoutInflater inflater, View oldView, ViewGroup container, boolean hidden) {
        if (mView != null) {
            return mView;
        }

		mView = inflater.inflate(R.layout.listitem_article_ymg, null);

        if (mGallery != null) {
            loadGallery(mView);
            return mView;
        }

        YouMediaApiController apiController = YouMediaApiController.getInstance(
                mContext, CommonUtilities.buildYMConfiguration());
        String id;

        // Any exception from parsing the URL, reading the id or starting the request is swallowed,
        // and the card is returned as inflated.
        try {
            Uri uri = Uri.parse(mUrl);
            id = YouMediaApiController.getGalleryIdFromUri(uri);

            apiController.getGallery(new YouMediaApiRequestListener<Gallery>() {
                @Override
                public void onInvalidTokenException() {}

                @Override
                public void onSuccess(Gallery gallery) {
                    // Stored before binding because loadGallery reads mGallery, not a parameter.
                    mGallery = gallery;
                    loadGallery(mView);
                }

                @Override
                public void onFailure(YouMediaApiException e) {
                    // Reads mView when the callback runs, not when the request was made.
                    showError(mView);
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
     * All binding sits in one try block, so a failure partway leaves the loader showing; the
     * loader is hidden and the play icon shown only as the last steps.
     */
    void loadGallery(View view) {
        try {
            ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
            ImageView viewsIcon = (ImageView) view.findViewById(R.id.views_icon);
            TextView title = (TextView) view.findViewById(R.id.video_title);
            TextView views = (TextView) view.findViewById(R.id.views);
            TextView loadedBy = (TextView) view.findViewById(R.id.loaded_by);
            View info = view.findViewById(R.id.info);

            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", title);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", views);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", loadedBy);

            title.setText(mGallery.title);

            // Without an author, the info block and views icon keep their visibility from the
            // layout.
            if (mGallery.author != null) {
                info.setVisibility(View.VISIBLE);
                viewsIcon.setVisibility(View.VISIBLE);

                // The photo count is shortened for display by the social-buttons helper.
                views.setText(it.gcacace.android.socialbuttons.UIUtils.numberToShortenedString(mContext,
                        mGallery.author.photo_count));
                loadedBy.setText(mGallery.author.channel_name);
            }

            if (mGallery.cover != null) {
                // The cover request is sized from the thumb's current width and height, which read
                // as 0 if the thumb has not been laid out yet.
                Picasso.with(mContext).load(mGallery.cover.src(thumb.getWidth(), thumb.getHeight())).into(thumb);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mGallery when tapped, so the fragment opens the gallery stored at that
                    // moment.
                    GalleryFragment galleryFragment = GalleryFragment.newInstance(mGallery);
                    com.lormelor.fanpage.util.UIUtils
                            .loadFragment(((MainActivity) mContext).getSupportFragmentManager(), galleryFragment);
                }
            });

            view.findViewById(R.id.canvas_loader).setVisibility(View.GONE);
            view.findViewById(R.id.play).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showError(View view) {
        View canvasError = view.findViewById(R.id.canvas_error);
        // Casts the background to AnimationDrawable, so the canvas_error background must be an
        // animation drawable for this start call.
        canvasError.setVisibility(View.VISIBLE);
        ((AnimationDrawable) canvasError.getBackground()).start();

    }
}
