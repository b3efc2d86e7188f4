/*
 * Shows a video thumbnail row. When clicked, it records an ad impression and starts the media
 * player activity with the video URL and an ad request URL. getView always inflates a new view,
 * ignoring any recycled one, and derives the thumbnail URL from the media URL before Picasso loads
 * it.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.ui.YouMediaPlayerActivity;
import com.lormelor.fanpage.util.CommonUtilities;
import com.squareup.picasso.Picasso;

public class FpvRow extends ArticleAbstractRow {

	Context mContext;
	String mUrl;
	
	public FpvRow(Context context, String url) {
		mContext = context;
		mUrl = url;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean hasFocus) {
		view = inflater.inflate(R.layout.listitem_article_fpv, null);

		// compute thumb url from media url setted in the field 'url'
        String thumbUrl = mUrl.replaceFirst("(\\.[^\\.]*)$", "_thumb.jpg");
        
        // The thumb URL above replaces everything from the last dot onward with _thumb.jpg, so
        // media/clip.mp4 becomes media/clip_thumb.jpg, and a URL with no dot is left unchanged.
        ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
        Picasso.with(mContext).load(thumbUrl).into(thumb);
        
        // The click handler casts the context to MainActivity, so this row only works inside that
        // activity.
        View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)mContext).getAdvertisingManager().notifyImpression(AdvertisingManager.AdvertisingConsumer.YOUMEDIA_PLAYER);
				
				Intent intent = new Intent(mContext, YouMediaPlayerActivity.class);
				intent.putExtra("externalvideourl", mUrl);
			    String adCall = CommonUtilities.getParsedAdCall("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_AD_NETWORK_CODE/video_preroll_app&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]", null, null, "youmedia", mUrl);
			    intent.putExtra("adCall", adCall);
	            mContext.startActivity(intent);
			}
		};
		view.setOnClickListener(onClickListener);
    	
    	return view;
	}

	@Override
	public boolean isTappable() {
		return false;
	}
	
	@Override
	public void onTapped() {
	}
	
}
