/*
 * Builds the account settings list from four row sections chained into one MergeAdapter, filled
 * from a panel configuration fetched over the network. onActivityCreated creates the section
 * adapters once and reuses them whenever the view is recreated, and it routes each tap to the row
 * under it. onResume schedules getData two seconds later. apiRequest asks for the config panel,
 * and onSuccess rebuilds every section only for GET_ACCOUNT responses. The push-notification row
 * is also kept in a field, so the ringtone picker result that reaches onActivityResult can be
 * handed to it, and onDestroy clears and drops every adapter.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.Panel;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.helper.MergeAdapter;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.BottomRow;
import com.lormelor.fanpage.ui.widget.row.TopRow;
import com.lormelor.fanpage.ui.widget.row.account.FollowedTopicsRow;
import com.lormelor.fanpage.ui.widget.row.account.FontDimensionRow;
import com.lormelor.fanpage.ui.widget.row.account.MeteoRow;
import com.lormelor.fanpage.ui.widget.row.account.PushNotificationsRow;
import com.lormelor.fanpage.ui.widget.row.menu.AccountFeedbackRow;
import com.lormelor.fanpage.ui.widget.row.menu.AccountLoginRow;
import com.lormelor.fanpage.ui.widget.row.menu.AccountLogoutRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

public class AccountFragment extends FanpageListFragment {

	public static final String EXTRA_ACCOUNT_METEO = "com.lormelor.fanpage.EXTRA_ACCOUNT_METEO";

	/**
	 * Concatenates the section adapters in the order they are added, so list positions run through
	 * the notification, follow, meteo and links rows in turn.
	 */
	MergeAdapter mAccountContentAdapter;
	AccountContentAdapter mNotificationAdapter;
	AccountContentAdapter mFollowAdapter;
	AccountContentAdapter mMeteoAdapter;
	AccountContentAdapter mLinksAdapter;
	/**
	 * Row built by the latest successful onSuccess; it stays null until the first panel parse
	 * succeeds and is replaced on each rebuild.
	 */
	PushNotificationsRow pushNotificationsRow;

	public static AccountFragment newInstance() {
		AccountFragment frag = new AccountFragment();

		return frag;
	}

	public AccountFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// cambiamento di inhibit del topic
		EventBus.getDefault().post(new TopicChangedEvent(null, false));
		
		// Posted every time the activity is created for this fragment, so returning to the screen
		// reports a new view.
		EventBus.getDefault().post(
				new AnalyticsViewEvent("Impostazioni", "Pagina principale"));

		// adapter
		ListView lv;
		// If getListView throws, setup stops here and the fragment is left with no adapter set and
		// no click listener.
		try {
			lv = getListView();
		} catch (Exception e) {
			return;
		}

		// colore background canvas tema
		getView().findViewById(R.id.canvas_content).setBackgroundResource(
				android.R.color.white);

		// The adapter fields live on the fragment rather than the view, so they are built only on
		// the first pass. Each section gets a null header title, so hasHeaderView is false for all
		// four.
		if (mAccountContentAdapter == null) {
			mAccountContentAdapter = new MergeAdapter(getActivity());

			final LayoutInflater inflater = getActivity().getLayoutInflater();

			mNotificationAdapter = new AccountContentAdapter(getActivity(), inflater, null);
			mFollowAdapter = new AccountContentAdapter(getActivity(), inflater, null);
			mMeteoAdapter = new AccountContentAdapter(getActivity(), inflater, null);
			mLinksAdapter = new AccountContentAdapter(getActivity(), inflater, null);
			
			mAccountContentAdapter.addAdapter(mNotificationAdapter);
			
			mAccountContentAdapter.addAdapter(mFollowAdapter);
			mAccountContentAdapter.addAdapter(mMeteoAdapter);
			mAccountContentAdapter.addAdapter(mLinksAdapter);

		} else {
			// For a reused adapter whose data has already loaded once, the list is shown
			// immediately instead of waiting behind the progress view.
			if (!isFirstRequest.get()) {
				setListShownNoAnimation(true);
			}
		}
		setListAdapter(mAccountContentAdapter);
	

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// ListView positions count header views, so their number is subtracted to index
				// into the merged adapter. The cast assumes every item in every section is an
				// AbstractRow.
				AbstractRow menuRow = (AbstractRow) mAccountContentAdapter
						.getItem(position - lv.getHeaderViewsCount());
				menuRow.onTapped();
			}
		});

	}


	@Override
	public void onDestroy() {

		// Detaches the anonymous listener, which holds a reference to this fragment and to its
		// adapter field.
		if (mList != null){
			mList.setOnItemClickListener(null);	
		}
	
		// Each section is emptied and dropped before the merged adapter, releasing the rows and
		// the activity context they were built with.
		if (mNotificationAdapter!=null){
			
			mNotificationAdapter.clear();
			mNotificationAdapter = null;
		}
		if (mFollowAdapter!=null){
			
			mFollowAdapter.clear();
			mFollowAdapter = null;
		}
		if (mMeteoAdapter!=null){
			
			mMeteoAdapter.clear();
			mMeteoAdapter = null;
		}
		if (mLinksAdapter!=null){
			
			mLinksAdapter.clear();
			mLinksAdapter = null;
		}
		if (mAccountContentAdapter!=null){
			
			mAccountContentAdapter.clear();
			mAccountContentAdapter = null;
		}
		super.onDestroy();
	}
	
	/**
	 * API
	 */
	@Override
	public void apiRequest(Boolean isRefresh) {
		// network request
		mFanpageApiController.getConfigPanel(null, true);
	}

	/**
	 * API callback
	 */
	@Override
	public void onSuccess(FanpageApiController.ApiResponse response) {
		// Responses of any other call type are ignored here and never reach super.onSuccess.
		if (response.networkCallType.equals(NetworkCallType.GET_ACCOUNT)) {
			super.onSuccess(response);

			// clear adapters
			mNotificationAdapter.clear();
			// All sections are emptied before rebuilding so a repeated response doesn't duplicate
			// rows. If parsing then fails, the list stays empty.
			mFollowAdapter.clear();
			mMeteoAdapter.clear();
			mLinksAdapter.clear();

			// Any exception while parsing the panel or building rows goes to onFailure, and
			// isFirstRequest is then left unchanged.
			try {
				
				// get panel configuration from response

				Panel panelConfig = FanpageApiController.getInstance()
					.parsePanelResponse(response);

				// top spacer
				mNotificationAdapter.add(new TopRow(R.layout.listitem_top_color, null));

				// push notifications
				pushNotificationsRow = new PushNotificationsRow(getActivity(), this, panelConfig, mAuthApi);
				// Stored in the field as well as the adapter so a later ringtone pick can reach
				// this exact row.
				mNotificationAdapter.add(pushNotificationsRow);

				// aggiungo se non e' cookist flavor
				if(!CommonUtilities.isCookistFlavor()) {
					// followed stories
					mFollowAdapter.add(new FollowedTopicsRow(
							getActivity(),
							"Storie che segui",
							"story",
							panelConfig.followed.stories, 
							R.plurals.story_follow, 
							R.string.no_story));
				}

				// account font dimension
				mFollowAdapter.add(new FontDimensionRow(getActivity(),
						panelConfig, mAuthApi));

				// meteo settings
				mMeteoAdapter.add(new MeteoRow(getActivity(), panelConfig));

				// mAccountFeedbackRow
				mLinksAdapter.add(new AccountFeedbackRow(getActivity()));

				// logout / login row
				if (mAuthApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_USER)) {
					// Users with at least ROLE_USER get a logout row and everyone else a login
					// row, so the links section holds feedback, one auth row and the bottom
					// spacer.
					mLinksAdapter.add(new AccountLogoutRow(getActivity(),mAuthApi));
				} else {
					mLinksAdapter.add(new AccountLoginRow(getActivity()));
				}

				// space bottom
				mLinksAdapter.add(new BottomRow(R.layout.listitem_space));

				// indicates that first request is executed
				isFirstRequest.set(false);


			} catch (Exception e) {
				// inner failure
				e.printStackTrace();
				// Parse and row-building failures take the same path as network failures.
				onFailure(e);

			}
		}
	}

	@Override
	public void onFailure(Exception e) {
		super.onFailure(e);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The Handler is created on the main thread, so getData runs on the UI thread two seconds
		// after every resume, including the first one.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getData();
			}
		}, 2000);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Additional method
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Debug", "onActivityResult " + requestCode + " " + resultCode);
		
		// RINGTONE_CODE is matched to the ringtone picker result; the chosen ringtone goes to
		// the current push row if one has been built.
		if (requestCode == PushNotificationsRow.RINGTONE_CODE && resultCode == Activity.RESULT_OK){
			 Uri uri = data
                     .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			 
			 if (pushNotificationsRow!=null)
					pushNotificationsRow.setRingtone(uri);
				
		}
		

	}
	/**
	 * 
     * Application layout adapter
     *
     */
    class AccountContentAdapter extends ImprovedArrayAdapter<AbstractRow> {

    	/**
    	 * Title for the embedded header. A null title, as every section here gets, makes
    	 * hasHeaderView report false.
    	 */
    	String mHeaderTitle;

        public AccountContentAdapter(Context context, LayoutInflater layoutInflater, String headerTitle) {
            super(context, layoutInflater);
            
            mHeaderTitle = headerTitle;
        }

        /**
         * Rows render themselves from the inflater. The superclass view is used only when the item
         * at the position is null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	AbstractRow _item = this.getItem(position);
            if (_item != null) {
                return _item.getView(getLayoutInflater(), convertView, parent, false);

            }
            return super.getView(position, convertView, parent);
        }

        @Override
        public boolean isEnabled(int position) {

            AbstractRow item = this.getItem(position);
            if (item != null) {
                // Only rows that report themselves tappable can be clicked, and those are the rows
                // whose onTapped the list listener calls.
                return item.isTappable();
            } else {
                return super.isEnabled(position);
            }
        }
        

        /**
         * Embedded header
         * 
         */
        public View getHeaderView(View convertView, ViewGroup parent) {

        	// A fresh header view is inflated on each call; convertView is not reused.
        	View content = getLayoutInflater().inflate(R.layout.listitem_menu_title,
    				parent, false);
            TextView headerTitle = (TextView) content.findViewById(R.id.title);
            
            headerTitle.setText(mHeaderTitle);
            
            // set font
            FontsUtils.setFont(getContext(), "HelveticaNeue-Bd.ttf", headerTitle);

            return content;
        }

        @Override
        public boolean hasHeaderView() {
        	
            return mHeaderTitle != null;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

    }
}
