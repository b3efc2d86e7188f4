/*
 * Shows a wizard of topics as ViewPager tabs, one SuggestedTopicFragment page per topic returned
 * by getMenuWizard, each with a tab in the topic's own colour. Before the wizard has been
 * displayed, referrer values in SharedPreferences can move a campaign topic to the first tab and
 * pass a sorted filter array to its page. onResume fetches only while pagerAdapter is null, and
 * onDestroyView resets it, so each new view loads the list again. onPause replays stored
 * TopicAction records as analytics events and starts the follow sync service when the auth API
 * reports the wizard as displayed.
 */
package com.lormelor.fanpage.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.persistence.dao.TopicActionDAO;
import com.lormelor.fanpage.persistence.model.TopicAction;
import com.lormelor.fanpage.synch.SynchFollowService;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.AnalyticsEvent;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.event.TopicsContainerEvent;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;

public class TopicsContainerFragment extends FanpageNetworkFragment {

	/**
	 * Used as a fragment argument, as a saved-state key and as an argument for the first page.
	 */
	public static final String AUTO_SELECT = "com.lormelor.fanpage.AUTO_SELECT";
	private FanpageAuthApi authApi;
	private ViewPager viewPager;
	private SmartTabLayout viewPagerTab;
	private PagerAdapter pagerAdapter;
	private boolean mAutoSelect;

	public static TopicsContainerFragment newInstance() {
		return newInstance(false);
	}
	
	public static TopicsContainerFragment newInstance(boolean autoSelect) {

		TopicsContainerFragment f = new TopicsContainerFragment();

		Bundle b = new Bundle();
		b.putBoolean(AUTO_SELECT, autoSelect);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFragmentView(R.layout.fragment_topics_container);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Debug", "onCreateView()");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
		return view;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		EventBus.getDefault().post(new TopicChangedEvent(null, false));

		EventBus.getDefault().post(new AnalyticsViewEvent("Impostazioni", "Selezione Categorie"));

		// A saved value wins over the original arguments, so a recreated fragment keeps the flag
		// it saved.
		if (savedInstanceState != null && savedInstanceState.containsKey(AUTO_SELECT)) {
			mAutoSelect = savedInstanceState.getBoolean(AUTO_SELECT);
		}
		else
			mAutoSelect = mRequestBundle.getBoolean(AUTO_SELECT);
		authApi = FanpageAuthApi.getInstance(getActivity());
	}
	
	@Override
	public void onResume() {
		Log.d("Debug", "onResume()");
		super.onResume();
		// Posted with false here and with true in onPause, bracketing the time the wizard is
		// visible.
		EventBus.getDefault().post(new TopicsContainerEvent(TopicsContainerEvent.Container.WIZARD, false));
		// pagerAdapter is null before the first successful response and after onDestroyView.
		if (pagerAdapter == null)
			getData();
	}
	
	@Override
	public void apiRequest(Boolean append) {
		mFanpageApiController.getMenuWizard(append);
	}
	
	@Override
	public void onStart() {
		Log.d("Debug", "onStart()");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.d("Debug", "onPause()");
		super.onPause();
		EventBus.getDefault().post(new TopicsContainerEvent(TopicsContainerEvent.Container.WIZARD, true));
		// When the wizard counts as displayed, each stored TopicAction becomes an analytics event,
		// then the sync service starts; the Realm instance opened here is closed after the loop.
		final boolean firstTimeWizard = fanpageAuthApi.isWizardDisplayed();
		if (firstTimeWizard) {
			Realm realm = Realm.getDefaultInstance();
			for (TopicAction topicAction : (new TopicActionDAO()).list(TopicAction.class, realm)) {
				// Example: followed and redazionale gives "Follow_Redazionale"; not followed and
				// not redazionale gives "Unfollow_Suggerito".
				String analyticsAction = (topicAction.isFollowed()?"Follow":"Unfollow") + "_" + (topicAction.isRedazionale()?"Redazionale":"Suggerito");
				Log.d("Debug", "analyticsAction "+analyticsAction);
				EventBus.getDefault().post(new AnalyticsEvent(null, "Wizard", analyticsAction, topicAction.getLabel()));
			}
			realm.close();
			SynchFollowService.startActionSynchFollow(getActivity());
		}

	}

	@Override
	public void onStop() {
		Log.d("Debug", "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d("Debug", "onDestroyView()");
		super.onDestroyView();
		pagerAdapter = null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Saves the flag so onActivityCreated can restore it.
		if (bundle != null)
			bundle.putBoolean(AUTO_SELECT, mAutoSelect);
		super.onSaveInstanceState(bundle);
    }
	
	
	@SuppressWarnings("serial")
	@Override
	public void onEvent(FanpageApiController.ApiResponse payload) {

		// Other call types are ignored.
		if (payload.networkCallType.equals(NetworkCallType.GET_MENU_WIZARD))
			try {
				final ArrayList<Topic> contents = mFanpageApiController.getMapper()
						.readValue(payload.getPayload(), new TypeReference<ArrayList<Topic>>() {});
				
				// Unregisters after the first parsed wizard list, so this instance receives no
				// later bus events.
				EventBus.getDefault().unregister(this);
				Log.d("Debug", "onEvent()");
				setUIShown(true, false);

				final FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
				boolean autoSelectCampaign = false;
				String[] filter = null;
				Topic campaignTopic = null;
				// Campaign handling runs only while the wizard has not yet been displayed.
				if (!authApi.isWizardDisplayed()) {

					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
	                String source = sharedPrefs.getString("utm_source", "");
	                // utm_content must hold at least two comma-separated items: the first is a
	                // topic id and the rest are filters. For example "12,b,a" selects topic "12"
	                // with filter ["a","b"] after sorting. The topic is found through Topic.equals
	                // against a Topic carrying only the id.
	                if (source.equalsIgnoreCase("fanpage") || source.equalsIgnoreCase("google")) {
	                    Log.d("ReferrerReceiver", "Installation from "+source+" campaign");
	                    String utm_content = sharedPrefs.getString("utm_content", "");
	                    if (!utm_content.isEmpty()) {
		                    String[] split = utm_content.split(",");
		                    if (split != null && split.length>1) {
		                    	String home = split[0];
		                    	campaignTopic = new Topic();
		                    	campaignTopic.id = home;
		                    	int indexOf = contents.indexOf(campaignTopic);
		                    	
		                    	if (indexOf != -1) {
		                    		Log.d("ReferrerReceiver", "Selected Home "+home);
			                    	autoSelectCampaign = true;
				                    filter = Arrays.copyOfRange(split, 1, split.length);
				                    Arrays.sort(filter);
				                    Log.d("ReferrerReceiver", "Selected parameters " + Arrays.toString(filter));
				                    // Moving the campaign topic to the front makes it page 0, so
				                    // it also receives AUTO_SELECT.
				                    Topic remove = contents.remove(indexOf);
				                    contents.add(0, remove);
		                    	}
		                    }
	                    }
	                }
				}
				
				// i counts pages so that only the first page gets the AUTO_SELECT flag.
				int i = 0;
				for (Topic t : contents) {
					Bundle args = new Bundle();
					args.putString("com.lormelor.fanpage.CHANNEL", t.id);
					
					if (i==0)
						args.putBoolean(AUTO_SELECT, mAutoSelect);
					
					if (autoSelectCampaign) {
						if (t.equals(campaignTopic)) {
							args.putStringArray("com.lormelor.fanpage.AUTO_SELECT_CAMPAIGN", filter);
						}
					}
					creator.add(FragmentPagerItem.of(t.label,
							SuggestedTopicFragment.class, args));
					i++;
				}

				pagerAdapter = new FragmentStatePagerItemAdapter(
						getChildFragmentManager(), creator.create());

				// Tab positions index contents directly, which matches the pages because both come
				// from the same reordered list. Each tab shows the upper-cased label on a 10dp
				// rounded background in the topic colour, 20% lighter when pressed.
				viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {

					@Override
					public View createTabView(ViewGroup container, final int position, PagerAdapter adapter) {
						View tab = getActivity().getLayoutInflater().inflate(R.layout.tab_item_wizard, container, false);
						TextView txt = ((TextView)tab.findViewById(R.id.tabTitle));
						txt.setText(contents.get(position).label.toUpperCase());
						FontsUtils.setFont(tab.getContext(), "Lato-Regular.ttf", txt);
						
						StateListDrawable stateListDrawable = new StateListDrawable();
						int conv = (int) UIUtils.convertDpToPixel(10f, tab.getContext());
				        GradientDrawable gd = new GradientDrawable();
				        gd.setCornerRadius(conv);
				        gd.setColor(UIUtils.lighter(contents.get(position).color, 0.2f));

				        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, gd);
				        
				        GradientDrawable gd1 = new GradientDrawable();
				        gd1.setCornerRadius(conv);
				        gd1.setColor(contents.get(position).color);
				        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, gd1);
				        
				        // setBackground exists only from API 16, so older devices use
				        // setBackgroundDrawable.
				        if (Build.VERSION.SDK_INT < 16){
				        	tab.setBackgroundDrawable(stateListDrawable);
				        }else{
				        	tab.setBackground(stateListDrawable);
				        }

						return tab;
					}
				});

				viewPager.setAdapter(pagerAdapter);
				viewPagerTab.setViewPager(viewPager);
				// Indicator and divider both take the colour of the topic at that position.
				viewPagerTab.setCustomTabColorizer(new SmartTabLayout.TabColorizer() {

					@Override
					public int getIndicatorColor(int position) {
						return contents.get(position).color;
					}

					@Override
					public int getDividerColor(int position) {
						return contents.get(position).color;
					}
				});
				if (mShowHeadRequestAlert)
					EventBus.getDefault().post(new AlertOverlayHideEvent());
				// Both flags are reset on success here and also in onEvent(Exception) after an
				// error.
				isRequesting.set(false);
				isFirstRequest.set(false);

			} catch (Exception e) {
				// Any parse or UI error here is handed to onFailure.
				onFailure(e);
			}

	}

	@Override
	public void onEvent(Exception e) {
		// Shows the error screen and clears the request flags so a later getData can retry.
		setErrorScreen();
		setUIShown(false);
		isRequesting.set(false);
		isFirstRequest.set(false);
	}
}
