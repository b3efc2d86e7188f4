package com.peltevel.android.controller;

import com.peltevel.android.model.OISmodel;

/**
 * handle the processing of pre roll, mid roll and post roll ad processing
 */
public class OISmainController {
	private OISmodel model;

	public OISmainController(OISmodel model) {
		this.model = model;
	}
	
	/**
	 * Will discover for preroll Ad
	 */
	public void onBeforeContent() {
		// Each slot change first returns the model to idle and then selects the slot.
		this.model.setState("idle");
		this.model.setCurrentAdSlot("preroll");
	}
	
	/**
	 * Will discover for postroll Ad
	 */
	public void onAfterContent() {
		this.model.setState("idle");
		this.model.setCurrentAdSlot("postroll");
	}
	
	/**
	 * Checks for any available mid roll Ads within the video time
	 * 
	 * will check if the one of position in midroll list matches with the seconds that has been passed
	 */
	public void checkForMidroll() {
		// Will not search for next Ad unless content is started
		int contentPositionInSecs = this.model.getContentPosition();
		if (contentPositionInSecs>0 && this.model.getConfig().isMidrollAt(contentPositionInSecs) == true) {
			// The matched second is recorded before the slot changes, so the midroll selection can
			// refer to it.
			this.model.setCurrentMidrollAt(contentPositionInSecs);
			this.model.setState("idle");
			this.model.setCurrentAdSlot("midroll");
		}
	}

}
