/*
 * Shows a searchable list of weather localities in two sections: followed localities first, then
 * either the main localities or every locality matching a typed prefix. Loading takes two steps.
 * getData asks the API for the locality lists, onSuccess parses them, then requests the config
 * panel, whose callback fills the followed rows and then the starred rows before revealing the
 * list. Typing in the filter box runs both adapters' filters. Tapping a row stores it as the
 * weather location, broadcasts a widget update and posts a LoadMeteoEvent.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.MeteoLocations;
import com.lormelor.fanpage.api.model.Panel;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.helper.ImprovedAbstractRowAdapter;
import com.lormelor.fanpage.helper.MergeAdapter;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.ContentDownloadErrorEvent;
import com.lormelor.fanpage.ui.event.LoadMeteoEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.account.MeteoLocationRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.widget.MeteoWidgetProvider;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for the locality-list request, while the config-panel request uses a
 * separate anonymous callback created in onSuccess.
 */
public class MeteoLocalityFragment extends ImprovedListFragment implements FanpageApiController.APICallback {
	private static final String LOG_TAG = "MeteoLocalityFragment";
	FanpageApiController mApi;		

	MergeAdapter mAdapter;
	LocalityAdapter mLocalityAdapter;
	FollowedLocalityAdapter mFollowedAdapter;
	
	/**
	 * Holds the same list object as mLocations.starred, so entries removed from it in the panel
	 * callback are also removed from the parsed response.
	 */
	ArrayList<String> mStarredList;
	ArrayList<String> mLocationsList;	
	ArrayList<ArrayList<String>> mFollowedList;
	
	EditText mFilterText;	
	ArrayList<Topic> mFollowed;
	MeteoLocationRow mLocationRowSelected;
	
	/**
	 * Parsed response kept so LocalityAdapter's filter can search its full data list on every
	 * keystroke.
	 */
	MeteoLocations mLocations;
	
	/**
	 * Held by onPause and by the panel callback's onComplete, so a pause cannot run while that
	 * callback is adding rows, and the reverse.
	 */
	Object destroyLock = new Object();

	
	public static MeteoLocalityFragment newInstance(){
		MeteoLocalityFragment f = new MeteoLocalityFragment();
		return f;
	}
	
	@Override
	public void onDestroyView() {		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {		
		hideKeyboard();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {		
		hideKeyboard();
		super.onStop();
	}

	/**
	 * Takes destroyLock so the fragment does not pause halfway through the asynchronous row
	 * building in the panel callback.
	 */
	@Override
	public void onPause() {
		synchronized (destroyLock) {
			hideKeyboard();
			super.onPause();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentView(R.layout.fragment_meteo_locality_list);
		mApi = FanpageApiController.getInstance();
		setHasOptionsMenu(true);
		Log.d(LOG_TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().post(new TopicChangedEvent(null, false));
		setMaxSfrens(0);				

		final ListView listView;
		// getListView throws when the fragment has no content view, and setup is then skipped
		// entirely.
		try{
			listView = getListView();
		} catch (Exception iseFragmentDetached) {
			return;
		}
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The adapters survive view recreation, so they are built once; on later calls the list is
		// shown at once unless the first load is still pending.
		if(mAdapter==null) {
			mLocalityAdapter = new LocalityAdapter(getActivity(), inflater);
			mFollowedAdapter = new FollowedLocalityAdapter(getActivity(), inflater);
			mAdapter = new MergeAdapter(getActivity());
			mAdapter.addAdapter(mFollowedAdapter);
			mAdapter.addAdapter(mLocalityAdapter);
		} else {	
			// Once the first load has finished, the rows already exist and the list is revealed
			// without waiting for a new request.
			if(!isFirstRequest.get()) setListShownNoAnimation(true);
		}		
				
		setListAdapter(mAdapter);
		
		// Handles a row tap: saves the location, refreshes the widget, moves the highlight, resets
		// the filter, then asks for the weather to load.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {          
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	// Subtracts the ListView's own header views, because MergeAdapter positions start
            	// after them; a tap at position 3 with 1 header reads merged item 2.
            	MeteoLocationRow selectedLocation = (MeteoLocationRow) mAdapter.getItem(position - listView.getHeaderViewsCount());
            	String location = selectedLocation.getLabel();
            	String url = selectedLocation.getURL();
            	CommonUtilities.setMeteo(getActivity(), location, url);
            	
            	// Sends an APPWIDGET_UPDATE broadcast addressed to MeteoWidgetProvider so the
            	// widget picks up the location just saved by setMeteo.
            	Intent intent = new Intent(getActivity(), MeteoWidgetProvider.class);
            	intent.setAction( android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE );
                intent.putExtra( android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ R.xml.widget_meteo } );
                getActivity().sendBroadcast( intent );

                // Only one row is highlighted at a time, so the previous selection is cleared
                // before the tapped row is marked.
                if (mLocationRowSelected != null) mLocationRowSelected.setSelected(false);
            	mLocationRowSelected = (MeteoLocationRow) mAdapter.getItem(position - listView.getHeaderViewsCount());
            	mLocationRowSelected.setSelected(true);
            	
            	// Clearing a non-empty filter triggers onTextChanged with an empty string, which
            	// restores the unfiltered sections and shows the header again.
            	if (mFilterText != null && !mFilterText.getText().toString().matches("")) {
                	mFilterText.setText("");
                	mFilterText.clearFocus();
            		hideKeyboard();
            	}

            	if(getActivity()!=null) EventBus.getDefault().post(new LoadMeteoEvent());
            }
        });


		// The filter box exists only in the inflated layout, so the watcher is attached only when
		// the view is present.
		if (getView()!=null) {
			mFilterText = (EditText) getView().findViewById(R.id.filterText);
	        mFilterText.addTextChangedListener(new TextWatcher() {
	            public void afterTextChanged(Editable s) {}
	 
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	 
	            // Filters both sections on every change; the header is visible only while the box
	            // is empty and hidden as soon as any text is typed.
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                mLocalityAdapter.getFilter().filter(s.toString());	 	
	                mFollowedAdapter.getFilter().filter(s.toString());

	    			if (s.length()==0) {
	    				if(getView().findViewById(R.id.header).getVisibility()==View.GONE)
	    					getView().findViewById(R.id.header).setVisibility(View.VISIBLE);
			        	} else {
			        		if(getView().findViewById(R.id.header).getVisibility()==View.VISIBLE)
			        		getView().findViewById(R.id.header).setVisibility(View.GONE);
			        	}
	            }
	        });
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume starts a request; later resumes reuse the rows already loaded
		// until onComplete of the panel callback clears isFirstRequest.
		if(isFirstRequest.get()) getData();
		Log.d(LOG_TAG, "onResume");
	}

	@Override
	public void customizeFab(FloatingActionButton fab) {
	}

	@Override
	public boolean isFabEnabled(){
		return false;
	}

	@Override
	public void onFabClick() {		
	}

	/**
	 * Handles only GET_METEO_LOCATIONS responses; any parse or setup exception is routed to this
	 * fragment's onFailure.
	 */
	@Override
	public void onSuccess(FanpageApiController.ApiResponse response) {
		if (response.networkCallType.equals(NetworkCallType.GET_METEO_LOCATIONS)){
			Log.d(LOG_TAG, "onSuccess Api call");
			try{
				ObjectMapper mapper = new ObjectMapper();
				// Ignores unknown JSON properties so that extra fields in the payload do not cause
				// the parse to fail.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);				
				MeteoLocations response_locations = mapper.readValue(response.getPayload(), MeteoLocations.class);
			
				// Clears both sections before storing the new lists, so a refresh replaces rows
				// instead of appending them.
				cleanFooterViews();
				
				mLocalityAdapter.clear();
				mFollowedAdapter.clear();
				
				mLocations = response_locations;
				mLocationsList = mLocations!=null? mLocations.data:null;
				mStarredList = mLocations!=null? mLocations.starred:null;
				
				// Second request: the config panel supplies the followed localities, and its
				// onComplete adds the starred rows below them.
				FanpageApiController.APICallback apiCallback =  new FanpageApiController.APICallback(){
					@Override
					public void onSuccess(FanpageApiController.ApiResponse response) {
					 	try {
					 		Panel panelData = mApi.parseConfigPanelResponse(response);
							mFollowed = panelData.followed.locations;
				
							// Followed rows are added only when the section is empty, which keeps
							// a repeated panel response from duplicating them.
							if (mFollowed != null && mFollowedAdapter.getCount()==0) {								
								String meteoLocation = CommonUtilities.getMeteoLocation(getActivity());

								for (Topic t : mFollowed){
									String loc = t.fullName;
									final boolean selected = loc.equals(meteoLocation);
									
									MeteoLocationRow locRow = new MeteoLocationRow(getActivity(), loc, t.url, selected);
									mFollowedAdapter.add(locRow);
                                    if (selected) mLocationRowSelected = locRow;
								}
							}
						} catch (Exception e) { 
							onFailure(e);
						}
					}

					@Override
					public void onFailure(Exception e) {

					}

					@Override
					public void onInsufficientPrivileges(int code) {

					}
					
					// Builds the main-localities section once the panel request ends, then reveals
					// the list and marks the first request as done.
					@Override
					public void onComplete() {					
						// Returns early if the fragment has been detached, because getActivity is
						// needed to build the rows.
						synchronized (destroyLock) {//Prevent async accessing after onDestroy
						if(!isAdded()) return;//Check if my fragment is attached to an activity
							String meteoLocation = CommonUtilities.getMeteoLocation(getActivity());
							// Removes followed names from the starred list so no locality appears
							// in both sections; starred [A, B, C] with A followed yields rows B
							// and C.
							if (mStarredList != null) {
								if (mFollowed != null && mFollowed.size()>0)
									for (Topic followedLocality: mFollowed) {
										String loc = followedLocality.fullName;					
										int idxStarred = mStarredList.indexOf(loc);
										if (idxStarred>-1) mStarredList.remove(loc);
									}
	
								mLocalityAdapter.mHeaderTitle = "Localit\u00e0 principali";
								for (String loc: mStarredList) {
									final boolean selected = loc.equals(meteoLocation);
	
									MeteoLocationRow locRow = new MeteoLocationRow(getActivity(), loc, null, selected);
									mLocalityAdapter.add(locRow);
									if (selected) mLocationRowSelected = locRow;
								}
							}
												
							// Only runs when the fragment is still added, so on a detached
							// fragment isFirstRequest stays true and the next resume requests
							// again.
							setListShown(true);
							isFirstRequest.compareAndSet(true, false);
						}						
					}			
				};
				mApi.getConfigPanel(apiCallback, false);
			} catch(Exception e1) {
				e1.printStackTrace();
				onFailure(new Exception());
				return;
			}
		}
	}

	/**
	 * Marks the last request as failed; the first load replaces the whole list with the error
	 * screen, while later loads keep their rows, post ContentDownloadErrorEvent and append an
	 * error row.
	 */
	@Override
	public void onFailure(Exception e) {
		lastWasError.set(true);
		if (isFirstRequest.get()) {
			setErrorScreen();
			try {
				setListShown(false);
			} catch (Exception shouldHappenOnlyOnLifeCycleError){}
		} else {
			EventBus.getDefault().post(new ContentDownloadErrorEvent());
			addErrorView();
		}
	}

	@Override
	public void onInsufficientPrivileges(int code) {
		
	}

	/**
	 * Ends a locality-list request of any outcome: hides the overlay alert if one was shown, stops
	 * the pull-to-refresh spinner and clears isRequesting.
	 */
	@Override
	public void onComplete() {
		if (mShowHeadRequestAlert) {
			EventBus.getDefault().post(new AlertOverlayHideEvent());
		}
		if (mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(false);
		isRequesting.set(false);
	}

	/**
	 * getData and loadMore pass false to getMeteoLocations, while retryData and
	 * refreshDataFromPull pass true.
	 */
	@Override
	public void getData() {
		setLoadingScreen();
		addLoadingView();
		isRequesting.set(true);
		mApi.getMeteoLocations(this, false);
	}

	@Override
	public void retryData() {
		setLoadingScreen();
		lastWasError.set(false);
		addLoadingView();
		isRequesting.set(true);
		mApi.getMeteoLocations(this, true);
	}

	@Override
	public void loadMore() {
		setLoadingScreen();
		addLoadingView();
		isRequesting.set(true);
		mApi.getMeteoLocations(this, false);
	}
	
	/**
	 * Pull refresh shows no loading screen; it adds only a loading row, drops pending next-page
	 * state and resets the counters before calling the API.
	 */
	@Override
	public void refreshDataFromPull() {
		addLoadingView();	
		removeNextData();
		isRequesting.set(false);
		
		lastWasError.set(false);
		mSfrensCount = 0;
		try{
			isRequesting.set(true);
			mApi.getMeteoLocations(this, true);
		} catch (Exception e) {}
	}

	/**
	 * Needs the focused view's window token, so it does nothing when the fragment is detached or
	 * nothing has focus.
	 */
	void hideKeyboard() {
		if (getActivity() != null && getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Section under the followed localities; its rows come from the starred list or from prefix
	 * matches, and the header text changes to match.
	 */
	class LocalityAdapter extends ImprovedAbstractRowAdapter implements Filterable {
		private Filter mFilter;
		
		public String mHeaderTitle = "tutte le localit\u00e0";
		
		public LocalityAdapter(Context context, LayoutInflater layoutinflater) {
			super(context, layoutinflater);
		}

		@Override
		public boolean hasHeaderView() {
			return true;
		}
		
		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {
			
			LayoutInflater layoutinflater = getLayoutInflater();
			View head_layout = layoutinflater.inflate(R.layout.listitem_menu_title, parent, false);
			TextView title = (TextView) head_layout.findViewById(R.id.title); 	
			title.setText(mHeaderTitle);
			FontsUtils.setFont(getContext(), "HelveticaNeue-Bd.ttf", title);
			return head_layout;
		}

		@Override
		public void add(AbstractRow row) {
			super.add(row);
		}
		
		/**
		 * A row's isTappable flag decides whether it can be clicked; the superclass rule is used
		 * only when there is no row.
		 */
		@Override
		public boolean isEnabled(int position) {
			AbstractRow ar = (AbstractRow) this.getItem(position);
			if (ar != null) {
				return ar.isTappable();
			}
			return super.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			 return true;
		}

		/**
		 * Each row renders itself, and the scroll direction is passed along to it.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			AbstractRow ar = (AbstractRow) this.getItem(pos);
			if (ar != null)
				return ar.getView(getLayoutInflater(), convertView, parent, mIsScrollingDown);
			return super.getView(pos, convertView, parent);
		}
		
		/**
		 * Filter is created lazily and reused, so consecutive keystrokes go through the same
		 * instance.
		 */
		public Filter getFilter() {
			if (mFilter == null)
				mFilter = new ListFilter();
	        return mFilter;
	    }
		
		public class ListFilter extends Filter {
			/**
			 * Needs at least 3 characters to search the full list by case-insensitive prefix,
			 * "rom" matching "Roma"; shorter input shows the starred list. If no data is loaded,
			 * values stay null and publishResults empties the section.
			 */
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<String> filteredList;
				List<String> locs = mLocations!=null? mLocations.data:null;
				if (locs != null){
					if (constraint != null && constraint.length()>=3) {
						mLocalityAdapter.mHeaderTitle = "Tutte le localit\u00e0";
						filteredList = new ArrayList<String>();
						for (String l: locs){
							if (l.toUpperCase().startsWith(constraint.toString().toUpperCase()))
								filteredList.add(l);
						}												
					} else {
						mLocalityAdapter.mHeaderTitle = "Localit\u00e0 principali";

						// Reuses the starred list itself, which already has the followed
						// localities removed.
						filteredList = mStarredList;
					}					
					results.values = filteredList;
					results.count = filteredList.size();
				}
	            return results;
            }

			//Rebuilds the rows from the filtered results
            protected void publishResults(CharSequence constraint, FilterResults results){
            	// Rebuilds every row from the filtered names and re-marks the one equal to the
            	// saved weather location as selected.
            	mLocationsList = (ArrayList<String>) results.values; 
            	mLocalityAdapter.clear();
            	
            	String meteoLocation = CommonUtilities.getMeteoLocation(getActivity());

				if (mLocationsList != null){
					for (String loc: mLocationsList){
						final boolean selected = loc.equals(meteoLocation);
						MeteoLocationRow locRow = new MeteoLocationRow(getActivity(), loc, null, selected);
						mLocalityAdapter.add(locRow);
                        if (selected) mLocationRowSelected = locRow;
					}
				}
			
            	mLocalityAdapter.notifyDataSetChanged();
            }
		}
	}	
	
	/**
	 * Top section listing the followed localities with their URLs, under a fixed header.
	 */
	class FollowedLocalityAdapter extends ImprovedAbstractRowAdapter implements Filterable {
		private Filter mFilter;
		
		public FollowedLocalityAdapter(Context context, LayoutInflater layoutinflater) {
			super(context, layoutinflater);
		}

		@Override
		public boolean hasHeaderView() {
			return true;
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {			
			LayoutInflater layoutinflater = getLayoutInflater();
			View head_layout = layoutinflater.inflate(R.layout.listitem_menu_title, parent, false);
			TextView title = (TextView) head_layout.findViewById(R.id.title); 	
			title.setText("Localit\u00e0 seguite");
			FontsUtils.setFont(getContext(), "HelveticaNeue-Bd.ttf", title);
			return head_layout;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			convertView = super.getView(pos, convertView, parent);
			
			return convertView;
		}

		public Filter getFilter() {
			if (mFilter == null) mFilter = new ListFilter();
	        return mFilter;
	    }
		
		/**
		 * Filters out the whole followed section during a search and restores it otherwise.
		 */
		public class ListFilter extends Filter {
			
			/**
			 * Input of 3 or more characters returns an empty list, so only the main section shows
			 * matches; shorter input rebuilds [fullName, url] pairs from mFollowed. With no
			 * followed localities, values stay null.
			 */
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				List<ArrayList<String>> filteredList;
				List<ArrayList<String>> locs = new ArrayList<ArrayList<String>>();
				
				if (mFollowed !=null && mFollowed.size() > 0){					
					if (constraint != null && constraint.length() >= 3){
						filteredList = new ArrayList<ArrayList<String>>();
					} else {
						for (Topic t: mFollowed) {
							ArrayList<String> aux = new ArrayList<String>();
							aux.add(t.fullName);
							aux.add(t.url);
							locs.add(aux);
						}
						filteredList = locs;
					}					
					results.values = filteredList;
					results.count = filteredList.size();
				}
	            return results;
            }

			//Rebuilds the rows from the filtered results
            protected void publishResults(CharSequence constraint, FilterResults results){
            	// Each entry is a pair, index 0 being the label and index 1 the URL passed to the
            	// row.
            	mFollowedList = (ArrayList<ArrayList<String>>) results.values; 
            	mFollowedAdapter.clear();
            	
            	String meteoLocation = CommonUtilities.getMeteoLocation(getActivity());

				if (mFollowedList != null){
					for (ArrayList<String> loc: mFollowedList){
						final boolean selected = loc.get(0).equals(meteoLocation);
						MeteoLocationRow locRow = new MeteoLocationRow(getActivity(), loc.get(0), loc.get(1), selected);
						mFollowedAdapter.add(locRow);
                        if (selected) mLocationRowSelected = locRow;
					}
				}
            	
				mFollowedAdapter.notifyDataSetChanged();
            }
		}
	}
}
