/*
 * Parses an API response into a LayoutContentMessage on a background thread, then posts the
 * outcome on the EventBus from the main thread, tagged with the topic id and label given at
 * construction.
 */
package com.lormelor.fanpage.ui;

import android.os.AsyncTask;

import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.message.LayoutContentMessage;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Deserialize responses from API called in background
 */
public class DeserializeResponseTask extends AsyncTask<FanpageApiController.ApiResponse, Void, LayoutContentMessage> {

	protected String mTopicId;
	protected String mLabel;
	
	public DeserializeResponseTask(String topicId,String label) {
		mTopicId = topicId;
		mLabel=label;
	}

	@Override
	protected LayoutContentMessage doInBackground(FanpageApiController.ApiResponse... responses) {
		try {
			LayoutContentMessage import_message = new LayoutContentMessage();
			// Only the first response passed to execute is parsed. An IOException yields null
			// instead.
			import_message.message = FanpageApiController.getInstance().parseLayoutResponse(responses[0]);
			import_message.mTopicId = mTopicId;
			import_message.mLabel=mLabel;
			
			return import_message;
		} catch (IOException e) {
			// auto return null when fails
			return null;
		}
		
	}

	/**
	 * Subscribers tell the two outcomes apart by event type: a LayoutContentMessage on success, or
	 * a plain Exception whose message is mTopicId on failure.
	 */
	@Override
	protected void onPostExecute(LayoutContentMessage result) {
	    // fire to listeners
		if(result==null)
			EventBus.getDefault().post(
					(new Exception(mTopicId)));
		else
			EventBus.getDefault().post(result);
	}
	
}
