/*
 * Shows the home menu as swipeable topic pages under a SmartTabLayout strip, and shrinks or grows
 * that strip as the content scrolls. onResume calls getData when there is no adapter, which leads
 * to apiRequest and then to onSuccess. onSuccess parses the menu, moves some "news" subtopics to
 * the top level, reorders the list in customizeMenu, builds one page and tab per topic, and
 * selects a page. The shared field message holds the current parent/child selection. Page changes,
 * SelectHomeMessage events and restored state all write it, and onSuccess reads it to decide what
 * each page shows and where the pager opens.
 */
package com.lormelor.fanpage.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.message.HomeDisplayMessage;
import com.lormelor.fanpage.api.message.SelectHomeMessage;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.adapter.FpFragmentStatePagerItemAdapter;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.HomeScrolled;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.event.TopicsContainerEvent;
import com.lormelor.fanpage.ui.widget.FpViewPager;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomesContainerFragment extends FanpageNetworkFragment {
	public static final String EXTRA_SELECTED_HOME = "com.lormelor.fanpage.EXTRA_SELECTED_HOME";

	/**
	 * True while the tab strip is at full height; only onEvent(HomeScrolled) flips it, and
	 * onDestroyView resets it to match the full-height strip of a new view.
	 */
	private boolean viewPagerOpen = true;
	/**
	 * Ordered topic list whose index i is also pager page i and tab i; the tab provider and
	 * updateViewTabColor index into it by position.
	 */
	private ArrayList<Topic> contents;
	SmartTabLayout viewPagerTab;
	private FpViewPager viewPager;
	private AnimatorSet mViewPagerAnimatorSet;
	FpFragmentStatePagerItemAdapter pagerAdapter;
	SelectHomeMessage message;
	private View gradientShadow;
	/**
	 * Set again after every page selection and resume, so the first scroll-down after that only
	 * clears the flag instead of collapsing the strip.
	 */
	boolean ignoreFirstScroll = true;
	/**
	 * Last selected page, kept through onDestroyView and cleared only in onDestroy, so a rebuilt
	 * pager returns to it ahead of message.index.
	 */
	Integer lastPosition = null;

	/**
	 * The selection stored here is read back in onActivityCreated when no saved state holds one.
	 */
	public static HomesContainerFragment newInstance(SelectHomeMessage selectedHome) {
		HomesContainerFragment home = new HomesContainerFragment();
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_SELECTED_HOME, selectedHome);
		home.setArguments(args);
		return home;
	}

	public static HomesContainerFragment newInstance() {
		return new HomesContainerFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentView(R.layout.fragment_homes_container);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		Log.d("Debug", this + " onViewCreated()" );
		gradientShadow = root.findViewById(R.id.gradientShadow);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			gradientShadow.setVisibility(View.GONE);
		}

		viewPager = (FpViewPager) root.findViewById(R.id.viewpager);
		viewPagerTab = (SmartTabLayout) root.findViewById(R.id.viewpagertab);

		Log.d("Debug", this + " onCreateView() " + viewPager +" " + viewPagerTab );

		// SmartTabLayout passes the pager's page-change callbacks on to this listener.
		viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				Log.d("sdf", "onPageSelected " + position);
				// The page fragment may not exist yet; in that case message keeps its previous
				// value.
				HomeContent item = (HomeContent) pagerAdapter.getPage(position);
				if (item != null) {
					message = new SelectHomeMessage();
					message.children = item.getTopic();
					message.parent = item.getParentTopic();
				}
				lastPosition = position;
				// A synthetic not-scrolled-down event reopens a collapsed strip, and then the
				// first-scroll guard is set again for the new page.
				HomeScrolled msg1 = new HomeScrolled();
				msg1.scrolledDown = false;
				onEvent(msg1);
				ignoreFirstScroll = true;
				updateViewTabColor(position);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		viewPagerTab.setViewPager(viewPager);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		EventBus.getDefault().post(new TopicChangedEvent(null, false));

		// A message already set, for example by onPageSelected, takes priority; otherwise saved
		// state is used before the request bundle.
		if (message == null) {
			if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SELECTED_HOME)) {
				message = savedInstanceState.getParcelable(EXTRA_SELECTED_HOME);
			} else {
				message = mRequestBundle.getParcelable(EXTRA_SELECTED_HOME);
			}
		}

		Log.d("Debug", this + " onActivityCreated() " + message );
	}

	@Override
	public void apiRequest(Boolean isFirstRequest) {
		// The result arrives in onSuccess tagged GET_MENU_HOME.
		mFanpageApiController.getMenuHome(null, isFirstRequest);
	}

	@Override
	public void onStart() {
		Log.d("Debug", this + " onStart()" );
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d("Debug", this + " onResume()" );
		super.onResume();
		EventBus.getDefault().post(new TopicsContainerEvent(TopicsContainerEvent.Container.HOME, false));

		HomeScrolled msg1 = new HomeScrolled();
		msg1.scrolledDown = false;
		onEvent(msg1);
		ignoreFirstScroll = true;
		UIUtils.resumeWebViews(getActivity());
		// onDestroyView nulls the adapter, so a recreated view reloads the menu here.
		if (pagerAdapter == null)
			getData();
	}

	@Override
	public void onPause() {
		Log.d("Debug", this + " onPause()" );
		super.onPause();
		EventBus.getDefault().post(new TopicsContainerEvent(TopicsContainerEvent.Container.HOME, true));
		UIUtils.pauseWebView(getActivity());
	}

	@Override
	public void onStop() {
		Log.d("Debug", this + " onStop()" );
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d("Debug", this + " onDestroyView()" );
		viewPagerOpen = true;
		// Detaching and nulling the tab view is why the animator update listeners check
		// viewPagerTab for null: an animation can still be running after the view is gone.
		viewPagerTab.setOnPageChangeListener(null);
		viewPagerTab.setViewPager(null);
		viewPagerTab = null;
		pagerAdapter = null;
		mViewPagerAnimatorSet = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lastPosition = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("Debug", "onSaveInstanceState()");
		outState.putParcelable(EXTRA_SELECTED_HOME, message);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Three cases are handled. A scroll-down while open and past the guard collapses the strip to
	 * 3dp. The first scroll-down while the guard is set only clears it. A scroll-up while closed
	 * expands the strip to 32dp. Every other combination does nothing.
	 */
	public void onEvent(HomeScrolled event) {
		if (event.scrolledDown && viewPagerOpen && !ignoreFirstScroll) {
			Log.d("Debug", "Close viewPager");
			viewPagerOpen = false;
			// Cancels any earlier animation so that two animators do not write the height at once.
			if (mViewPagerAnimatorSet != null) {
				mViewPagerAnimatorSet.cancel();
			}

			// Starting from the current height lets a reversal in mid-animation continue from
			// where the strip is.
			ValueAnimator animator = ValueAnimator.ofFloat(viewPagerTab.getHeight(), UIUtils.dpToPixels(getActivity(), 3));

			animator.setDuration(250);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					Float value = (Float) valueAnimator.getAnimatedValue();
					// The indicator fades as the strip shrinks: at fraction 0.4, alpha is
					// (int)(0.6 * 255) = 153.
					int alpha = (int) ((1 - valueAnimator.getAnimatedFraction()) * 255);
					if (viewPagerTab != null) {
						viewPagerTab.setSelectedIndicatorColors(Color.argb(alpha, 255, 255, 255));
						viewPagerTab.getLayoutParams().height = value.intValue();
						viewPagerTab.requestLayout();
					}
				}
			});
			mViewPagerAnimatorSet = new AnimatorSet();
			mViewPagerAnimatorSet.playTogether(animator);
			mViewPagerAnimatorSet.start();
		} else if (event.scrolledDown && viewPagerOpen && ignoreFirstScroll) {
			ignoreFirstScroll = false;
		} else if (!event.scrolledDown && !viewPagerOpen) {
			Log.d("Debug", "Open viewPager");
			viewPagerOpen = true;

			ValueAnimator animator = ValueAnimator.ofFloat(viewPagerTab.getHeight(), UIUtils.dpToPixels(getActivity(), 32));

			animator.setDuration(250);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					Float value = (Float) valueAnimator.getAnimatedValue();
					int alpha = (int) (valueAnimator.getAnimatedFraction() * 255);
					if (viewPagerTab != null) {
						viewPagerTab.setSelectedIndicatorColors(Color.argb(alpha, 255, 255, 255));
						viewPagerTab.getLayoutParams().height = value.intValue();
						viewPagerTab.requestLayout();
					}
				}
			});
			mViewPagerAnimatorSet = new AnimatorSet();
			mViewPagerAnimatorSet.playTogether(animator);
			mViewPagerAnimatorSet.start();
		}
	}

	@Override
	public void onSuccess(FanpageApiController.ApiResponse response) {


		// Only menu-home responses are handled here.
		if (response.networkCallType.equals(NetworkCallType.GET_MENU_HOME)) {
			Log.d("Debug", this +" onEvent() " + (message != null ? message.children : ""));

			try {
				contents = mFanpageApiController.parseMenuResponse(response);
				List<Topic> newsTopics = new ArrayList<>();
				Topic homeTopic = null;
				// Move the regional topics out of "news" to the top level
				for (Topic topic : contents) {
					// Subtopics of "news" labelled roma, napoli or milano (case-insensitive) are
					// collected. They are removed only after the inner loop, so the descendants
					// list is not changed while it is being iterated.
					if (topic.label.equalsIgnoreCase("news")) {
						inner:
						for (Topic subTopic : topic.descendants) {
							if (subTopic.label.equalsIgnoreCase("roma")) {
								newsTopics.add(subTopic);
								continue inner;
							} else if (subTopic.label.equalsIgnoreCase("napoli")) {
								newsTopics.add(subTopic);
								continue inner;
							} else if (subTopic.label.equalsIgnoreCase("milano")) {
								newsTopics.add(subTopic);
								continue inner;
							}
						}

						topic.descendants.removeAll(newsTopics);
					}

					// The home topic is found by a case-insensitive id match against the auth
					// API's home topic.
					if (topic.id.equalsIgnoreCase(fanpageAuthApi.getHomeTopic())) {
						homeTopic = topic;
					}
				}

				// The moved subtopics go to the end; customizeMenu later changes only the front of
				// the list.
				contents.addAll(newsTopics);


				setUIShown(true, false);
				FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());

				//Customize menu
				customizeMenu(homeTopic);

				for (Topic topic : contents) {
					Bundle b = new Bundle();

					// The page for the selected parent opens on the selected child topic. Every
					// page still receives its own topic as the parent.
					if (message != null && topic.equals(message.parent)) {
						b.putParcelable("com.lormelor.fanpage.EXTRA_TOPIC", message.children);
					} else {
						b.putParcelable("com.lormelor.fanpage.EXTRA_TOPIC", topic);
					}

					b.putParcelable("com.lormelor.fanpage.EXTRA_TOPIC_PARENT", topic);

					creator.add(getFragmentPagerItem(topic, b));
				}

				// Pages follow the order of contents, which keeps page, tab and list indexes
				// aligned.
				pagerAdapter = new FpFragmentStatePagerItemAdapter(getChildFragmentManager(), creator.create());

				// The tab provider has to be set before setViewPager below, because SmartTabLayout
				// creates its tab views in that call.
				viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
					@Override
					public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
						View tab = getActivity().getLayoutInflater().inflate(R.layout.tab_item_home, container, false);
						TextView text = (TextView) tab.findViewById(R.id.tabTitle);
						text.setText(contents.get(position).label.toUpperCase());
						int color = contents.get(position).color;
						// A topic whose color equals this fixed value gets a different text
						// selector from all other topics.
						text.setTextColor(getResources().getColorStateList(color != -2368813 ? R.color.tab_topic_text_selector : R.color.tab_news_text_selector));

						FontsUtils.setFont(tab.getContext(), "Lato-Regular.ttf", text);
						return tab;
					}
				});

				Log.d("Debug", "this.viewPager.setAdapter(pagerAdapter); " + viewPager);
				viewPager.setAdapter(pagerAdapter);
				viewPagerTab.setViewPager(viewPager);
				pagerAdapter.notifyDataSetChanged();
				viewPager.destroyDrawingCache();


				if (mShowHeadRequestAlert) {
					EventBus.getDefault().post(new AlertOverlayHideEvent());
				}
				// Clears the request flags only after the pager is built.
				isRequesting.set(false);
				isFirstRequest.set(false);

				if (message != null) {
					// lastIndexOf returns -1 when the parent is not among the contents; the
					// pager clamps the position it is given.
					int position = contents.lastIndexOf(message.parent);
					HomeDisplayMessage msg = new HomeDisplayMessage();
					msg.children = message.children;
					msg.parent = message.parent;
					EventBus.getDefault().postSticky(msg);
					int curPosition;
					// Position priority is lastPosition, then message.index, then the parent's
					// index. With no last position, a null index and the parent at 3, page 3 is
					// chosen; if lastPosition is 1, page 1 wins.
					if (lastPosition != null) {
						curPosition = lastPosition;
					} else if (message.index == null) {
						curPosition = position;
					} else {
						curPosition = message.index;
					}

					// Moving the pager fires onPageSelected, which recolors the tabs. Staying on
					// the same page fires no callback, so the colors are set directly.
					if (viewPager.getCurrentItem() != curPosition) {
						viewPager.setCurrentItem(curPosition, true);
					} else {
						updateViewTabColor(curPosition);
					}

					int color = contents.get(viewPager.getCurrentItem()).color;
					viewPagerTab.setBackgroundColor(color);
				}
			} catch (IOException e) {
				e.printStackTrace();
				setErrorScreen();
				setUIShown(false);
				isRequesting.set(false);
				isFirstRequest.set(false);
			}
		}
	}

	/**
	 * The page class depends on the label: an exact "Ultim'ora" gets LatestNewsFragment, a
	 * cucina-flavored topic gets HomeCucinaFragment, and everything else gets HomeFragment.
	 */
	protected FragmentPagerItem getFragmentPagerItem(Topic t, Bundle b) {
		return FragmentPagerItem.of(t.label, t.label.equals("Ultim'ora") ? LatestNewsFragment.class :
				(CommonUtilities.isCucinaFlavor(t) ? HomeCucinaFragment.class : HomeFragment.class), b);
	}

	/**
	 * Moves the home topic to index 0, then puts a synthetic latest-news topic in front of it
	 * unless the build is the cucina flavor. For example, [A, Home, B] becomes [Latest, Home, A,
	 * B]. The synthetic topic takes its color from the entry that Topic.equals matches through
	 * indexOf.
	 */
	protected void customizeMenu(Topic homeTopic) {
		Topic latestNews = new Topic();
		latestNews.id = FanpageAuthApi.getInstance(getContext()).getHomeTopic();
		latestNews.label = "Ultim'ora";
		latestNews.url = "http://www.news.example";
		latestNews.color = contents.get(contents.indexOf(latestNews)).color;

		contents.add(0, contents.remove(contents.indexOf(homeTopic)));

		if (!CommonUtilities.isCucinaFlavor()) {
			contents.add(0, latestNews);
		}
	}

	/**
	 * Posting sticky lets subscribers that register later still receive the current selection. The
	 * stored event then takes part in later onSuccess rebuilds and in saved state.
	 */
	public void onEvent(SelectHomeMessage event) {
		HomeDisplayMessage msg = new HomeDisplayMessage();
		msg.children = event.children;
		msg.parent = event.parent;
		EventBus.getDefault().postSticky(msg);
		message = event;
		int curPosition;
		if (event.index != null) {
			curPosition = event.index;
		} else {
			curPosition = contents.lastIndexOf(event.parent);
		}

		if (viewPager.getCurrentItem() != curPosition) {
			viewPager.setCurrentItem(curPosition, true);
		} else {
			updateViewTabColor(curPosition);
		}
		Log.d("Debug", event.children + " " + event.parent);
	}


	@Override
	public void onEvent(Exception event) {
		if (event.getMessage() != null && event.getMessage().equals("menu")) {
			setErrorScreen();
			setUIShown(false);
			isRequesting.set(false);
			isFirstRequest.set(false);
		}
	}


	/**
	 * Sets the strip background to the selected topic's color. Each tab's text selector is chosen
	 * by whether the selected color and that tab's own color equal the fixed value, which gives
	 * four combinations. The loop relies on the adapter count matching contents.size().
	 */
	protected void updateViewTabColor(int position) {
		int color = contents.get(position).color;
		viewPagerTab.setBackgroundColor(color);
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			TextView tv = (TextView) viewPagerTab.getTabAt(i).findViewById(R.id.tabTitle);
			int childColor = contents.get(i).color;
			if (color == -2368813) {
				tv.setTextColor(getResources().getColorStateList(childColor != -2368813 ? R.color.tab_topic_news_selected_text_selector : R.color.tab_news_text_selector_news_selected));
			} else {
				tv.setTextColor(getResources().getColorStateList(childColor != -2368813 ? R.color.tab_topic_text_selector : R.color.tab_news_text_selector));
			}

		}
	}
}
