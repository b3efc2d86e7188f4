/*
 * Shows one gallery's detail page: title, description, date, view count, share buttons, an ad
 * banner, and the gallery author's profile with a follow button. newInstance stores the gallery as
 * a parcelable argument, and onCreate and onActivityCreated read it back. onViewCreated binds the
 * views and loads the banner. onActivityCreated gets the author from the YouMedia API, and
 * renderAuthor then asks the fanpage API for the author's topic to set up the follow button. The
 * banner's container, mCanvasAdv, is emptied and cleared in onPause and restored in onResume, and
 * the containing pager drives scrolling through scrollOnTheTop and disableScroll.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.event.FollowActionEvent;
import com.lormelor.fanpage.ui.listener.ShareClickListener;
import com.lormelor.fanpage.ui.listener.WaShareClickListener;
import com.lormelor.fanpage.ui.widget.FollowButton;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Gallery;
import com.lormelor.youmedia.api.model.User;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import it.gcacace.android.socialbuttons.FacebookSharesButton;
import it.gcacace.android.socialbuttons.TwitterSharesButton;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class GalleryDetailsFragment extends Fragment implements GalleryPagerElement {

    /**
     * Parent of the author views; renderAuthor fills it and sets it VISIBLE once an author is
     * known.
     */
    View mAuthorContainer;
    /**
     * Set by the users request's onSuccess; when it is already non-null in onActivityCreated, no
     * request is made and the held author is rendered directly.
     */
    User mAuthor;

    private Gallery mGallery;

    private Context mContext;

    /**
     * Assigned in onActivityCreated, so it is only usable after that callback.
     */
    private YouMediaApiController mYouMediaApi;
    /**
     * Shared instance used both for the author topic lookup and as the controller handed to the
     * follow button.
     */
    FanpageApiController apiController = FanpageApiController.getInstance();


    private View mContainer;
    /**
     * Null between onPause and onResume; updateBanner attaches an ad only while it is non-null.
     */
    private ViewGroup mCanvasAdv;
    private ScrollView mCanvasScrollable;

    /**
     * Created lazily by whichever of updateBanner or onActivityCreated runs first; onPause and
     * onDestroy call it without a null check.
     */
    AdmobManager admobManager;

    /**
     * The argument key written here must match the key read in onCreate and onActivityCreated, or
     * mGallery comes back null.
     */
    protected static GalleryDetailsFragment newInstance(Gallery gallery) {
        GalleryDetailsFragment details = new GalleryDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.lormelor.fanpage.EXTRA_GALLERY", gallery);
        details.setArguments(args);
        return details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, so the arguments bundle exists and
        // holds the gallery.
        mGallery = getArguments().getParcelable("com.lormelor.fanpage.EXTRA_GALLERY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallerydetails, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainer = view;
        mCanvasScrollable = (ScrollView) view.findViewById(R.id.info_container_scrollable);

        TextView title = (TextView)view.findViewById(R.id.title);
        TextView subTitle = (TextView)view.findViewById(R.id.subtitle);
        TextView date = (TextView)view.findViewById(R.id.date);
        TextView time = (TextView)view.findViewById(R.id.time);
        TextView views = (TextView)view.findViewById(R.id.views);
        mAuthorContainer = view.findViewById(R.id.author_container);
        TextView authorName = (TextView)mAuthorContainer.findViewById(R.id.author_name);

        mCanvasAdv = (ViewGroup)view.findViewById(R.id.canvas_adv);

        // Keeps the ad's views from taking focus.
        mCanvasAdv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Runs before onActivityCreated, so updateBanner has to create admobManager itself;
        // mGallery is already set by onCreate.
        updateBanner();

        FontsUtils.setFont(getActivity(), "Helvetica.ttf", date);
        FontsUtils.setFont(getActivity(), "Helvetica.ttf", time);
        FontsUtils.setFont(getActivity(), "Helvetica.ttf", views);

        FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", title);
        FontsUtils.setFont(getActivity(), "Merriweather-LightItalic.ttf", subTitle);

        FontsUtils.setFont(getActivity(), "Helvetica.ttf", mAuthorContainer);
        FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", authorName);


        title.setText(mGallery.title);

        subTitle.setText(mGallery.description);
        // Date(long) reads creation_date as milliseconds since the epoch.
        Date md = new Date(mGallery.creation_date);
        date.setText(UIUtils.dateToLocalizedDay(md));
        time.setText(UIUtils.dateToTime(md));
        // The Italian locale groups thousands with a period, so a viewCount of 12345 is shown as
        // "12.345".
        views.setText(NumberFormat.getInstance(Locale.ITALY).format(mGallery.viewCount));

        FacebookSharesButton sharesBtn = (FacebookSharesButton) view.findViewById(R.id.button_share_facebook);
        sharesBtn.setSharesUrl(mGallery.url);
        // The Facebook count is hidden when the fetched share count is zero.
        sharesBtn.setHideIfZero(true);
        sharesBtn.fetchShares();

        ImageButton shareBtn = (ImageButton) view.findViewById(R.id.button_share);
        shareBtn.setOnClickListener(new ShareClickListener(mGallery.url, mGallery.title, "Condividi gallery"));

        ImageButton shareWaBtn = (ImageButton) view.findViewById(R.id.button_share_wa);
        shareWaBtn.setOnClickListener(new WaShareClickListener(mGallery.url, mGallery.title));

        TwitterSharesButton twtBtn = (TwitterSharesButton) view.findViewById(R.id.button_share_twitter);
        twtBtn.setSharesUrl(mGallery.url);
        twtBtn.setSharesPrefix(mGallery.title);
        twtBtn.setSharesSuffix("via @youmedia");
        twtBtn.fetchShares();

        // The count text inside the Facebook button is looked up through that button and given its
        // own font after the button is set up.
        View button = sharesBtn.findViewById(R.id.fb_like_cloud_text);
        FontsUtils.setFont(getActivity(), "Lato-Regular.ttf", button);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the same argument again as onCreate does.
        mGallery = getArguments().getParcelable("com.lormelor.fanpage.EXTRA_GALLERY");
        mYouMediaApi = YouMediaApiController.getInstance(getActivity(), CommonUtilities.buildYMConfiguration());
        mContext = getContext();


        if (admobManager == null) {
            admobManager = new AdmobManager(getActivity());
        }

        // Skips the network call when the author is already held, for example when the view is
        // rebuilt for the same fragment instance.
        if (mAuthor != null) {
            renderAuthor();
        } else  {
            YouMediaApiRequestListener<User> responseListener = new YouMediaApiRequestListener<User>()  {

                // The empty callbacks mean a failed or unauthorized request just leaves the author
                // container as the layout defines it.
                @Override
                public void onInvalidTokenException() {}

                @Override
                public void onSuccess(User response) {
                    // Rendering runs inside a try so an exception thrown while filling the author
                    // views is printed and not propagated out of the callback.
                    try {
                        mAuthor = response;
                        renderAuthor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(YouMediaApiException exception) {}

                @Override
                public void onComplete() {
                }
            };
            // The author id comes from the gallery; the result arrives through responseListener.
            mYouMediaApi.getUsers(responseListener, mGallery.author.id, false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only reloads when onPause has cleared the canvas; on the first resume mCanvasAdv is
        // still set from onViewCreated, so no second banner is loaded.
        if (mCanvasAdv == null && getView() != null) {
            mCanvasAdv = (ViewGroup) getView().findViewById(R.id.canvas_adv);
            updateBanner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // onPause nulls mCanvasAdv, and onResume looks the canvas up again and reloads the banner.
        // An updateBanner in between still builds an ad view but skips attaching it, and a second
        // onPause does nothing.
        if (mCanvasAdv != null) {
            if (mCanvasAdv.getChildCount() > 0) {
                // Child 0 is the wrapper view updateBanner added, which is the only child it
                // leaves in the canvas.
                admobManager.disposeAdView(mCanvasAdv.getChildAt(0));
                Log.d("AdMobManager", "AdMobManager: bannerView (Article) destroyed!");
            }
            mCanvasAdv.removeAllViews();
            mCanvasAdv = null;
        }

    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy; admobManager must exist by now, which updateBanner or
        // onActivityCreated ensures.
        admobManager.disposeQueue();
        super.onDestroy();
    }

    void renderAuthor() {

        TextView authorName = (TextView)mAuthorContainer.findViewById(R.id.author_name);
        TextView authorViews = (TextView)mAuthorContainer.findViewById(R.id.author_views);
        ImageView authorThumb = (ImageView)mAuthorContainer.findViewById(R.id.author_thumb);

        // Java string concatenation turns a null part into the text "null".
        authorName.setText(mAuthor.first_name + " " + mAuthor.last_name);
        authorViews.setText(mAuthor.count_videoviews.toString());
        // Picasso loads the picture asynchronously into the thumbnail, using the context saved in
        // onActivityCreated.
        Picasso.with(mContext).load(mAuthor.picture).into(authorThumb);
        mAuthorContainer.setVisibility(View.VISIBLE);

        try {

            // Only onSuccess acts; failure, completion and insufficient-privilege results leave
            // the follow button untouched.
            FanpageApiController.APICallback cb = new FanpageApiController.APICallback() {

                @Override
                public void onSuccess(FanpageApiController.ApiResponse response) {
                    try {
                        final Topic t = apiController.parseAuthorResponse(response).topic;

                        {
                            // The metadata carries the topic id with origin "author" and is
                            // attached to the topic before followBtn.init receives it.
                            Metadata metaData = new Metadata();
                            metaData.id = t.id;
                            metaData.origin = "author";
                            t.meta_data = metaData;
                        }

                        FollowButton followBtn = (FollowButton) mAuthorContainer.findViewById(R.id.button_follow);
                        // The listener is set before init so any follow change or auth request
                        // raised by the button has a receiver.
                        followBtn.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {

                            @Override
                            public void onFollowChanged(boolean isFollowed, boolean wasFollowed) {
                                // Posts to the default EventBus with the topic label, tagged
                                // "author" like the metadata origin.
                                EventBus.getDefault().post(new FollowActionEvent(isFollowed, wasFollowed, "author", t.label));
                            }

                            @Override
                            public void onAuthRequired() {
                                // Opens LoginActivity with the start_facebook_auth flag and
                                // finishes the host activity, so the user leaves this page.
                                Intent intent = new Intent();
                                intent.putExtra("start_facebook_auth", true);
                                intent.setClass(getActivity(), LoginActivity.class);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        // Passes the controller, the metadata built above and the current followed
                        // state from the topic.
                        followBtn.init(apiController, t.meta_data, t.followed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onInsufficientPrivileges(int oauthLevel) {

                }
            };
            // The author is addressed by a URL built from the gallery author's id; exceptions
            // thrown while starting the request are caught below.
            apiController.getAuthor(cb, null, CommonUtilities.getYMUserUrl(mGallery.author.id), false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateBanner() {
        // getActivity is used below, so the fragment must be attached; mGallery supplies the ad
        // targeting.
        if (mGallery != null && this.isAdded() == true) {
            // Called from onViewCreated, before onActivityCreated has run
            if (admobManager == null) {
                admobManager = new AdmobManager(getActivity());
            }
            // Ad targeting is built from the gallery's category label and the author's username.
            PublisherAdRequest adRequest = CommonUtilities.createAdRequestFromYoumediaGallery(mGallery.category.label, mGallery.author.username);
            View wrapperView = admobManager.getAdView(R.layout.listitem_banner2, adRequest);
            // FrameLayout params make the banner full width with height fitted to its content.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapperView.setLayoutParams(layoutParams);

            // Clearing first keeps at most one banner in the canvas, which onPause relies on when
            // it disposes child 0.
            if (mCanvasAdv != null) {
                mCanvasAdv.removeAllViews();
                mCanvasAdv.addView(wrapperView);
            }
        }
    }

    @Override
    public void scrollOnTheTop() {
        if (mCanvasScrollable != null) {
            // fullScroll with FOCUS_UP moves the scroll view to its top edge.
            mCanvasScrollable.fullScroll(ScrollView.FOCUS_UP);
        }
    }


    @Override
    public void disableScroll(Boolean disable, ScrollView scrollView) {
        if (mCanvasScrollable != null) {
            // When disable is true, the touch listener is removed and the parent may intercept
            // scroll gestures again. When it is false, this inner ScrollView claims every touch
            // from its parent. scrollView is not used.
            if(disable) {
                mCanvasScrollable.setOnTouchListener(null);
            } else {
                // The listener returns false, so the ScrollView still handles the touch itself
                // after the parent is told not to intercept.
                mCanvasScrollable.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(v != null && v.getParent() != null  ) {
                            // requestDisallowInterceptTouchEvent(true) is passed up through every
                            // ancestor for the current gesture.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });
            }

        }
    }
}
