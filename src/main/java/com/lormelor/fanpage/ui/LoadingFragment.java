/*
 * Base fragment for screens that load remote data. It switches between a progress/message area and
 * a content area, and offers swipe-to-refresh and retry buttons. Subclasses supply getData,
 * refreshDataFromPull and retryData, and this class calls them from the pull gesture, the retry
 * buttons and onResume. The view references live only between onCreateView and onDestroyView;
 * onDestroyView clears them. The fragment is registered on the EventBus while resumed, and it
 * records scroll direction for list screens.
 */
package com.lormelor.fanpage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.event.FragmentAttached;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class LoadingFragment extends Fragment implements AbsListView.OnScrollListener {

    private static final int MENU_REFRESH = Menu.FIRST + 4;

    /**
     * isRequesting marks a load in progress. If it is still true when the fragment resumes,
     * getData is called again.
     */
    protected AtomicBoolean isFirstRequest = new AtomicBoolean(true);
    protected AtomicBoolean isRequesting = new AtomicBoolean(false);
    protected AtomicBoolean lastWasError = new AtomicBoolean(false);

    protected Bundle mRequestBundle;
    protected View mContentContainer;
    protected SwipeRefreshLayout mRefreshLayout;

    /**
     * Records which area setUIShown last made visible; it starts false and is reset in
     * onDestroyView.
     */
    boolean mUIshown;

    ImageButton retryButton;

    boolean mShowHeadRequestAlert = true;

    boolean mShowListViewDivider = false;

    private View mErrorView;
    private View mLoadingView;

    private View mProgressContainer;
    private View mProgressBar;
    private ViewGroup mLoaderBanner;
    private TextView mLoaderTextTitle, mLoaderTextDescription;
    private ImageButton mRefreshButton;

    /**
     * setFragmentView only takes effect if called before onCreateView inflates this layout.
     */
    private int mViewResource = R.layout.fragment_generic;

    public void setFragmentView(int viewResource) {
        this.mViewResource = viewResource;
    }

    int mLastFirstVisibleItem = 0;
    boolean mIsScrollingDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so that onActivityCreated, which runs later, can copy the arguments into
        // it.
        mRequestBundle = new Bundle();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("Debug", "onCreateView " + mViewResource);
        // Any of the lookups below may return null when the chosen layout lacks that id.
        // setUIShown then throws, and the screen setters would fail.
        View root = inflater.inflate(mViewResource, container, false);

        mProgressContainer = root.findViewById(R.id.canvas_content_progress);
        mContentContainer = root.findViewById(R.id.canvas_content);
        mProgressBar = root.findViewById(R.id.progress_content);
        mRefreshButton = (ImageButton) root.findViewById(R.id.button_refresh);

        mLoaderTextTitle = (TextView) root.findViewById(R.id.text_loading_title);
        mLoaderTextDescription = (TextView) root.findViewById(R.id.text_loading_subtitle);

        mLoaderBanner = (ViewGroup) root.findViewById(R.id.banner_box);

        FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", root.findViewById(R.id.text_loading_title));
        FontsUtils.setFont(getActivity(), "Helvetica.ttf", root.findViewById(R.id.text_loading_subtitle));

        // Both rows are inflated with no parent and are not attached here; subclasses decide where
        // they appear.
        mLoadingView = inflater.inflate(R.layout.listitem_loading, null);

        mErrorView = inflater.inflate(R.layout.listitem_error, null);

        // Swipe-to-refresh is optional and is wired only when the layout provides it.
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);

        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //Aggiorno i dati
                    refreshDataFromPull();
                }
            });
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A FragmentAttached event is posted every time a view is created, including after
        // recreation.
        EventBus.getDefault().post(new FragmentAttached());

        // The retry button belongs to the detached error row, not to the fragment layout.
        retryButton = (ImageButton) mErrorView.findViewById(R.id.button_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryData();
            }
        });
    }

    public void setUIShown(boolean shown) {
        setUIShown(shown, true);
    }

    /**
     * Control which view you want the user to see
     *
     * @param shown   true for content view, false for progress view
     * @param animate if the transition should be animated or not
     */
    public void setUIShown(boolean shown, boolean animate) {

        // Both containers must exist for the swap to work.
        if (mProgressContainer == null || mContentContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }

        // Repeating the current state does nothing. Because mUIshown starts false, a first call
        // with false neither animates nor changes visibility.
        if (mUIshown == shown) {
            return;
        }

        mUIshown = shown;
        // true fades the progress area out and the content in; without animation, running
        // animations are cleared so the views do not flicker before the visibility change.
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // Arguments are merged over whatever the request bundle already holds.
            mRequestBundle.putAll(getArguments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume can run many times, so registration is guarded; onPause unregisters each time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (isRequesting.get()) {
            Log.d("Debug", "LoadingFragment onResume() isFirstRequest.get()");
            getData();
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    /**
     * Must only be called while the view exists, since onDestroyView nulls these fields.
     */
    public void setLoadingScreen() {
        mLoaderTextTitle.setText(R.string.wait_message);
        mLoaderTextDescription.setText(R.string.wait_message_desc);

        mProgressBar.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.GONE);
    }

    public void setNoContentsScreen(String title, String body) {
        setNoContentsScreen(title, body, null);
    }

    public void setNoContentsScreen(String title, String body, View advert) {
        mLoaderTextTitle.setText(title);
        mLoaderTextDescription.setText(body);

        // A null advert leaves any previously added banner in place; a non-null one replaces the
        // banner's content.
        if (advert != null) {
            mLoaderBanner.removeAllViews();
            mLoaderBanner.addView(advert);
        }

        mProgressBar.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.VISIBLE);

        // Both screen setters replace the refresh button listener, so the button always calls
        // retryData.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryData();
            }
        });
    }

    public void setErrorScreen() {
        mLoaderTextTitle.setText("Ops!");
        mLoaderTextDescription.setText("Si è verificato un errore nel caricamento.");

        mProgressBar.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.VISIBLE);

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryData();
            }
        });
    }

    abstract public void getData();

    abstract public void refreshDataFromPull();

    abstract public void retryData();

    public void setShowHeadRequestAlert(boolean showAlert) {
        mShowHeadRequestAlert = showAlert;
    }

    public void setShowListViewDivider(boolean show) {
        mShowListViewDivider = show;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final int currentFirstVisibleItem = view.getFirstVisiblePosition();

        // For example, moving the first visible position from 5 to 7 sets scrolling down; 7 to 4
        // clears it; an unchanged position keeps the previous direction.
        if (currentFirstVisibleItem > mLastFirstVisibleItem) {
            mIsScrollingDown = true;
        } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
            mIsScrollingDown = false;
        }

        mLastFirstVisibleItem = currentFirstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(null);
        }
        if (retryButton != null) {
            retryButton.setOnClickListener(null);
        }
        // A new view then starts in the "not shown" state again.
        mUIshown = false;

        // Dropping these references lets the old view hierarchy be released. Any later call to the
        // screen setters or setUIShown before the next onCreateView would hit null fields.
        mLoaderTextDescription = null;
        mLoaderTextTitle = null;
        mProgressBar = null;
        mProgressContainer = null;
        mContentContainer = null;
        mRefreshButton = null;

        super.onDestroyView();
    }
}
