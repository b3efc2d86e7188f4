/*
 * Builds an article-body row that shows one image thumbnail. Tapping the thumbnail opens
 * ImageGalleryActivity with the whole image list and this row's URL as the starting image. The row
 * itself reports as not tappable, so all interaction goes through the thumbnail's own click
 * listener.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.ImageGalleryActivity;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageRow extends ArticleAbstractRow {

	Context mContext;
	ArrayList<String> mImagesList;
	String mUrl;
	
	public ImageRow(Context context, ArrayList<String> imagesList, String url) {
		mContext = context;
		mImagesList = imagesList;
		mUrl = url;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
		// A fresh layout is inflated on every call, without a parent, so convertView is never
		// reused and each bind loads the thumbnail again.
		View convertView2 = inflater.inflate(R.layout.listitem_article_image, null);
		ImageView imageThumb = ((ImageView)convertView2.findViewById(R.id.thumb));
		Log.d("sdf", mUrl);
		Log.d("sdf", UIUtils.getThumbUrl(mUrl, "300x225"));
		// Picasso loads the 300x225 variant that UIUtils.getThumbUrl derives from mUrl, while the
		// gallery intent below still receives the unmodified mUrl.
		Picasso.with(mContext)	
			.load(UIUtils.getThumbUrl(mUrl, "300x225"))
			.into(imageThumb);
		imageThumb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent viewerIntent = new Intent(mContext, ImageGalleryActivity.class);    
	    		viewerIntent.putExtra("com.lormelor.fanpage.EXTRA_IMAGES", mImagesList);
	    		viewerIntent.putExtra("com.lormelor.fanpage.EXTRA_IMAGE_STARTURL", mUrl);
	    		mContext.startActivity(viewerIntent);
			}
		});
		return convertView2;
	}

	@Override
	public void onTapped() {

	}

	@Override
	public boolean isTappable() {		
		return false;
	}

}
