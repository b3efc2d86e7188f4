/*
 * Shows a list of followed items (categories, authors, weather localities or stories) that arrives
 * ready-made in the fragment arguments, so nothing is loaded over the network. The origin string
 * passed with the list decides the analytics event, the title row, the row type for each item and
 * whether the floating button appears. onActivityCreated reads the arguments, builds or clears the
 * adapter, wires clicks and then calls loadTopics to add the rows. Between onResume and onPause
 * the fragment listens on the EventBus, where a posted FollowedTopicRow is taken out of the list
 * and a posted Exception shows an error toast.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.FragmentAttached;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.TopRow;
import com.lormelor.fanpage.ui.widget.row.account.FollowedLocalityRow;
import com.lormelor.fanpage.ui.widget.row.account.FollowedTopicRow;
import com.lormelor.fanpage.ui.widget.row.account.TitleRow;
import com.lormelor.fanpage.ui.widget.row.recommended.NoRecommendendContentsRow;
import com.lormelor.fanpage.util.UIUtils;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TopicsListFragment extends ListFragment {

	private View mProgressContainer;
	private View mContentContainer;
	/**
	 * Items to list, read from the arguments in onActivityCreated; null or empty leads to a
	 * placeholder row instead of item rows.
	 */
	ArrayList<Topic> mTopics;
	ArrayList<Topic> mChannels;
	FanpageApiController mApi;
	Activity mActivity;
	/**
	 * Must be non-null: it is compared with equals before any check. Only "category", "author",
	 * "meteo" and "story" match a branch; any other value gets no analytics event and no title
	 * row.
	 */
	String mContentOrigin;
	protected FloatingActionButton fab;

    public static final String EXTRA_TOPICS = "com.lormelor.fanpage.EXTRA_TOPICS";
	public static final String EXTRA_TOPIC_ORIGIN = "com.lormelor.fanpage.EXTRA_TOPIC_ORIGIN";

	/**
	 * List adapter
	 */
	TopicsAdapter mTopicsAdapter;

	/**
	 * Keeps the list and origin in the arguments rather than in fields, so they are still there
	 * when the framework recreates the fragment.
	 */
	public static TopicsListFragment newInstance(
			ArrayList<Topic> categories, String contentOrigin) {
		TopicsListFragment f = new TopicsListFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(EXTRA_TOPICS, categories);
		args.putString(EXTRA_TOPIC_ORIGIN, contentOrigin);

		f.setArguments(args);
		return f;
	}

	/**
	 * The framework needs this public no-argument constructor to recreate the fragment; all data
	 * comes from the arguments set by newInstance.
	 */
	public TopicsListFragment() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the controller
		mApi = FanpageApiController.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_list, null);

		fab = (FloatingActionButton) view.findViewById(R.id.fab);

		// List View
		mProgressContainer = view.findViewById(R.id.canvas_content_progress);
		mContentContainer = view.findViewById(R.id.canvas_content);

		// The rows come straight from the arguments with no loading step, so the progress view is
		// hidden and the content shown at once.
		mProgressContainer.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// EventBus refuses a second registration of the same subscriber, so the check avoids that
		// when onResume runs while still registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onPause() {
		// Events posted while the fragment is paused are not delivered here, so row removals and
		// error toasts happen only while it is on screen.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

    @SuppressWarnings("unused")
    public void onEvent(final FollowedTopicRow row) {
        mTopicsAdapter.remove(row);
        Toast.makeText(mActivity, "Operazione Eseguita", Toast.LENGTH_SHORT)
                .show();
    }

    @SuppressWarnings("unused")
    public void onEvent(Exception ignored) {
        Toast.makeText(mActivity, "Errore! Riprova", Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		EventBus.getDefault().post(new TopicChangedEvent(null, false));
		mTopics = getArguments()
				.getParcelableArrayList(EXTRA_TOPICS);
		mContentOrigin = getArguments().getString(
				EXTRA_TOPIC_ORIGIN);
		// The origin picks the analytics screen name; the same origin is used again in loadTopics
		// to choose rows.
		if (mContentOrigin.equals("category")) {
			EventBus.getDefault().post(
					new AnalyticsViewEvent("Impostazioni",
							"Lista categorie seguite"));
		} else if (mContentOrigin.equals("author")) {
			EventBus.getDefault()
					.post(new AnalyticsViewEvent("Impostazioni",
							"Lista autori seguiti"));
		} else if (mContentOrigin.equals("meteo")) {
			EventBus.getDefault()
					.post(new AnalyticsViewEvent("Impostazioni",
							"Lista località meteo seguite"));
		} else if (mContentOrigin.equals("story")) {
			EventBus.getDefault()
					.post(new AnalyticsViewEvent("Impostazioni",
							"Lista storie seguite"));
		}
		final ListView listView;
		// If the list view can't be obtained, setup stops here and no adapter, click listener or
		// rows are set.
		try {
			listView = getListView();
		} catch (Exception e) {
			return;
		}

		listView.setDivider(null);

		final LayoutInflater inflater = getActivity().getLayoutInflater();

		// The adapter survives view recreation, so its rows are cleared before loadTopics fills it
		// again for a rebuilt view.
		if (mTopicsAdapter == null) {
			mTopicsAdapter = new TopicsAdapter(getActivity(), inflater);
		} else {
			mTopicsAdapter.clear();
		}

		setListAdapter(mTopicsAdapter);

		// Positions from the ListView count header views, so the header count is subtracted to
		// index the adapter: with one header, raw position 3 is adapter item 2. Each row decides
		// what a tap does.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int rawPosition, final long arg3) {
				Log.d("Debug", "onItemClick " + rawPosition);
				final AbstractRow item = mTopicsAdapter.getItem(rawPosition
						- listView.getHeaderViewsCount());
				item.onTapped();
			}
		});

		loadTopics();

		EventBus.getDefault().post(new FragmentAttached());
	}

	@Override
	public void onDestroyView() {
		try {
			if (getListView() != null) {
				if (fab != null)
					fab.attachToListView(getListView());
				getListView().setOnItemClickListener(null);
				getListView().setAdapter(null);
			}
		} catch (Exception e) { /* Do nothing */
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Emptying and dropping the adapter releases the rows and the views they hold once the
		// fragment is finished.
		if (mTopicsAdapter != null) {
			mTopicsAdapter.clear();
			mTopicsAdapter = null;
		}
		if (fab != null) {
			fab.setOnClickListener(null);
		}
		super.onDestroy();
	}

	/**
	 * Rows are added in a fixed order: the TopRow at position 0, then either a placeholder or a
	 * title row followed by one row per item in the order of mTopics.
	 */
	private void loadTopics() {

		mTopicsAdapter.add(new TopRow(R.layout.listitem_top_color, null), false);

		// With no items only "category" and "author" get a placeholder; "meteo" and "story" show
		// just the top row.
		if (mTopics == null || mTopics.isEmpty()) {
			if (mContentOrigin.equals("category")) {
				mTopicsAdapter.add(new NoRecommendendContentsRow(mActivity,
						R.layout.listitem_category_nocontents), true);
			} else if (mContentOrigin.equals("author")) {
				mTopicsAdapter.add(new NoRecommendendContentsRow(mActivity,
						R.layout.listitem_author_nocontents), true);
			}
		} else {

            // Only the category list shows the floating button, which opens
            // TopicsContainerFragment; attaching it to the list ties the button to the list's
            // scrolling.
            if (mContentOrigin.equals("category")) {
                mTopicsAdapter.add(new TitleRow(getActivity(),
                        getString(R.string.topic), false), true);
                fab.setVisibility(View.VISIBLE);
                customizeFab(fab);
                fab.attachToListView(getListView());
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFabClick();
                    }
                });
            } else if (mContentOrigin.equals("author")) {
                mTopicsAdapter.add(new TitleRow(getActivity(),
                        getString(R.string.author), false), true);
            } else if (mContentOrigin.equals("meteo")) {
                mTopicsAdapter.add(new TitleRow(getActivity(),
                        "Località che segui", false), true);
            } else if (mContentOrigin.equals("story")) {
                mTopicsAdapter.add(new TitleRow(getActivity(),
                        "Storie che segui", false), true);
            }

			// Weather localities get FollowedLocalityRow, every other origin FollowedTopicRow;
			// each row gets the API controller, the item, the origin, mChannels and the activity.
			for (Topic topic : this.mTopics) {
				if (mContentOrigin.equals("meteo")) {
					mTopicsAdapter.add(new FollowedLocalityRow(
							mApi, topic, mContentOrigin, mChannels, getActivity()), true);
				} else {
					mTopicsAdapter.add(new FollowedTopicRow(mApi,
							topic, mContentOrigin, mChannels, getActivity()),
							true);
				}
			}
		}
	}

	public void onFabClick() {
		UIUtils.replaceFragment(getActivity().getSupportFragmentManager(),
				TopicsContainerFragment.newInstance());
	}

	public void customizeFab(FloatingActionButton fab) {
		fab.setColorNormal(getResources().getColor(R.color.fab_color_normal));
		fab.setColorPressed(getResources().getColor(R.color.fab_color_pressed));
		fab.setColorRipple(getResources().getColor(R.color.fab_color_ripple));
		fab.setImageDrawable(getResources().getDrawable(R.drawable.add_fl));
	}

	public FloatingActionButton getFab() {
		return fab;
	}

	/**
	 * Returns true whatever the origin, even for lists where loadTopics never shows the button.
	 */
	public boolean isFabEnabled() {
		return true;
	}

	/**
	 * Delegates all per-row work to the AbstractRow items: each row builds its own view from the
	 * recycled convertView, and a row that isn't tappable is disabled so the ListView delivers no
	 * click for it.
	 */
	private class TopicsAdapter extends ImprovedArrayAdapter<AbstractRow> {
		public TopicsAdapter(Context context, LayoutInflater inflater) {
			super(context, inflater);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AbstractRow item = getItem(position);
			return item.getView(getLayoutInflater(), convertView, parent, false);
		}

		@Override
		public boolean isEnabled(final int position) {
			final AbstractRow item = getItem(position);
			return item.isTappable();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
    }
}
