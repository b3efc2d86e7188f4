/*
 * Renders a tappable link to a related content item and, on tap, opens it in the screen that
 * matches its content type. getView reuses views tagged with this class's Tag, or else inflates
 * the layout and sets the font once. It then always rebuilds the text as a bold prefix followed by
 * the content title. onTapped picks a video, gallery or paginated article fragment and loads it
 * through the activity's support fragment manager, so the context must be a FragmentActivity.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.net.Uri;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.PaginatedContentsFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.Html;
import com.lormelor.fanpage.util.UIUtils;

public class ArticleReadAlso extends ArticleAbstractRow {

	Context mContext;
	Content mContent;
	
	public ArticleReadAlso(Context context, Content content) {
		mContext = context;
		mContent = content;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean hasFocus) {
    	ViewHolder holder;
    	
    	if (view != null && (view.getTag() instanceof Tag)) {
    		holder = ((Tag)view.getTag()).viewHolder;
    	} else {
    		view = inflater.inflate(R.layout.listitem_article_read_also, null);
    		
    		holder = new ViewHolder();
    		
    		holder.title = (TextView) view.findViewById(R.id.title);
    		
    		Tag tag = new Tag();
    		tag.viewHolder = holder;
    		view.setTag(tag);
    		
    		FontsUtils.setFont(mContext, "Helvetica.ttf", holder.title);
    	}
    	
    	// The title is added to the markup as is, so any tags it holds are parsed as well; a null
    	// title shows as the word null.
    	Spanned spanned = Html.fromHtml("<b>LEGGI ANCHE:</b> "+mContent.title);
    	
		holder.title.setText(spanned);
        
    	return view;
	}
	
	private static class ViewHolder {
		public TextView title;
	}
	
	private class Tag {
		public ViewHolder viewHolder;
	}
	
	@Override
	public boolean isTappable() {
		return true;
	}

	@Override
	public void onTapped() {
		// open the content
	    if (isVideo(mContent)) {
	    	VideoFragment videoFragment = VideoFragment.newInstance(mContent.url);
	    	UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), videoFragment);
	    } else if (isGallery(mContent)) {
	    	GalleryFragment galleryFragment = GalleryFragment.newInstance(Uri.parse(mContent.url));
	    	UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), galleryFragment);
	    } else {
			PaginatedContentsFragment fragment = PaginatedContentsFragment.newInstance(mContent);
			UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), fragment);
	    }
	}
	
    private boolean isVideo(Content content) {
        return content.contentType != null && content.contentType.startsWith("v");
    }

    private boolean isGallery(Content content) {
        return content.contentType != null && content.contentType.startsWith("g");
    }
}
