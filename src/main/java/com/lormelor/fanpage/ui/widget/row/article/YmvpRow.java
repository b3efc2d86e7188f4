/*
 * Hosts an inline YouMedia player for one video URL inside a list row and works with the list's
 * view recycling. getView registers the row on the default EventBus and then takes one of three
 * paths: it reuses a convertView whose Tag id equals this URL, adopts a recycled view tagged with
 * another URL, or inflates a new layout and builds a ViewHolder of weak references. Video metadata
 * is fetched once through the API controller, and loadVideo hands the video, ad call, destroyed
 * flag, saved position and quality to the player view. A YmvpRowRecycled event for this URL stores
 * the player position, which later setupVideo calls receive. cleanView and destroy unregister the
 * row from the bus.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.event.YmvpRowRecycled;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Video;
import com.lormelor.youmedia.player.DisplayProperties;
import com.lormelor.youmedia.player.MediaPlayer;
import com.lormelor.youmedia.player.YouMediaPlayerView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class YmvpRow extends ArticleAbstractRow {

    Context mContext;
    String mUrl;
    String mAdCall;
    String mFanpage;
    String mArticleUrl;
    boolean mRecipe;
    Video mVideo;
    /**
     * -1 until a recycle event stores the position returned by viewInFocus(false). It is passed as
     * an int to setupVideo.
     */
    long mSavedPosition = -1;
    /**
     * Set once a fresh inflate tears down this row's earlier player. After that, non-recipe rows
     * show the thumbnail instead of setting up the player.
     */
    private boolean destroyed = false;

    int mLayout;

    ViewHolder holder;
    /**
     * Set by the click listener. Like destroyed, it keeps non-recipe rows from setting the player
     * up again.
     */
    boolean clicked = false;
    DisplayProperties displayProperties;
    boolean active = true;
    boolean inFocus = false;
    MediaPlayer.VideoQuality mVideoQuality = MediaPlayer.VideoQuality.NORMAL;

    private YouMediaApiController api;


    public YmvpRow(Context context, String fanpage, String article_url, String url, boolean isRecipe, int layoutResource) {
        mFanpage = fanpage;
        mContext = context;
        mUrl = url;
        mArticleUrl = article_url;
        mRecipe = isRecipe;
        // Recipe rows play at HIGH quality and all other rows at NORMAL.
        mVideoQuality = mRecipe ? MediaPlayer.VideoQuality.HIGH : MediaPlayer.VideoQuality.NORMAL;
        mLayout = layoutResource;
        // The context must be an Activity, or this cast throws. Display properties are computed
        // once here from the default display.
        Activity act = (Activity) mContext;
        displayProperties = new DisplayProperties();
        displayProperties.update(1, act.getWindowManager().getDefaultDisplay());
    }

    public YmvpRow(Context context, String fanpage, String article_url, String url, boolean isRecipe) {
        this(context, fanpage, article_url, url, isRecipe, R.layout.listitem_article_ymvp);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView,
                        ViewGroup parent, boolean forceRedraw) {

        // getView runs repeatedly, and greenrobot EventBus throws if an object registers twice,
        // hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        inFocus = true;

        Log.d("YmvpRow", "YmvpRow getView");

        // A convertView carrying a Tag was built by some YmvpRow, so its holder can be reused
        // instead of inflating.
        if (convertView != null && convertView.getTag(R.id.ympr) instanceof Tag) {

            if (((Tag) convertView.getTag(R.id.ympr)).getId().equals(mUrl)) {
                Log.d("YmvpRow", "View Already Created " + convertView);
                holder = ((Tag) convertView.getTag(R.id.ympr)).viewHolder;
                // Same URL, same view: non-recipe rows that were clicked or destroyed show the
                // thumbnail (only once mVideo exists), recipe rows are told they are in focus
                // again, and otherwise the player resumes through playPauseVideo(true).
                if (clicked || destroyed) {
                    if (!mRecipe) {
                        if (mVideo != null)
                            holder.playerView.get().showVideoThumb(mVideo.thumb);
                    } else
                        holder.playerView.get().viewInFocus(true);
                } else {
                    holder.playerView.get().playPauseVideo(true);
                }

                return convertView;
            }

            Log.d("YmvpRow", "Recycling " + convertView);

            ((Tag) convertView.getTag(R.id.ympr)).id = mUrl;
            holder = ((Tag) convertView.getTag(R.id.ympr)).viewHolder;

        } else {

            // There is no convertView, but this row had a holder before, so its old player is
            // destroyed and destroyed is set, which changes later binding and setupVideo.
            if (holder != null) {
                Log.d("YmvpRow", "Destroyed previous view");
                destroyed = true;
                if (holder.playerView.get() != null)
                    holder.playerView.get().destroyViewAndPresenter();
            }
            convertView = inflater.inflate(mLayout, null);

            holder = new ViewHolder();
            Log.d("YmvpRow", "Creating " + convertView);

            // Weak references keep the holder from pinning views in memory, so get() returns null
            // once a view has been collected.
            holder.container = new WeakReference(convertView);
            holder.playerView = new WeakReference(convertView.findViewById(R.id.playerView));
            holder.thumbContainer = new WeakReference(convertView.findViewById(R.id.thumbContainer));
            holder.articleContainer = new WeakReference(convertView.findViewById(R.id.article_container));
            holder.views = new WeakReference(convertView.findViewById(R.id.views));
            holder.loadedBy = new WeakReference(convertView.findViewById(R.id.loaded_by));
            holder.viewsIcon = new WeakReference(convertView.findViewById(R.id.views_icon));
            holder.videoTitle = new WeakReference(convertView.findViewById(R.id.video_title));

            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", holder.videoTitle.get());
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", holder.views.get());
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", holder.loadedBy.get());

            // Only non-recipe rows open a player on click. Recipe rows rely on the inline player.
            if (!mRecipe) {
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clicked = true;
                        ((MainActivity) mContext).getAdvertisingManager().notifyImpression(AdvertisingManager.AdvertisingConsumer.YOUMEDIA_PLAYER);
                        if (!YouMediaApiController.startNativePlayer(mContext, Uri.parse(mUrl))) {
                            VideoFragment video = VideoFragment.newInstance(mVideo);
                            UIUtils.loadFragment(((MainActivity) mContext).getSupportFragmentManager(),
                                    video);
                        }
                    }
                };
                convertView.setOnClickListener(clickListener);
                holder.thumbContainer.get().setOnClickListener(clickListener);
            }

            // The tag stores the URL and the holder, so a later getView can recognise the view and
            // reuse it.
            Tag t = new Tag(mUrl);
            convertView.setTag(R.id.ympr, t);
            t.viewHolder = holder;
        }

        if (mVideo != null) {
            holder.videoTitle.get().setText(mVideo.title);
            holder.viewsIcon.get().setVisibility(View.VISIBLE);
            holder.views.get().setText(it.gcacace.android.socialbuttons.UIUtils.numberToShortenedString(mContext, mVideo.views));
            // Parsed as (!clicked && !destroyed) || mRecipe. A recipe row always sets up the
            // player. A non-recipe row does so only if it was never clicked or destroyed: after a
            // click it shows only the thumbnail.
            if (!clicked && !destroyed || mRecipe)
                loadVideo(holder);
            else {
                holder.playerView.get().showVideoThumb(mVideo.thumb);

            }
            return convertView;
        }

        api = YouMediaApiController.getInstance(mContext,
                CommonUtilities.buildYMConfiguration());
        // Exceptions from parsing the id or issuing the request are swallowed, and the view is
        // returned unbound.
        try {
            String videoId = YouMediaApiController.getVideoIdFromUri(Uri.parse(mUrl));
            final View finalConvertView = convertView;
            // The callback uses the holder field as it stands when the response arrives, so a
            // later getView may have replaced it. Unlike the cached path, it calls loadVideo
            // whatever clicked and destroyed hold.
            YouMediaApiRequestListener<Video> listener = new YouMediaApiRequestListener<Video>() {

                @Override
                public void onSuccess(Video result) {
                    mVideo = result;
                    mAdCall = mRecipe ? CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]", mVideo.category.label, mVideo.author, "youmedia", mVideo.id) :
                            CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]", mVideo.category.label, mVideo.author, "embed_fp", mArticleUrl, mFanpage);
                    holder.viewsIcon.get().setVisibility(View.VISIBLE);
                    holder.views.get().setText(it.gcacace.android.socialbuttons.UIUtils.numberToShortenedString(mContext, mVideo.views));

                    holder.videoTitle.get().setText(mVideo.title);
                    loadVideo(holder);
                }

                @Override
                public void onFailure(YouMediaApiException error) {
                    // The error is shown on the view captured when the request was made.
                    showError(finalConvertView);
                }

                @Override
                public void onInvalidTokenException() {
                }

                @Override
                public void onComplete() {
                }
            };
            api.getVideo(listener, videoId, false);
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Returns false when there is no holder or its container has been collected.
     */
    public boolean isHoldingThisView(View v) {
        if (holder != null)
            return v.equals(holder.container.get());
        return false;
    }

    void loadVideo(ViewHolder holder) {

        // Recipe rows build the ad call with the "youmedia" label and the video id. All other rows
        // use "embed_fp" with the article URL and fanpage. Both use the video's category label and
        // author.
        mAdCall = mRecipe ? CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]", mVideo.category.label, mVideo.author, "youmedia", mVideo.id)
                : CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]", mVideo.category.label, mVideo.author, "embed_fp", mArticleUrl, mFanpage);
        // Needs mVideo to be set. The long position is narrowed to int, so the default -1 reaches
        // the player unchanged.
        holder.playerView.get().setupVideo(mVideo, mAdCall, destroyed, (int) mSavedPosition, mVideoQuality);
    }

    void showError(View view) {
        View errorView = view.findViewById(R.id.canvas_error);
        // A layout without canvas_error makes this a no-op. Its background must be an
        // AnimationDrawable.
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) errorView
                    .getBackground();
            animationDrawable.start();
        }
    }

    @Override
    public void cleanView() {
        Log.d("YmvpRow", "cleanView");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void destroy() {
        Log.d("YmvpRow", "destroy");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onTapped() {
    }

    /**
     * id is the URL of the row that last bound the view. It is compared with equals in getView.
     */
    private class Tag {

        String id;
        public ViewHolder viewHolder;

        public Tag(String id) {
            super();
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private class ViewHolder {

        public WeakReference<YouMediaPlayerView> playerView;
        public WeakReference<View> container;
        public WeakReference<View> thumbContainer;
        public WeakReference<View> articleContainer;
        public WeakReference<TextView> views;
        public WeakReference<TextView> loadedBy;
        public WeakReference<ImageView> viewsIcon;
        public WeakReference<TextView> videoTitle;
    }

    /**
     * Called by greenrobot EventBus for posted YmvpRowRecycled events. The URL match here ignores
     * case, unlike the Tag check. Needs holder and its player view to be non-null.
     */
    public void onEvent(YmvpRowRecycled event) {
        if (event.url.equalsIgnoreCase(mUrl)) {
            inFocus = false;
            mSavedPosition = holder.playerView.get().viewInFocus(false);
        }
    }

    /**
     * Forwards the flag to the player's presenter when there is one. Only activation re-registers
     * on the bus; deactivation leaves registration as it is.
     */
    public void setActive(boolean isActive) {
        if (holder != null && holder.playerView.get() != null) {
            if (holder.playerView.get().getPresenter() != null)
                holder.playerView.get().getPresenter().setActive(isActive);
        }
        active = isActive;
        if (active && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public String getmUrl() {
        return mUrl;
    }
}
