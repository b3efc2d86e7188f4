/*
 * Shows search results for a query as a list of AbstractRow items: category rows under one header,
 * then article rows under a results header. The query comes from mRequestBundle or
 * setmContentQuery. onResume or performSearch calls getData, apiRequest asks for the results page
 * named by "next", and onSuccess parses GET_SEARCH responses into mContent before loadContent
 * appends rows and sets the next page. isFirstRequest marks a fresh search: headers and the
 * no-results row are added only while it is set, loadContent clears it, and a pull refresh or
 * performSearch sets it again.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.api.response.GetResponse;
import com.lormelor.fanpage.api.response.SearchResponse;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.AnalyticsViewEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.article.RelatedTopicRow;
import com.lormelor.fanpage.ui.widget.row.home.ArticleRow;
import com.lormelor.fanpage.ui.widget.row.search.HeaderRow;
import com.lormelor.fanpage.ui.widget.row.search.NoSearchContentsRow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchFragment extends FanpageListFragment {
	public static final String EXTRA_SEARCH_QUERY = "com.lormelor.fanpage.EXTRA_SEARCH_QUERY";
	/**
	 * Kept across resumes so that the pagination state can be restored without a new request.
	 */
	SearchResponse mContent;

	String mContentQuery;
	SearchContentsAdapter mSearchContentsAdapter;
	Context mContext;


	public static SearchFragment newInstance(String searchQuery){
		SearchFragment f = new SearchFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_SEARCH_QUERY, searchQuery);
		f.setArguments(args);
		return f;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		
		EventBus.getDefault().post(
				new TopicChangedEvent(null, false));
		
		// A query already set through setmContentQuery takes precedence over the one in
		// mRequestBundle.
		if (mContentQuery == null || mContentQuery.isEmpty()) {
			mContentQuery = mRequestBundle.getString(EXTRA_SEARCH_QUERY);
		}
		if (mContentQuery != null && !mContentQuery.isEmpty())
			EventBus.getDefault().post(new AnalyticsViewEvent("Ricerca", mContentQuery));

		setMaxSfrens(5); // facciamo in modo che i render degli sfrens si interrompano alla quinta entry mostrata.

		ListView listView;
		// If the list view is unavailable, setup stops before the adapter and click listener are
		// attached.
		try{
			listView = getListView();
		} catch (Exception e){
			return;
		}
		getView().findViewById(R.id.canvas_content).setBackgroundResource(android.R.color.white);
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// A reused adapter already holds rows, so unless a fresh search is pending the list is
		// shown without animation.
		if (mSearchContentsAdapter == null) {
			mSearchContentsAdapter = new SearchContentsAdapter(getActivity(), inflater);
		}
		else {
			
			if (!isFirstRequest.get()){
				setListShownNoAnimation(true);
			} 
			
		}
		setListAdapter(mSearchContentsAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
		        // The click position counts list header views, so they are subtracted to index
		        // into the adapter; the row itself handles the tap.
		        AbstractRow viewObject = mSearchContentsAdapter.getItem(position-listView.getHeaderViewsCount());
		         
		        viewObject.onTapped();
				
			}
		});

		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_SEARCH_QUERY, mContentQuery);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A pending fresh search with a query fetches and returns. Otherwise a cached response
		// only restores pagination, because addRows is false. With no cache, an empty response is
		// rendered, and loadContent adds the no-results row while the flag is set.
		if (isFirstRequest.get() && mContentQuery != null && mContentQuery.isEmpty()==false){
			getData();
			return;
		}
		
		if (mContent != null) {
			loadContent(mContent, false, true);
		}
		else {
			mContent = new SearchResponse();
			mContent.contents = new GetResponse<Content>();
			mContent.contents.data = new ArrayList<Content>();
			loadContent(mContent, true, false);
			setListShownNoAnimation(true);
		}
        
	}
	
	@Override
	public void refreshDataFromPull() {
		// Re-arming the flag makes the refreshed results get their headers again.
		isFirstRequest.compareAndSet(false, true);
		super.refreshDataFromPull();
	}
	
	@Override
	public void onSuccess(FanpageApiController.ApiResponse apiResponse) {
		if (!apiResponse.networkCallType.equals(NetworkCallType.GET_SEARCH)) {
			return;
		}
		try {
			mContent = mFanpageApiController.parseSearchResponse(apiResponse);
			
			super.onSuccess(apiResponse);
			// Parsing happens before super; if the fragment is no longer attached, no rows are
			// added.
			if (!isAdded())
				return;
			loadContent(mContent, true, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			this.onFailure(e);
		}
	}

	@Override
	public void onFailure(Exception e) {
		super.onFailure(e);
	}
	

	private void loadContent(SearchResponse response, boolean addRows, boolean hasContent) {
		// The next page is set only when contents, data and pagination are all present; otherwise
		// it is removed, so no further page is requested.
		if (response.contents != null && response.contents.data != null && response.contents.pagination != null)
		{
			setNextData(response.contents.pagination.next);
		}
		else {
			removeNextData();
		}
		
		if (addRows) {
			
			if (response.contents == null || response.contents.data == null || response.contents.data.isEmpty()){
				Log.d("Debug", "isTitleVisible " + hasContent);
				if (isFirstRequest.get())
					mSearchContentsAdapter.add(new NoSearchContentsRow(mContext,R.layout.listitem_search_nocontents, hasContent), true);
			} else {
				ArrayList<AbstractRow> arrayListRowCategories = new ArrayList<AbstractRow>();
				ArrayList<AbstractRow> arrayListRowContents = new ArrayList<AbstractRow>();
				
				for (Topic category : response.categories.data) {
					arrayListRowCategories.add(new RelatedTopicRow(category, getActivity()));
				}
				for (Content content : response.contents.data) {
					arrayListRowContents.add(new ArticleRow(content, getActivity()));
				}
				// Headers and category rows go in only for the first page; later pages append
				// article rows only.
				if (isFirstRequest.get()){
					if (arrayListRowCategories.size() != 0){
						mSearchContentsAdapter.add(new HeaderRow("CANALI"), false);
						mSearchContentsAdapter.add(arrayListRowCategories, true);
					}
					
					mSearchContentsAdapter.add(new HeaderRow(getString(R.string.search_title_results)), arrayListRowCategories.size() != 0);
					
				}
				mSearchContentsAdapter.add(arrayListRowContents, true);

			}

			
		}
		// Clearing the flag here makes later pages skip the headers and the no-results row.
		isFirstRequest.compareAndSet(true, false);
	}

	@Override
	public void apiRequest(Boolean firstRequest) {
		String next  = mRequestBundle.getString("next");
		

		mFanpageApiController.getSearchResults(mContentQuery, next, true);		
	}

	public void setmContentQuery(String mContentQuery) {
		this.mContentQuery = mContentQuery;
	}

	/**
	 * Does nothing for a null or empty query. It resets paging, re-arms the first-request flag and
	 * hides the list before fetching.
	 */
	public void performSearch() {
		if (mContentQuery != null && !mContentQuery.isEmpty()) {
			removeNextData();
			EventBus.getDefault().post(new AnalyticsViewEvent("Ricerca", mContentQuery));
			isFirstRequest.compareAndSet(false, true);
			setListShownNoAnimation(false);
			getData();
		}
	}

	class SearchContentsAdapter extends ImprovedArrayAdapter<AbstractRow>{
		public SearchContentsAdapter(Context context, LayoutInflater layoutInflater) {
			super(context, layoutInflater);
		}
		
		 /**
		  * Each row builds its own view, given the inherited mIsScrollingDown flag.
		  */
		 public View getView(int position, View convertView, ViewGroup parent)
		  {
		    AbstractRow viewObject = (AbstractRow) getItem(position);
	        
		    return viewObject.getView(getLayoutInflater(), convertView, parent, mIsScrollingDown);
		  }
				
	}
}
