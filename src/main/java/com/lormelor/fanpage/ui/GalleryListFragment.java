/*
 * Shows one gallery as a list: a header with the gallery's title, description, date, view count,
 * share buttons and author, then rows of related galleries with one banner after the fourth. The
 * gallery comes in as a parcelable argument from newInstance, is read back in onActivityCreated
 * and is written again when state is saved. onActivityCreated adds the header and the adapter,
 * fetching the author first when none is held. onResume starts the related-gallery request only
 * while it is still the first request, and onSuccess fills the adapter. renderAuthor needs the
 * header inflated and both gallery and author set, and it starts a second request that wires the
 * follow button.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Gallery;
import com.lormelor.youmedia.api.model.Related;
import com.lormelor.youmedia.api.model.User;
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

public class GalleryListFragment extends YouMediaListFragment<ArrayList<Related>> implements GalleryPagerElement {

	/**
	 * Header inflated once in onActivityCreated; every view that renderAuthor fills is looked up
	 * inside it.
	 */
	View mArticleHeader;

	/**
	 * Null until the user request succeeds; when already set, onActivityCreated renders the header
	 * at once and sends no request.
	 */
	User mAuthor;

	View mAuthorContainer;

	private ViewGroup mCanvasAdv;

	/**
	 * Context that Picasso uses to load the author picture.
	 */
	private Context mContext;

	FanpageApiController mFanpageApi;

	Gallery mGallery;

	GalleryListAdapter mGalleryListAdapter;

	ListView mListView;

	private YouMediaApiController mYouMediaApi;

	/**
	 * Stores the gallery under the same key that onActivityCreated reads back and
	 * onSaveInstanceState writes, so the three must stay in step.
	 */
	public static GalleryListFragment newInstance(Gallery gallery) {
		GalleryListFragment detailsFragment = new GalleryListFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("com.lormelor.fanpage.EXTRA_GALLERY", gallery);
		detailsFragment.setArguments(arguments);
		return detailsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mYouMediaApi = YouMediaApiController.getInstance(getActivity(), CommonUtilities.buildYMConfiguration());

		setMaxSfrens(0);
		mContext = getContext();

		// If the list view cannot be obtained, the method returns at once, and no header, adapter
		// or click listener is set up.
		try {
			mListView = getListView();
		} catch (Exception e) {
			return;
		}
		mGallery = mRequestBundle.getParcelable("com.lormelor.fanpage.EXTRA_GALLERY");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		getView().findViewById(R.id.canvas_content).setBackgroundResource(android.R.color.white);

		mFanpageApi = FanpageApiController.getInstance();

		// Inflated against the list for its layout params but not attached to it; addHeaderView
		// attaches it as a non-selectable header before the adapter is set.
		mArticleHeader = inflater.inflate(R.layout.fragment_gallerydetails, mListView, false);
		mListView.addHeaderView(mArticleHeader, null, false);
		
		// The author is needed before rendering because renderAuthor reads mAuthor's fields
		// directly.
		if (mAuthor!=null){
			renderAuthor();
		}else{

			// Failures are ignored, so on a failed request the author section and the rest of the
			// header stay unfilled.
			YouMediaApiRequestListener listener = new YouMediaApiRequestListener<User>() {

				@Override
				public void onInvalidTokenException() {
				}

				@Override
				public void onFailure(YouMediaApiException exceptionRef) {
				}

				@Override
				public void onComplete() {

				}

				@Override
				public void onSuccess(User responseRef) {
					try {						
						mAuthor = responseRef;
						renderAuthor();
					}catch (Exception e){e.printStackTrace();}

				}
			};		

			mYouMediaApi.getUsers(listener, mGallery.author.id, false);
		}

		
		// A retained adapter already holds rows, so the list is shown without animation unless the
		// first request is still pending.
		if (mGalleryListAdapter == null) {
			mGalleryListAdapter = new GalleryListAdapter(getActivity(), inflater);
		} else {
			if (!isFirstRequest.get()) {
				setListShownNoAnimation(true);
			}
		}

		setListAdapter(mGalleryListAdapter);
		// ListView positions count the header, so the header count is subtracted; with one header,
		// a tap at position 1 maps to adapter item 0.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fix row position due to header
                mGalleryListAdapter.getItem(position - mListView.getHeaderViewsCount()).onTapped();
            }
        });
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Later resumes do not refetch, because isFirstRequest only turns false after a non-empty
		// result.
		if (isFirstRequest.get())
			getData();
	}

	@Override
	public void onEvent(ArrayList<Related> result) {
		// A result delivered as an event goes through the same path as a direct success, followed
		// by completion.
		onSuccess(result);
		onComplete();

	}
	
	@Override
	public void apiRequest(Boolean usecache) {
		mApi.getRelatedGallery(null, mGallery.id, 16,usecache);
	}

	/**
	 * Appends one RelatedRow per result and a single BannerRow after the fourth; six results give
	 * R R R R B R R, and three give no banner. An empty or null result shows the no-content screen
	 * and leaves isFirstRequest true. Any exception while building rows is reported through
	 * onFailure.
	 */
	@Override
	public void onSuccess(ArrayList<Related> result) {
		try {
			super.onSuccess(result);

			int yActualRow = 0;
			if(result != null) {

				for (Related related : result) {
					mGalleryListAdapter.add(new RelatedRow(related, getActivity()));
					yActualRow++;

					// A banner row follows the fourth related item
					if (yActualRow == 4) {
						// The ad request is targeted with the gallery's category label and the
						// author's username.
						PublisherAdRequest req = CommonUtilities.createAdRequestFromYoumediaGallery(mGallery.category.label, mGallery.author.username);
						mGalleryListAdapter.add(new BannerRow(admobManager, R.layout.listitem_banner2,req,true));
					}
				}
			}

			if (yActualRow > 0) {
				setListShown(true);
				isFirstRequest.compareAndSet(true, false);
			} else {
				setNoContentsScreen("Nessun correlato!", "Nessun correlato");
				setListShown(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(new YouMediaApiException());
		}
	}
	
	/* ======================= Auxiliary Methods ======================= */

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("com.lormelor.fanpage.EXTRA_GALLERY", mGallery);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void updateBanner() {

		// Does nothing while the fragment is not attached to its activity.
		if (isAdded())
			retryData();
	}

	@Override
	public void scrollOnTheTop() {
		smoothScrollToTop();
	}

	/**
	 * Fills the header from mGallery and mAuthor, then asks the fanpage API for the author's topic
	 * to set up the follow button. Both fields must be non-null, and mArticleHeader must be
	 * inflated.
	 */
	void renderAuthor() {		

		TextView title = (TextView) mArticleHeader.findViewById(R.id.title);
		TextView subtitle = (TextView) mArticleHeader.findViewById(R.id.subtitle);
		TextView date = (TextView) mArticleHeader.findViewById(R.id.date);
		TextView time = (TextView) mArticleHeader.findViewById(R.id.time);
		TextView views = (TextView) mArticleHeader.findViewById(R.id.views);

		mAuthorContainer = mArticleHeader.findViewById(R.id.author_container);
		TextView authorNameLabel = (TextView) mAuthorContainer.findViewById(R.id.author_name);

		mCanvasAdv = (ViewGroup) mArticleHeader.findViewById(R.id.canvas_adv);

		// Views inside the ad container cannot take focus.
		mCanvasAdv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		updateBanner();


		// Set Font
		FontsUtils.setFont(getActivity(), "Helvetica.ttf", date);
		FontsUtils.setFont(getActivity(), "Helvetica.ttf", time);
		FontsUtils.setFont(getActivity(), "Helvetica.ttf", views);
		FontsUtils.setFont(getActivity(),"HelveticaNeue-Bd.ttf", title);
		FontsUtils.setFont(getActivity(),"Merriweather-LightItalic.ttf", subtitle);
		FontsUtils.setFont(getActivity(),"Helvetica.ttf", mAuthorContainer);
		FontsUtils.setFont(getActivity(),"HelveticaNeue-Bd.ttf", authorNameLabel);

		// Set data
		title.setText(mGallery.title);
		subtitle.setText(mGallery.description);
		Date datetime = new Date(mGallery.creation_date);
		date.setText(UIUtils.dateToLocalizedDay(datetime));
		time.setText(UIUtils.dateToTime(datetime));

		// Italian grouping uses dots, so 1234567 views shows as "1.234.567".
		NumberFormat nf = NumberFormat.getInstance(Locale.ITALY);
		views.setText(nf.format(mGallery.viewCount));		

		FacebookSharesButton facebookSharesButton = (FacebookSharesButton) mArticleHeader.findViewById(R.id.button_share_facebook);
		facebookSharesButton.setSharesUrl(mGallery.url);
		// The Facebook share count is hidden when it is zero.
		facebookSharesButton.setHideIfZero(true);
		facebookSharesButton.fetchShares();

		ImageButton shareButton = (ImageButton) mArticleHeader.findViewById(R.id.button_share);
		shareButton.setOnClickListener(new ShareClickListener(mGallery.url, mGallery.title, "Condividi gallery"));
		ImageButton shareWhatsAppButton = (ImageButton) mArticleHeader.findViewById(R.id.button_share_wa);
        shareWhatsAppButton.setOnClickListener(new WaShareClickListener(mGallery.url, mGallery.title));

		TwitterSharesButton twitterSharesButton = (TwitterSharesButton) mArticleHeader.findViewById(R.id.button_share_twitter);
		twitterSharesButton.setSharesUrl(mGallery.url);
		twitterSharesButton.setSharesPrefix(mGallery.title);
		twitterSharesButton.setSharesSuffix("via @youmedia");
		twitterSharesButton.fetchShares();

		FontsUtils.setFont(getActivity(), "Lato-Regular.ttf", facebookSharesButton.findViewById(R.id.fb_like_cloud_text));

		TextView authorName = (TextView) mAuthorContainer.findViewById(R.id.author_name);
		TextView authorViews = (TextView) mAuthorContainer.findViewById(R.id.author_views);

		ImageView authorThumb = (ImageView) mAuthorContainer.findViewById(R.id.author_thumb);
		// Populate author container.
		authorName.setText(mAuthor.channel_name);
		authorViews.setText(mAuthor.count_videoviews.toString());
		Picasso.with(mContext).load(mAuthor.picture).into(authorThumb);

		mAuthorContainer.setVisibility(View.VISIBLE);
		
		try {
			
			// Every outcome but success is ignored, so the follow button is initialised only when
			// the author topic parses.
			FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {

				@Override
				public void onSuccess(FanpageApiController.ApiResponse response) {

					try {
						final Topic author  =  mFanpageApi.parseAuthorResponse(response).topic;
		
						// The follow button gets metadata with the topic's id and origin "author"
						// attached to the topic.
						Metadata meta = new Metadata();						
						meta.id = author.id;						
						meta.origin = "author";						
						author.meta_data = meta;												
						
						FollowButton followButton = (FollowButton) mAuthorContainer.findViewById(R.id.button_follow);
						followButton.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {

							@Override
							public void onFollowChanged(boolean result,	boolean authorization) {
								// Each follow change is posted on the default EventBus with the
								// author topic's label.
								EventBus.getDefault().post(new FollowActionEvent(result, authorization,"author",author.label));
								
							}

							@Override
							public void onAuthRequired() {
								// When the follow action needs authorization, LoginActivity is
								// started with a flag to begin Facebook login, and the current
								// activity is finished.
								Intent i = new Intent();
								i.putExtra("start_facebook_auth", true);
								i.setClass(getActivity(), LoginActivity.class);
								getActivity().startActivity(i);
								getActivity().finish();
							}

						});

						followButton.init(mFanpageApi, author.meta_data, author.followed);

					} catch (Exception e ) { e.printStackTrace(); }
				}

				@Override
				public void onInsufficientPrivileges(int reason) { /* Ignore */ }

				@Override
				public void onFailure(Exception e) { /* ignore */ }

				@Override
				public void onComplete() { /* Ignore */ }
			};

			mFanpageApi.getAuthor(callback, null, CommonUtilities.getYMUserUrl(mGallery.author.id), false,false);
		} catch (Exception e) { e.printStackTrace();}
		
		
		
	}
	
	@Override
	public void disableScroll(Boolean disable, final ScrollView scrollView) {

		Log.d("Debug", "ListFragment disableScroll " + disable + " " + mList);

		// Nothing happens while mList is null.
		if (mList != null) {
			if (disable) {
				mList.setOnTouchListener(null);
			} else {
				mList.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent motionEvent) {

						Log.d("Debug", "onTouch ");
						if (scrollView != null) {
							scrollView.requestDisallowInterceptTouchEvent(true);
							if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
								scrollView.requestDisallowInterceptTouchEvent(false);
							}
						}
						return false;
					}
				});
			}
		}
	}

	/**
	 * Rows are AbstractRow items, and each row builds its own view.
	 */
	class GalleryListAdapter extends ImprovedArrayAdapter<AbstractRow> {

		public GalleryListAdapter(Context context, LayoutInflater inflater) {
			super(context, inflater);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(getLayoutInflater(), convertView, parent, false);
		}

	}

}
