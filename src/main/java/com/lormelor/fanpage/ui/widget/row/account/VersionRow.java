/*
 * Shows the app's version in a non-tappable account row. The version is built once in the
 * constructor from the package's version name and version code, then written into the subtitle on
 * each getView. Views are reused only when their tag is this class's Tag; a fresh inflation caches
 * the two text views and sets both fonts.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

public class VersionRow extends AbstractRow {

	Context mContext;
	String mVersion;
	
	public VersionRow(Context context) {
		mContext = context;

	    try {
	    	PackageInfo pinfo;
			pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	    	// Joins name and code with a dot, so versionName 2.1 and versionCode 45 give 2.1.45.
	    	mVersion = pinfo.versionName+"."+pinfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	}

	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean hasFocus) {
    	ViewHolder holder;
    	
    	if (view != null && (view.getTag() instanceof Tag)) {
    		holder = ((Tag)view.getTag()).viewHolder;
    	} else {
    		view = inflater.inflate(R.layout.listitem_account_version, parent, false);
    		
    		holder = new ViewHolder();
    		
    		holder.title = (TextView) view.findViewById(R.id.title);
    		holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
    		
    		Tag tag = new Tag();
    		tag.viewHolder = holder;
    		view.setTag(tag);

    		FontsUtils.setFont(mContext, "Lato-Regular.ttf", holder.title);
    		FontsUtils.setFont(mContext, "Lato-Regular.ttf", holder.subtitle);
    	}
    	
		holder.subtitle.setText(mVersion);

    	return view;
	}
	
	private static class ViewHolder {
		public TextView title;
		public TextView subtitle;
	}
	
	private class Tag {
		public ViewHolder viewHolder;
	}

	@Override
	public void onTapped() {
	}

	@Override
	public boolean isTappable() {
		return false;
	}

}
