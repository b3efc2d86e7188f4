/*
 * Runs a ListView screen for subclasses that supply the data, with a swipe-to-refresh wrapper, a
 * progress/content switch, loading and error footers, a loading or empty banner screen and an
 * optional floating action button. onCreateView inflates the layout. onViewCreated posts a
 * FragmentAttached event and calls ensureList, which binds the list, the refresh listener and any
 * pending adapter. Data work goes to the abstract methods: pulls and refreshData call
 * refreshDataFromPull, retry buttons call retryData, onResume calls getData while isRequesting is
 * set, and onScroll calls loadMore near the end of the list. mRequestBundle carries the request
 * arguments and the "next" paging value.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.FragmentAttached;
import com.lormelor.fanpage.util.FontsUtils;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements both scroll interfaces so it can pass itself to the fab's attachToListView;
 * onScrollDown and onScrollUp do nothing here.
 */
public abstract class ImprovedListFragment extends Fragment implements AbsListView.OnScrollListener, ScrollDirectionListener {
    /**
     * Menu item id matched in onOptionsItemSelected; selecting it scrolls to the top and calls
     * refreshDataFromPull through refreshData().
     */
    private static final int MENU_REFRESH = 5;

	/**
	 * Can be set before the view exists; ensureList then installs it on the list.
	 */
	protected ArrayAdapter<?> mAdapter;
	private   View			   mErrorView;
	private   View		   	   mLoadingView;
    private   View 			   mProgressBar;
	private   View 		       mProgressContainer;
	private   View 		       mContentContainer;
	private   TextView 	       mLoaderTextTitle;
	private   TextView		   mLoaderTextDescription;
	private   ViewGroup        mLoaderBanner;
    private   ImageButton      mRefreshButton;

    /**
     * Recreated in each onCreate; holds the arguments or saved state plus the "next" paging value,
     * whose absence stops onScroll from calling loadMore.
     */
    protected Bundle           mRequestBundle;

	protected ListView 		   mList;
	
	/**
	 * onCreate resets this to fragment_list, so setFragmentView only takes effect when called
	 * after super.onCreate and before onCreateView.
	 */
	private   int 		       mViewResource;

    protected SwipeRefreshLayout mRefreshLayout;
    protected FloatingActionButton fab;

    protected AtomicBoolean    isFirstRequest = new AtomicBoolean(true);
	/**
	 * Only isRequesting and lastWasError are read in this class: isRequesting blocks paging and
	 * makes onResume call getData, and lastWasError blocks paging and restores the error footer.
	 */
	protected AtomicBoolean    isRequesting   = new AtomicBoolean(false);
    protected AtomicBoolean    lastWasError   = new AtomicBoolean(false);

	boolean                    mShowHeadRequestAlert = true;
	boolean                    mListShown;
    boolean                    mShowListViewDivider = false;

	/**
	 * -1 means no cap on scroll-triggered loadMore calls; mSfrensCount counts those calls and is
	 * never reset in this class.
	 */
	int                        mMaxSfrens     = -1;
	int                        mSfrensCount   = 0;
    /**
     * First visible position from the previous onScroll, compared against the current one to set
     * mIsScrollingDown.
     */
    int                        mLastFirstVisibleItem = 0;
    boolean                    mIsScrollingDown = false;

    ImageButton                retryButton;

	/**
	 * The no-argument Handler uses the looper of the thread that constructs the fragment.
	 */
	private Handler            mHandler       = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestBundle = new Bundle();
        mViewResource = R.layout.fragment_list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case MENU_REFRESH:
                refreshData();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setFragmentView(int viewResource) {
        mViewResource = viewResource;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(mViewResource, container, false);

        // The progress and content containers may be missing from a custom layout; setListShown
        // then throws.
        mProgressContainer = root.findViewById(R.id.canvas_content_progress);
        mContentContainer = root.findViewById(R.id.canvas_content);
        mProgressBar = root.findViewById(R.id.progress_content);
        mRefreshButton = (ImageButton)root.findViewById(R.id.button_refresh);
        mLoaderTextTitle = (TextView)root.findViewById(R.id.text_loading_title);
        mLoaderTextDescription = (TextView)root.findViewById(R.id.text_loading_subtitle);
        mLoaderBanner = (ViewGroup)root.findViewById(R.id.banner_box);

        Activity activity = getActivity();

        // Fonts are applied by file name through FontsUtils.
        FontsUtils.setFont(activity, "HelveticaNeue-Bd.ttf", root.findViewById(R.id.text_loading_title));
        FontsUtils.setFont(activity, "Helvetica.ttf", root.findViewById(R.id.text_loading_subtitle));

        // Footers are inflated once per view creation without a parent, so they can be added to
        // and removed from the list repeatedly.
        mLoadingView = inflater.inflate(R.layout.listitem_loading, null);
        mErrorView = inflater.inflate(R.layout.listitem_error, null);
        fab = (FloatingActionButton)root.findViewById(R.id.fab);
        
        return root;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted on the default EventBus each time the view is created, before the list is bound.
        EventBus.getDefault().post(new FragmentAttached());

        // getView() is already set at this point, so ensureList finds the list instead of
        // throwing.
        ensureList();

        // Restores the error footer on a recreated view when the last load failed.
        if(lastWasError.get()) addErrorView();

        if(!mShowListViewDivider)
            mList.setDivider(null);

        // The retry button lives inside the error footer, so it is wired whether or not that
        // footer is attached.
        retryButton = (ImageButton) mErrorView.findViewById(R.id.button_retry);

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                retryData();
            }
        });

        // isFabEnabled controls only visibility and click handling; a fab present in the layout is
        // attached below either way.
        if(isFabEnabled()){
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFabClick();
                }
            });
            customizeFab(fab);
        }

        // Registers this fragment as the list's scroll listener through the fab; no other call
        // here sets one, so paging and direction tracking in onScroll depend on the fab being in
        // the layout.
        if(fab!=null)
            fab.attachToListView(getListView(),this,this);
    }

	/**
	 * This method will be called when an item in the list is selected.
	 * Subclasses should override. Subclasses can call
	 * getListView().getItemAtPosition(position) if they need to access the
	 * data associated with the selected item.
	 *
	 * @param l        The ListView where the click happened
	 * @param v        The view that was clicked within the ListView
	 * @param position The position of the view in the list
	 * @param id       The row id of the item that was clicked
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	/**
	 * Provide the adapter for the list view.
	 */
	public void setListAdapter(ArrayAdapter<?> adapter) {
		// The adapter is kept even with no list, so ensureList can install it later.
		mAdapter = adapter;
		if (mList != null)
			mList.setAdapter(adapter);
	}

	/**
	 * Set the currently selected list item to the specified
	 * position with the adapter's data
	 *
	 * @param position
	 */
	public void setSelection(int position) {
		// Each list accessor calls ensureList first, so calling one before the view exists throws
		// IllegalStateException.
		ensureList();
		mList.setSelection(position);
	}

	/**
	 * Get the position of the currently selected list item.
	 */
	public int getSelectedItemPosition() {
		ensureList();
		return mList.getSelectedItemPosition();
	}

	/**
	 * Get the row ID of the currently selected list item.
	 */
	public long getSelectedItemId() {
		ensureList();
		return mList.getSelectedItemId();
	}

	/**
	 * Get the fragment's list view widget.
	 */
	public ListView getListView() {
		ensureList();
		return mList;
	}

	/**
	 * Control whether the list is being displayed.  You can make it not
	 * displayed if you are waiting for the initial data to show in it.  During
	 * this time an indeterminant progress indicator will be shown instead.
	 *
	 * @param shown If true, the list view is shown; if false, the progress
	 *              indicator.  The initial value is true.
	 */
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	/**
	 * Like {@link #setListShown(boolean)}, but no animation is used when
	 * transitioning from the previous state.
	 */
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	/**
	 * Control whether the list is being displayed.  You can make it not
	 * displayed if you are waiting for the initial data to show in it.  During
	 * this time an indeterminant progress indicator will be shown instead.
	 *
	 * @param shown   If true, the list view is shown; if false, the progress
	 *                indicator.  The initial value is true.
	 * @param animate If true, an animation will be used to transition to the
	 *                new state.
	 */
	private void setListShown(boolean shown, boolean animate) {
		ensureList();
		if (mProgressContainer == null || mContentContainer == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		// Returning on an unchanged state avoids restarting the fade animations.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
			mProgressContainer.setVisibility(View.GONE);
			mContentContainer.setVisibility(View.VISIBLE);
		} else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
			mProgressContainer.setVisibility(View.VISIBLE);
			mContentContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Get the adapter associated with this fragment's ListView.
	 */
	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	private void ensureList() {
		// After the first successful call only this check runs, until onDestroyView clears mList.
		if (mList != null) {
			return;
		}
        View root = getView();

		if (root == null) {
            Log.d("Debug", this.getClass().getName() + " " + isAdded());
			throw new IllegalStateException("Content view not yet created");
		}
		// The layout must contain a ListView with android.R.id.list and a SwipeRefreshLayout with
		// R.id.swiperefresh.
		mList = (ListView) root.findViewById(android.R.id.list);


        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDataFromPull();
            }
        });
		// Set to true first so the setListShown(false, false) below is not skipped by its
		// unchanged-state check.
		mListShown = true;
		mList.setOnItemClickListener(mOnClickListener);

		if (mAdapter != null) {
			// A pending adapter is applied again through setListAdapter so it binds to the newly
			// found list.
			ArrayAdapter<?> adapter = mAdapter;
			mAdapter = null;
			setListAdapter(adapter);
		} else {
			// We are starting without an adapter, so assume we won't
			// have our data right away and start with the progress indicator.
			if (mProgressContainer != null) {
				setListShown(false, false);
			}
		}
		// Posted rather than run directly, so focus is offered after ensureList and the current
		// callback finish.
		mHandler.post(mRequestFocus);
	}

	private Runnable mRequestFocus = new Runnable() {
		public void run() {
			mList.focusableViewAvailable(mList);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Arguments win; saved state is merged only when there are no arguments. putAll adds to
        // the bundle made in onCreate, overwriting equal keys.
        if(getArguments()!=null){
            mRequestBundle.putAll(getArguments());
        }else if(savedInstanceState!=null)
            mRequestBundle.putAll(savedInstanceState);
	}

    @Override
    public void onResume() {
       // A request still marked in progress when the fragment resumes is started again through
       // getData.
       if(isRequesting.get())
           getData();

        super.onResume();
    }

    public void refreshData(boolean scroll){
       // Any exception from scrolling or from the subclass refresh is caught and dropped.
       try{
           if(scroll)
               smoothScrollToTop();

           refreshDataFromPull();
       }catch (Exception e){

       }
    }

    public void smoothScrollToTop(){
        if(mList!=null)
            mList.smoothScrollToPosition(0);
    }

    public void refreshData(){
        refreshData(true);
    }

    /**
     * "next" is the paging key checked by onScroll; removeNextData stops paging until a new value
     * is set.
     */
    public void setNextData(String next){
        mRequestBundle.putString("next", next);
    }

    public void removeNextData(){
        mRequestBundle.remove("next");
    }

    public String getNextData(){
        return mRequestBundle.getString("next");
    }

    public void cleanFooterViews(){
        // Both footers are removed, so afterwards at most the one added by the caller is attached;
        // exceptions here are ignored.
        try {
            getListView().removeFooterView(mErrorView);
            getListView().removeFooterView(mLoadingView);
        }catch (Exception e){}
    }

    public void addLoadingView(){
        try{
            cleanFooterViews();
            // Added as not selectable, so the footer row cannot be clicked or selected.
            getListView().addFooterView(mLoadingView, null, false);
        }catch (IllegalStateException e){

        }
    }

    public void addErrorView(){
        try {
            cleanFooterViews();
            getListView().addFooterView(mErrorView, null, false);
        }catch (IllegalStateException e){

        }
    }

    public void setLoadingScreen(){
        // Each screen setter catches exceptions, so a call after onDestroyView has cleared the
        // views does nothing.
        try{
            mLoaderTextTitle.setText(R.string.wait_message);
            mLoaderTextDescription.setText(R.string.wait_message_desc);
            mProgressBar.setVisibility(View.VISIBLE);
            mRefreshButton.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    public void setNoContentsScreen(String title, String subtitle){
        setNoContentsScreen(title, subtitle, null);
    }

    public void setNoContentsScreen(String title, String subtitle, View banner){
        try{
            mLoaderTextTitle.setText(title);
            mLoaderTextDescription.setText(subtitle);
            // A null banner keeps whatever banner was added before; a non-null one replaces it.
            if(banner!=null){
                mLoaderBanner.removeAllViews();
                mLoaderBanner.addView(banner);
            }
            mProgressBar.setVisibility(View.GONE);
            mRefreshButton.setVisibility(View.VISIBLE);
            // The listener is set again on every call; the refresh button then calls retryData.
            mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryData();
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Same shape as setNoContentsScreen, with a fixed title and the loading_error string.
     */
    public void setErrorScreen(){
        try{
            mLoaderTextTitle.setText("Ops!");
            mLoaderTextDescription.setText(R.string.loading_error);
            mProgressBar.setVisibility(View.GONE);
            mRefreshButton.setVisibility(View.VISIBLE);
            mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryData();
                }
            });
        }catch (Exception e){

        }
    }

	/**
	 * The cap is compared against mSfrensCount in onScroll.
	 */
	public void setMaxSfrens(int maxSfrens){
		mMaxSfrens = maxSfrens;
	}
	
	public void setShowHeadRequestAlert(boolean show){
		mShowHeadRequestAlert = show;
	}

    public void setShowListViewDivider(boolean show){
        mShowListViewDivider = show;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Load the next page once the last half screen of items comes into view
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount - (int) (visibleItemCount/2f)) {
            // Example: with 10 visible of 50 total the threshold is 50 - 5 = 45, so paging starts
            // once the first visible index reaches 35. loadMore then also needs a non-empty
            // adapter, no request in flight, no previous error and a non-null "next" value.
            if (mAdapter!=null && mAdapter.getCount() > 0 && !isRequesting.get() && !lastWasError.get() && getNextData()!=null) {
                // Example: with mMaxSfrens at 3, the fourth trigger is skipped because
                // mSfrensCount is already 3.
                if(mMaxSfrens==-1 || mSfrensCount < mMaxSfrens){
                    mSfrensCount++;
                    loadMore();
                }
            }
        }

        // An unchanged first visible position keeps the previous direction.
        if(view.getFirstVisiblePosition()>mLastFirstVisibleItem){
            mIsScrollingDown = true;
        }else {
            if(view.getFirstVisiblePosition()<mLastFirstVisibleItem){
                mIsScrollingDown = false;
            }
        }

        mLastFirstVisibleItem = view.getFirstVisiblePosition();
    }

    @Override
    public void onScrollDown() {
    }

    @Override
    public void onScrollUp() {
    }
    public void onStop(){
        Log.d("AdMobManager", "AdMobManager: Fragment onStop()");
        // Cached adapter views are released on every stop, not only when the view is destroyed.
        destroyCachedViews();
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Called by the swipe refresh listener and by refreshData.
     */
    public abstract void refreshDataFromPull();


    /**
     * Called by the retry button in the error footer and by the refresh button on the empty and
     * error screens.
     */
    public abstract void retryData();

    /**
     * Called from onResume while isRequesting is set.
     */
    public abstract void getData();


    /**
     * Repeated onScroll events call it again until isRequesting, lastWasError, a missing "next"
     * value or the cap blocks them.
     */
    public abstract void loadMore();

    public abstract boolean isFabEnabled();

    public abstract void customizeFab(FloatingActionButton fab);

    public abstract void onFabClick();

    @Override
    public void onDestroyView() {
        Log.d("AdMobManager", "AdMobManager: Fragment onDestroyView()");
        // Runs before setListAdapter(null), while getListAdapter still returns the adapter to
        // clean up.
        destroyCachedViews();

        // mList is still set here, so the list itself also drops the adapter.
        setListAdapter(null);
        if(fab!=null){
            // Attaches the fab again without this fragment as scroll listener.
            fab.attachToListView(mList);
            fab.setOnClickListener(null);
        }

        mProgressContainer.clearAnimation();
        mContentContainer.clearAnimation();

        // The pending focus callback is removed before mList is cleared, so it cannot run against
        // the released list.
        mHandler.removeCallbacks(mRequestFocus);
        mRequestFocus = null;
        mList.setOnItemClickListener(null);
        // Clearing mList lets a newly created view rebind through ensureList.
        mList = null;
        mListShown = false;
        mLoaderTextDescription = null;
        mLoaderTextTitle = null;
        mProgressBar = null;
        mProgressContainer = null;
        mContentContainer = null;
        mRefreshButton.setOnClickListener(null);
        mRefreshButton = null;
        mRefreshLayout.setOnRefreshListener(null);
        retryButton.setOnClickListener(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops the listener references when the fragment itself is destroyed.
        mOnClickListener = null;
        mRequestFocus = null;
        super.onDestroy();
    }

    /**
     * Forwards list clicks to onListItemClick, which subclasses override.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            onListItemClick((ListView)adapterView, view, position, id);
        }
    };

    public void destroyCachedViews(){
        ListAdapter adapter = getListAdapter();
        Log.d("AdMobManager", "AdMobManager: destroyCachedViews (Fragment): "+adapter);
        // Only an ImprovedArrayAdapter is asked to destroy its cached views; null and other
        // adapters are skipped.
        if(adapter!=null && adapter instanceof ImprovedArrayAdapter){
            ((ImprovedArrayAdapter) adapter).destroyCachedViews();
        }
    }

}
