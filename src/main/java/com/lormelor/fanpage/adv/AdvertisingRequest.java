/*
 * A Parcelable holder for the two ad call strings built by AdvertisingManager, so a request can
 * travel in a Parcel. writeToParcel and the Parcel constructor must write and read the fields in
 * the same order: smartclip first, then dfp.
 */
package com.lormelor.fanpage.adv;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertisingRequest implements Parcelable {
	
	// parcelable use
	public String adCallSmartclip;
	public String adCallDfp;
	
	/**
	 * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<AdvertisingRequest>
	CREATOR = new Parcelable.Creator<AdvertisingRequest>() {
		
		public AdvertisingRequest createFromParcel(Parcel in) {
		    return new AdvertisingRequest(in);
		}
		
		public AdvertisingRequest[] newArray(int size) {
		    return new AdvertisingRequest[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		   
	    out.writeString(adCallSmartclip);
	    out.writeString(adCallDfp);
	}
	
	private AdvertisingRequest(Parcel in) {
	    adCallSmartclip = in.readString();
	    adCallDfp = in.readString();
	}

	public AdvertisingRequest() {
	}
}
