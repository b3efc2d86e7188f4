/*
 * Shows one photo gallery as a swipeable pager of zoomable images, with a page counter,
 * prev/next/zoom buttons, a banner ad that is rebuilt on each page change, and a related-content
 * list fragment inside a scroll view. The gallery comes from the arguments or saved state, or is
 * fetched by URI through YouMediaApiController. onResume drives setup, and initializeGallery wires
 * the pager, listeners and animations once data is present. Scrolling the outer view dims the
 * pager and locks or unlocks scrolling in the child fragments. Taps on the overlay toggle
 * auto-hiding controls, and the pause, stop and destroy callbacks tear down the ad view.
 */
package com.lormelor.fanpage.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.helper.DepthPagerTransformer;
import com.lormelor.fanpage.ui.event.GalleryFragmentEvent;
import com.lormelor.fanpage.ui.event.LandscapeCapableContentEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.ObservableScrollView;
import com.lormelor.fanpage.ui.widget.ScrollViewListener;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.YouMediaApiRequestListener;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Gallery;
import com.lormelor.youmedia.api.model.Photo;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements ScrollViewListener so the outer ObservableScrollView reports its offset to
 * onScrollChanged.
 */
public class GalleryFragment extends Fragment implements ScrollViewListener {

	private ImageButton mZoom;
	private View mControlsOverlay;
	/**
	 * Its visibility is what areControlsVisible reads: VISIBLE means the auto-hiding controls are
	 * shown.
	 */
	View mControlsAutoHide;
	private TextView mViews;
	private View mContentContainer;
	private View mProgressContainer;
	private View mProgressBar;
	private TextView mLoaderTextTitle;
	private TextView mLoaderTextDescription;
	private ImageButton mRefreshButton;

	private View mControlsBottom;

	private FrameLayout galleryRelatedContainer;

	private YouMediaApiController mApi;

	ViewPager mGalleryView;

	Gallery mGallery;

	/**
	 * Starts at -1 so the first setPrimaryItem call, at position 0, still counts as a page change
	 * and fills the counter and ad.
	 */
	int mCurrentPosition = -1;

	ImageButton mNextImage;
	ImageButton mPrevImage;
	TextView mPageCounter;

	private int mDisplayWidth;
	private int mDisplayHeight;

	private double mDisplayInches;

	Animation mAnimationFadeIn;
	Animation mAnimationFadeOut;
	Intent imageGalleryIntent;

	AdmobManager admobManager;
	public FrameLayout leaderboardAdContainer;

	/**
	 * Posted on mControlsAutoHide by scheduleControlsFadeOut and removed by abortControlsFadeOut,
	 * so at most one pending fade-out exists at a time.
	 */
	private Runnable mFadeOutRunnable;

	ObservableScrollView mScrollableContent;

	/**
	 * True while the outer scroll view is within 100 px of the top; the child fragments keep their
	 * own scrolling disabled in that state.
	 */
	Boolean scrollLocked = true;

	private GalleryDetailsFragment detailsFragment;
	private GalleryCommentsFragment commentsFragment;
	private GalleryListFragment listFragment;

	/**
	 * Tap detection on the overlay: set on ACTION_DOWN, cleared once the finger moves more than 20
	 * px horizontally from mPagerDownX.
	 */
	boolean mPagerDown;
	float mPagerDownX;

	/**
	 * Stores the URI under "_uri". onResume finds no gallery and fetches it through the API.
	 */
	public static GalleryFragment newInstance(Uri galleryUri) {
		GalleryFragment f = new GalleryFragment();
		Bundle args = new Bundle();
		args.putParcelable("_uri", galleryUri);
		f.setArguments(args);

		return f;
	}

	/**
	 * Stores a ready Gallery under the EXTRA_GALLERY key, which onActivityCreated reads, so no
	 * network request is needed.
	 */
	public static GalleryFragment newInstance(Gallery gallery) {
		GalleryFragment f = new GalleryFragment();
		Bundle args = new Bundle();
		args.putParcelable("com.lormelor.fanpage.EXTRA_GALLERY", gallery);
		f.setArguments(args);

		return f;
	}
	


  /**
   * Outer-scroll range in pixels over which the pager alpha goes from maxA toward minA.
   */
  private float minY = 100;
  private float maxY = 300;
  private float maxA = 1.0f;
  private float minA = 0.2f;
  @Override
  public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX,
          int oldY) {
    // Up to y=100 the pager is fully opaque. Past that, the line starts at 1 and drops by
    // (1.0-0.2)/(300-100) = 0.004 per pixel, so y=150 gives 1-0.6 = 0.4. From 300 on, the alpha is
    // fixed at minA.
    float alpha = maxA;
    try {
      if (y <= minY) {
        alpha = maxA;
          if (mGalleryView != null) {
				mGalleryView.setAlpha(alpha);
			}
      } else if (y < maxY) {
        // Our target alpha value will be 0.2. The range of values over which
        // we will change alpha is (minY-maxY). Determine what percentage
        // y represents as value between the two.
        alpha = (-((maxA-minA) / (maxY-minY)) * y) + 1;
          if (mGalleryView != null) {
				mGalleryView.setAlpha(alpha);
			}
      } else {
        // We have scrolled passed maxY
    	  if (mGalleryView != null) {
				mGalleryView.setAlpha(minA);
			}
      }
    } catch (Error e){
    		

    }

	// The state changes only when the 100 px threshold is crossed, so scroll events on the same
	// side of it make no calls into the children.
	if (scrollLocked && y > 100) {
		scrollLocked = false;
		Log.d("Debug", "Disable Scroll false");
		if (detailsFragment != null)
			detailsFragment.disableScroll(false, mScrollableContent);

		if (listFragment != null)
			listFragment.disableScroll(false, mScrollableContent);

		if (commentsFragment != null)
			commentsFragment.disableScroll(false, mScrollableContent);
	} else if (!scrollLocked && y <= 100) {
		// On return to the top, each child fragment is locked again and reset to its own top, so
		// the next upward scroll starts from a consistent state.
		scrollLocked = true;
		Log.d("Debug", "Disable Scroll true");
		if (detailsFragment != null) {
			detailsFragment.disableScroll(true, mScrollableContent);
			detailsFragment.scrollOnTheTop();
		}

		if (listFragment != null) {
			listFragment.disableScroll(true, mScrollableContent);	
			listFragment.scrollOnTheTop();
		}

		if (commentsFragment != null) {
			commentsFragment.disableScroll(true, mScrollableContent);
			commentsFragment.scrollOnTheTop();
		}
	}
  }
  
  /**
   * Loading state: spinner shown, refresh hidden. Exceptions are swallowed, so calling this before
   * onCreateView has bound the views does nothing.
   */
  public void setLoadingScreen() {
	  try {
		  	mLoaderTextTitle.setText("Attendi un attimo");
			mLoaderTextDescription.setText("Sto caricando i contenuti...");
			mProgressBar.setVisibility(View.VISIBLE);
			mRefreshButton.setVisibility(View.GONE);
  	} catch (Exception e1) {
  	}
	}
	
  /**
   * The refresh button calls onResume directly, which reruns the whole load path:
   * initializeGallery if a gallery is held, otherwise a fresh fetch.
   */
  public void setNoContentsScreen(String title, String description) {
	  try {
			mLoaderTextTitle.setText(title);
			mLoaderTextDescription.setText(description);
			mProgressBar.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.VISIBLE);
			mRefreshButton.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					onResume();
				}
				
			});
	  	} catch (Exception e1) {
	  	}
	}
	
  /**
   * Same retry wiring as setNoContentsScreen, with a fixed error message.
   */
  public void setErrorScreen() {
	  try {
		  	mLoaderTextTitle.setText("Ops!");
			mLoaderTextDescription.setText("Si è verificato un errore nel caricamento.");
			mProgressBar.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.VISIBLE);
			mRefreshButton.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					onResume();
				}
				
			});
	  	} catch (Exception e1) {
	  	}
	}
	
	/**
	 * Runs on every onResume that finds a gallery and from the fetch callback. It rebuilds the
	 * adapter and listeners each time. It returns early while the activity is missing or
	 * finishing, because the child transaction and the intent need it.
	 */
	void initializeGallery() {
		if ((getActivity() == null) || (getActivity().isFinishing()))
			return;

		// commitAllowingStateLoss lets this run from an async callback after state has been saved
		// without throwing.
		listFragment = GalleryListFragment.newInstance(mGallery);
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.ymg_related, listFragment,
						"youmedia_gallery_related_fragment")
				.commitAllowingStateLoss();

		EventBus.getDefault().post(new GalleryFragmentEvent(mGallery, false));

		// On the first call imageGalleryIntent is null and the pager opens at 0. On later calls it
		// still holds the position the zoom button stored, so returning from the full-screen
		// viewer restores that page. Without a stored position getInt returns 0.
		int position = 0;
		if (imageGalleryIntent != null)
			position = imageGalleryIntent.getExtras().getInt(
					"com.lormelor.fanpage.EXTRA_IMAGE_POSITION");

		if (getView() != null) {
			mGalleryView = (ViewPager) getView().findViewById(
					R.id.ymg_container);
			// Requires getView, since the pager lives in this fragment's layout. Later listeners
			// guard against mGalleryView being null for the same reason.
			ImagePagerAdapter adapter = new ImagePagerAdapter(mGallery.photos,
					getLayoutInflater(getArguments()));
			mGalleryView.setAdapter(adapter);
			mGalleryView.setCurrentItem(position);
		}

		// Assumes viewCount is non-null; a null count throws here.
		mViews.setText(mGallery.viewCount.toString());

		// ViewPager ignores out-of-range targets by clamping, so pressing next on the last page
		// stays there.
		mNextImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGalleryView != null)
					mGalleryView.setCurrentItem(mGalleryView.getCurrentItem() + 1);
			}
		});

		mPrevImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGalleryView != null)
					mGalleryView.setCurrentItem(mGalleryView.getCurrentItem() - 1);
			}
		});

		// The URL choice matches ImagePagerAdapter: the second image variant if there are at least
		// two, else the first. Each photo must have at least one image or get(0) throws.
		ArrayList<String> imagesList = new ArrayList<String>();
		for (Photo photo : mGallery.photos) {
			imagesList
					.add(photo.images.size() > 1 ? photo.images.get(1).src
							: photo.images.get(0).src);
		}
		if (getActivity() != null) {
			// Recreated on each initialization with the current URL list. The position extra is
			// added only when zoom is tapped.
			imageGalleryIntent = new Intent(getActivity(),
					ImageGalleryActivity.class);
			imageGalleryIntent.putExtra("com.lormelor.fanpage.EXTRA_IMAGES",
					imagesList);
			mZoom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mGalleryView != null) {
						imageGalleryIntent
								.putExtra(
										"com.lormelor.fanpage.EXTRA_IMAGE_POSITION",
										mGalleryView.getCurrentItem());
						startActivity(imageGalleryIntent);
					}
				}
			});

			// Forwards raw touch events from the bottom controls to the pager so a swipe there
			// changes pages. It first snaps the outer scroll back to the top if it had moved past
			// the lock threshold.
			mControlsBottom.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					if (!scrollLocked)
						mScrollableContent.fullScroll(View.FOCUS_UP);
					// HACK to simulate swiping at the bottom of the pager:
					if (mGalleryView != null)
						return mGalleryView.onTouchEvent(ev);
					else
						return false;
				}
			});

			// Every event is also passed to the pager, so swipes still page. Only a down/up pair
			// without more than 20 px of horizontal movement counts as a tap and toggles the
			// controls. For example, a down at x=100 and a move to 115 is still a tap, while a
			// move to 125 is a swipe.
			mControlsOverlay.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					boolean consumed = false;
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPagerDownX = ev.getX();
						mPagerDown = true;
						break;
					case MotionEvent.ACTION_MOVE:
						if (mPagerDown && Math.abs(mPagerDownX - ev.getX()) > 20) {
							mPagerDown = false;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (mPagerDown) {
							mPagerDown = false;
							toggleControlsFade(true);
						}
						if (!scrollLocked)
							mScrollableContent.fullScroll(View.FOCUS_UP);
						break;
					}

					if (mGalleryView != null)
						consumed = mGalleryView.onTouchEvent(ev);

					return consumed;
				}
			});

			// Both animations run in 150 ms by default, for responsive taps.
			mAnimationFadeIn = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fadein);
			mAnimationFadeIn.setDuration(150L);
			mAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fadeout);
			mAnimationFadeOut.setDuration(150L);

			mFadeOutRunnable = new Runnable() {
				@Override
				public void run() {
					// Fade out slowly while user is not interacting with UI
					mAnimationFadeIn.setDuration(300L);
					controlsFadeOut();
					mAnimationFadeIn.setDuration(150L);
				}
			};

			// For the automatic fade, the fade-out duration is set to 300 ms before
			// controlsFadeOut starts it and reset to 150 ms afterwards.
			mFadeOutRunnable = new Runnable() {
				@Override
				public void run() {
					// Fade out slowly while user is not interacting with UI
					mAnimationFadeOut.setDuration(300L);
					controlsFadeOut();
					mAnimationFadeOut.setDuration(150L);
				}
			};

			// setPageTransformer exists from API 11. The true argument draws pages in reverse
			// order, as the depth effect needs.
			if (Build.VERSION.SDK_INT >= 11 && mGalleryView != null) {
				mGalleryView.setPageTransformer(true, new DepthPagerTransformer());
			}

			// The loader is swapped for the content only after all wiring is done, then the
			// related-content area is sized for the current orientation.
			mProgressContainer.setVisibility(View.GONE);
			mContentContainer.setVisibility(View.VISIBLE);

			updateGalleryDisplay();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getActivity, which is already attached in onCreate.
		mApi = YouMediaApiController.getInstance(getActivity(), CommonUtilities.buildYMConfiguration());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gallery, container, false);

		mProgressContainer = v.findViewById(R.id.canvas_content_progress);
		mContentContainer = v.findViewById(R.id.canvas_content);
		mLoaderTextTitle = (TextView) v.findViewById(R.id.text_loading_title);
		mLoaderTextDescription = (TextView) v.findViewById(R.id.text_loading_subtitle);
		mProgressBar = v.findViewById(R.id.progress_content);
		mRefreshButton = (ImageButton) v.findViewById(R.id.button_refresh);
		mControlsOverlay = v.findViewById(R.id.controls_overlay);
		mControlsAutoHide = v.findViewById(R.id.controls_autohide);
		mControlsBottom = v.findViewById(R.id.controls_bottom);
		mViews = (TextView) v.findViewById(R.id.views);
		mPageCounter = (TextView) v.findViewById(R.id.page_counter);
		mNextImage = (ImageButton) v.findViewById(R.id.next_image);
		mPrevImage = (ImageButton) v.findViewById(R.id.prev_image);
		mZoom = (ImageButton) v.findViewById(R.id.zoom);
		// FOCUS_BLOCK_DESCENDANTS stops the ad view inside this container from taking focus.
		leaderboardAdContainer = (FrameLayout) v
				.findViewById(R.id.leaderboard);
		leaderboardAdContainer
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// Registers this fragment so onScrollChanged receives every offset change.
		mScrollableContent = (ObservableScrollView) v.findViewById(R.id.canvas_content_scroll);
		mScrollableContent.setScrollViewListener(this);
		
		galleryRelatedContainer = (FrameLayout) v.findViewById(R.id.ymg_related);
		
		FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", v.findViewById(R.id.text_loading_title));
		FontsUtils.setFont(getActivity(), "Helvetica.ttf", v.findViewById(R.id.text_loading_subtitle));

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		EventBus.getDefault().post(new TopicChangedEvent(null, false));
		
		admobManager = new AdmobManager(getActivity());

		// Keeps an mGallery that is already held, for example one set by an earlier fetch.
		// Otherwise saved state takes priority over the arguments, matching what
		// onSaveInstanceState writes.
		if (mGallery == null) {
			if (savedInstanceState != null
					&& savedInstanceState
							.containsKey("com.lormelor.fanpage.EXTRA_GALLERY")) {
				mGallery = savedInstanceState.getParcelable("com.lormelor.fanpage.EXTRA_GALLERY");		
			} else {
				mGallery = getArguments().getParcelable("com.lormelor.fanpage.EXTRA_GALLERY");	
			}
		}
	}

	/**
	 * Picks one of three paths: use the gallery already held, fetch it by URI, or fall back to a
	 * gallery in the arguments. If none is available it shows a toast and pops the back stack.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UIUtils.resumeWebViews(getActivity());

		// Paired with the false event posted in onPause, so landscape capability is announced only
		// while this fragment is resumed.
		EventBus.getDefault().post(new LandscapeCapableContentEvent(true));

		if (mGallery != null) {
			initializeGallery();
		} else {
			// The NullPointerException catch covers arguments that are null, leaving galleryUri
			// null.
			Uri galleryUri = null;
			try {
				galleryUri = getArguments().getParcelable("_uri");
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}

			if (galleryUri != null) {
				try {
					String galleryId = YouMediaApiController
							.getGalleryIdFromUri(galleryUri);

					// The loader stays visible until onSuccess runs initializeGallery or a failure
					// callback replaces it with the error screen.
					setLoadingScreen();
					
					// The callbacks may arrive after the fragment is detached. onFailure and
					// onInvalidTokenException check isAdded before showing their toast and
					// leaving the screen.
					YouMediaApiRequestListener<Gallery> listener = new YouMediaApiRequestListener<Gallery>() {

						@Override
						public void onInvalidTokenException() {
							setErrorScreen();
							if (!isAdded() || getActivity() == null)
								return;
							Toast.makeText(getActivity(),
									"Errore durante l'apertura della gallery",
									Toast.LENGTH_LONG).show();
							UIUtils.popBackStack(getFragmentManager(), null,
									false);
						}

						@Override
						public void onFailure(YouMediaApiException exception) {
							setErrorScreen();
							if (isAdded() && getActivity() != null) {
								Toast.makeText(getActivity(),
										"Errore durante l'apertura della gallery",
										Toast.LENGTH_LONG).show();
								UIUtils.popBackStack(getFragmentManager(), null, false);
							}
						}

						@Override
						public void onSuccess(Gallery gallery) {
							
							// Storing the result means later onResume calls, such as after
							// returning from the zoom viewer, take the first branch and skip the
							// network.
							mGallery = gallery;
							
							initializeGallery();
						}

						@Override
						public void onComplete() {
						}

					};
					// The final argument is passed as false to the controller's getGallery.
					mApi.getGallery(listener, galleryId, false);
				} catch (IndexOutOfBoundsException iobe) {
					// The catch is for getGalleryIdFromUri, which throws IndexOutOfBoundsException
					// for a URI path without the expected segments.
					Toast.makeText(getActivity(),
							"Percorso URL della gallery non valido",
							Toast.LENGTH_LONG).show();
					UIUtils.popBackStack(getFragmentManager(), null, false);
				}
			} else {
				// Reached when a fragment built with newInstance(Gallery) has had mGallery
				// cleared, for example by a new instance created without saved state.
				if (getArguments().containsKey("com.lormelor.fanpage.EXTRA_GALLERY")) {
					mGallery = getArguments().getParcelable("com.lormelor.fanpage.EXTRA_GALLERY");
					initializeGallery();
				} else {
					Toast.makeText(getActivity(),
							"Errore durante l'apertura della gallery",
							Toast.LENGTH_LONG).show();
					UIUtils.popBackStack(getFragmentManager(), null, false);
				}
			}
		}
	}

	/**
	 * Inflates one zoomable page per Photo. It also reports the current page back to the fragment
	 * through setPrimaryItem, which updates the counter, the arrow dimming and the banner.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<Photo> images;
		private LayoutInflater inflater;

		/**
		 * Holds the same list as mGallery.photos; getCount and the counter in setPrimaryItem both
		 * read its size.
		 */
		ImagePagerAdapter(ArrayList<Photo> images, LayoutInflater inflater) {
			this.images = images;
			this.inflater = inflater;
		}

		/**
		 * Removes the page view created by instantiateItem. The page object is the view itself,
		 * which isViewFromObject relies on.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		/**
		 * Page layout: image plus spinner. The spinner is hidden in both Picasso callbacks, so a
		 * failed load still hides it.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_imagegallery,
					view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.progress_loading);
			// Same variant rule as the zoom list: index 1 when present, else index 0.
			String url = images.get(position).images.size() > 1 ? images
					.get(position).images.get(1).src : images.get(position).images
					.get(0).src;
			Log.d("Debug", url);
			
			final ImageView imgView = imageView;
			
			Picasso.with(getContext()).load(url).into(imageView,
					   new Callback() {
					   @Override
					   public void onSuccess() {
					
					 // Attaching PhotoViewAttacher after the bitmap arrives gives the page
					 // pinch-to-zoom and pan on the loaded image.
					 PhotoViewAttacher mAttacher = new PhotoViewAttacher(imgView);
					   spinner.setVisibility(View.GONE);
					    }
					   
					 @Override
					 public void onError() {
						 spinner.setVisibility(View.GONE);
						 PhotoViewAttacher mAttacher = new PhotoViewAttacher(imgView);
						 spinner.setVisibility(View.GONE);
					 }
					 }); 

			((ViewPager) view).addView(imageLayout, 0);

			// Lock the activity to portrait orientation
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// The page view itself is the key object ViewPager tracks; isViewFromObject compares
			// against it.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * Returning null means ViewPager stores no adapter state; pages are rebuilt from the list
		 * on restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * ViewPager calls this on every layout and scroll, so the mCurrentPosition guard limits
		 * the counter, arrow and ad updates to real page changes.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {

			if (mCurrentPosition != position) {

				mCurrentPosition = position;

				// Shows a 1-based counter; the third of eight photos appears as "3 / 8".
				mPageCounter.setText((position + 1) + " / "
						+ mGallery.photos.size());

				try {
					mPrevImage.setImageAlpha(255);
					mNextImage.setImageAlpha(255);

					// 102 of 255 is about 40% opacity. Both arrows are first reset to full. With a
					// single photo, position 0 matches the first test only, so only prev is
					// dimmed.
					if (position == 0) {
						mPrevImage.setImageAlpha(102);
					} else if (position == mGallery.photos.size() - 1) {
						mNextImage.setImageAlpha(102);
					}
				} catch (Error e) {

				}

				// Ad targeting uses the gallery's category label and author username. Both must be
				// non-null here.
				PublisherAdRequest adRequest = CommonUtilities
						.createAdRequestFromYoumediaGallery(
								mGallery.category.label,
								mGallery.author.username);
				View v = admobManager.getAdView(R.layout.listitem_banner1,
						adRequest);

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(lp);

				// The container keeps at most one ad view, because the old one is removed before
				// the new one is added; destroyLeaderboard relies on this by reading child 0.
				leaderboardAdContainer.removeAllViews();
				leaderboardAdContainer.addView(v);
			}
		}
	}

	/**
	 * Measures the screen in pixels for the current orientation and derives the diagonal in
	 * inches. It then sizes the related-content container to the full width and the height minus
	 * 260 dp, so the list fills the space under the pager area.
	 */
	private void updateGalleryDisplay() {

		Display display = null;
		try {
			display = getActivity().getWindowManager().getDefaultDisplay();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns before any sizing when the activity is gone, since getActivity throws and the
		// exception is caught.
		if (display == null)
			return;
		// Only portrait and landscape are handled. Any other value leaves mDisplayWidth and
		// mDisplayHeight as they were, which is 0 before the first measurement.
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (android.os.Build.VERSION.SDK_INT >= 13) {
				Point size = new Point();
				display.getSize(size);
				mDisplayWidth = size.x;
				mDisplayHeight = size.y;

				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				// Diagonal in inches from the physical pixel density: a 1080x1920 screen at 480
				// dpi on both axes gives sqrt(2.25² + 4²) ≈ 4.59.
				mDisplayInches = Math.sqrt(Math.pow(
						metrics.widthPixels / metrics.xdpi, 2)
						+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
			} else {
				mDisplayWidth = display.getWidth();
				mDisplayHeight = display.getHeight();

				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				mDisplayInches = Math.sqrt(Math.pow(
						metrics.widthPixels / metrics.xdpi, 2)
						+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			// Landscape measurement differs by API: API 13 uses getSize, API 14–15 reads the raw
			// size by reflection, and API 16+ uses getRealSize, which includes the system bar
			// area.
			if (android.os.Build.VERSION.SDK_INT >= 13
					&& android.os.Build.VERSION.SDK_INT < 14) {
				Point size = new Point();
				display.getSize(size);
				mDisplayWidth = size.x;
				mDisplayHeight = size.y;

				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				mDisplayInches = Math.sqrt(Math.pow(
						metrics.widthPixels / metrics.xdpi, 2)
						+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
			} else if (android.os.Build.VERSION.SDK_INT >= 14
					&& android.os.Build.VERSION.SDK_INT < 16) {
				// getRawWidth and getRawHeight are looked up by reflection because they are not
				// public API methods. Any failure falls back to getSize.
				try {
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					mDisplayWidth = (Integer) mGetRawW.invoke(display);
					mDisplayHeight = (Integer) mGetRawH.invoke(display);
					DisplayMetrics metrics = new DisplayMetrics();
					display.getMetrics(metrics);
					mDisplayInches = Math.sqrt(Math.pow(mDisplayWidth
							/ metrics.xdpi, 2)
							+ Math.pow(mDisplayHeight / metrics.ydpi, 2));
				} catch (Exception e) {
					e.printStackTrace();

					Point size = new Point();
					display.getSize(size);
					mDisplayWidth = size.x;
					mDisplayHeight = size.y;

					DisplayMetrics metrics = new DisplayMetrics();
					display.getMetrics(metrics);
					mDisplayInches = Math.sqrt(Math.pow(
							metrics.widthPixels / metrics.xdpi, 2)
							+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
				}
			} else if (android.os.Build.VERSION.SDK_INT >= 16) {
				// getRealMetrics matches getRealSize, so the inch calculation uses the same
				// full-screen pixels as the stored width and height.
				Point size = new Point();
				display.getRealSize(size);
				mDisplayWidth = size.x;
				mDisplayHeight = size.y;

				DisplayMetrics metrics = new DisplayMetrics();
				display.getRealMetrics(metrics);
				mDisplayInches = Math.sqrt(Math.pow(
						metrics.widthPixels / metrics.xdpi, 2)
						+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
			} else {
				mDisplayWidth = display.getWidth();
				mDisplayHeight = display.getHeight();

				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				mDisplayInches = Math.sqrt(Math.pow(
						metrics.widthPixels / metrics.xdpi, 2)
						+ Math.pow(metrics.heightPixels / metrics.ydpi, 2));
			}
			break;
		}

		// Related content takes the display height minus 260dp.
		float pixelFontsize = 260;
		// Converts 260 dp to pixels, rounding with +0.5. At density 3.0 that is 780.5, which
		// becomes 780, so a 1920 px tall screen leaves 1140 px for the container.
		int px = (int) (getResources().getDisplayMetrics().density * pixelFontsize + 0.5F);
		// LinearLayout.LayoutParams assumes the container's parent is a LinearLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				mDisplayWidth, (int) (mDisplayHeight - px));
		galleryRelatedContainer.setLayoutParams(layoutParams);
	}

	private boolean areControlsVisible() {
		return (mControlsAutoHide.getVisibility() == View.VISIBLE);
	}

	/**
	 * isPager is true for overlay taps, so controls shown that way hide themselves after 3 s.
	 */
	void toggleControlsFade(boolean isPager) {

		if (areControlsVisible()) {
			controlsFadeOut();
		} else {
			controlsFadeIn(isPager);
		}
	}

	/**
	 * The pending fade-out is always cleared first. When controls are already visible, the call
	 * only restarts the 3 s timer and starts no new animation.
	 */
	private void controlsFadeIn(boolean scheduleFadeOut) {
		abortControlsFadeOut();

		if (scheduleFadeOut) {
			scheduleControlsFadeOut();
		}

		if (areControlsVisible()) {
			return;
		}

		// Visibility is set when the animation starts, so the fade-in is drawn on a visible view.
		mAnimationFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mControlsAutoHide.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// not used
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// not used
			}
		});
		mControlsAutoHide.startAnimation(mAnimationFadeIn);
	}

	private void scheduleControlsFadeOut() {
		abortControlsFadeOut();

		// The 3000 ms delay counts from the last fade-in request, because abortControlsFadeOut
		// removes any earlier pending run first.
		mControlsAutoHide.postDelayed(mFadeOutRunnable, 3000L);
	}

	private void abortControlsFadeOut() {
		mControlsAutoHide.removeCallbacks(mFadeOutRunnable);
	}

	/**
	 * Cancels any scheduled run, then fades only if the controls are visible. The view becomes
	 * GONE only when the animation ends, so it reads as visible while fading.
	 */
	void controlsFadeOut() {
		abortControlsFadeOut();

		if (!areControlsVisible()) {
			return;
		}

		// Hiding in onAnimationEnd, not before the fade, is what lets the fade-out be seen.
		mAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// not used
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// not used
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mControlsAutoHide.setVisibility(View.GONE);
			}
		});
		mControlsAutoHide.startAnimation(mAnimationFadeOut);
	}

	/**
	 * The ad teardown repeats in onPause and onStop. Later calls find the container empty and only
	 * call removeAllViews.
	 */
	@Override
	public void onDestroy() {
		Log.d("Gallery", "onDestroy()");

		UIUtils.pauseWebView(leaderboardAdContainer);
		destroyLeaderboard();

		// admobManager is created in onActivityCreated, which runs before onDestroy in the normal
		// lifecycle.
		admobManager.disposeQueue();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		Log.d("Gallery", "onStop()");

		UIUtils.pauseWebView(leaderboardAdContainer);
		destroyLeaderboard();

		super.onStop();
	}

	/**
	 * The leaderboard is destroyed on every pause. setPrimaryItem builds a new one only on the
	 * next page change, because mCurrentPosition already matches the current page.
	 */
	@Override
	public void onPause() {
		UIUtils.pauseWebView(leaderboardAdContainer);
		destroyLeaderboard();

		super.onPause();
		
		// The gallery event with true mirrors the false one posted in initializeGallery when the
		// gallery is shown.
		EventBus.getDefault().post(new LandscapeCapableContentEvent(false));

		EventBus.getDefault().post(new GalleryFragmentEvent(mGallery, true));
	}

	/**
	 * Recomputes the pixel sizes so the related container matches the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);

		updateGalleryDisplay();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Read back in onActivityCreated, so a recreated fragment shows the gallery without
		// fetching it again.
		outState.putParcelable("com.lormelor.fanpage.EXTRA_GALLERY", mGallery);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Expects the only child to be the PublisherAdView that setPrimaryItem added. Any other child
	 * type makes the cast throw ClassCastException.
	 */
	private void destroyLeaderboard() {
		if (leaderboardAdContainer != null) {
			if (leaderboardAdContainer.getChildCount() > 0) {
				PublisherAdView pav = (PublisherAdView) leaderboardAdContainer
						.getChildAt(0);
				pav.destroy();
				pav = null;

				Log.d("AdMobManager", "AdMobManager: leaderboard (Gallery) destroyed! " 
						+ ((pav != null)?(pav.getAdUnitId()):(null)));
			}

			leaderboardAdContainer.removeAllViews();
		}
	}

}
