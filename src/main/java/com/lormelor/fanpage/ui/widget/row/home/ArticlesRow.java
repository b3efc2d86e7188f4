/*
 * Shows a list of Content items as one horizontally scrolling row inside an outer list. getView
 * inflates a layout holding a RecyclerView with a horizontal CustomLinearLayoutManager, or reuses
 * any view tagged by this class. Either way, it attaches a fresh MyAdapter bound to this
 * instance's contents. MyAdapter inflates the caller-chosen item layout for each card and fills
 * the title, description, play badge and image. It also sets a click listener that opens a video,
 * gallery or paginated article fragment. The contents list must be non-null, and the Context must
 * be a FragmentActivity for navigation.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.PaginatedContentsFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.article.ArticleAbstractRow;
import com.lormelor.fanpage.util.CustomLinearLayoutManager;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArticlesRow extends ArticleAbstractRow {

	List<Content> mContents;
	Context mContext;
	boolean mAlreadyAnimated = false;
	/**
	 * Layout for each card inside the horizontal list, not for the row itself, which always
	 * inflates listitem_horizontal.
	 */
	int mLayoutId;

	public ArticlesRow(List<Content> contents, Context context) {
		this(contents, context, R.layout.listitem_article);
	}
	
	public ArticlesRow(List<Content> contents, Context context, int layoutId) {
		mContents = contents;
		mContext = context;
		mLayoutId = layoutId;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, boolean animate) {
		View rowView = convertView;
		// reuse views
		if (rowView != null && rowView.getTag() instanceof Tag) {
			// Every instance uses the same fixed tag id, so any recycled ArticlesRow view is
			// reused with a new adapter over this row's contents.
			if (((Tag) rowView.getTag()).getId().equals("ArticlesRow")) {
				((RecyclerView) rowView.findViewById(R.id.my_recycler_view)).setAdapter(new MyAdapter());
				// Returns before the tag assignment, so a recycled view keeps its existing Tag and
				// the layout manager set at inflation.
				return rowView;
			}
		} else {
			rowView = inflater.inflate(R.layout.listitem_horizontal, parent, false);

			RecyclerView recyclerView = (RecyclerView) rowView.findViewById(R.id.my_recycler_view);
			// Set only on inflation; recycled rows keep this manager and only swap the adapter.
			CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(mContext);
			mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(mLayoutManager);
			MyAdapter mAdapter = new MyAdapter();
			recyclerView.setAdapter(mAdapter);
		}
		// Reached only for newly inflated views. The fixed id lets any later ArticlesRow reuse
		// this view.
		rowView.setTag(new Tag("ArticlesRow"));
		return rowView;
	}
	
	/**
	 * An inner class, so it reads the enclosing row's mContents, mContext and mLayoutId. A new
	 * instance is made on every getView.
	 */
	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
		
		@Override
		public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(mLayoutId, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, int position) {
			// position ranges from 0 to mContents.size() minus 1, the count reported by
			// getItemCount.
			final Content mContent = mContents.get(position);

			final EllipsizingTextView titleView = viewHolder.titleView;
			final EllipsizingTextView descriptionView = viewHolder.descriptionView;

			titleView.setText(mContent.title);
			descriptionView.setText(mContent.description);
			
			// Set on every bind, since RecyclerView recycles holders between video and non-video
			// cards.
			viewHolder.playView.setVisibility(isVideo(mContent) ? View.VISIBLE : View.GONE);
			
			if (mContent.image != null) {
				String imageUrl;
				if (mContent.image.format != null && !TextUtils.isEmpty(mContent.image.format)) {
					imageUrl = UIUtils.getThumbUrl(mContent.image.url, "200x133");
				} else {
					imageUrl = mContent.image.url;
				}
				Picasso.with(mContext).load(imageUrl).into(viewHolder.imageView);
			}

			// Replaced on each bind so the listener captures the content now at this position, not
			// the one a recycled holder showed before.
			viewHolder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the same prefix checks as the row. "v" opens the video by its URL
					// string and "g" parses the URL into a Uri for the gallery. Anything else,
					// including a null contentType, opens the paginated article.
					if (isVideo(mContent)) {
						VideoFragment f = VideoFragment.newInstance(mContent.url);
						UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), f);
					} else if (isGallery(mContent)) {
						Uri uri = Uri.parse(mContent.url);
				        GalleryFragment fragment = GalleryFragment.newInstance(uri);
				        UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), fragment);
					} else {
						PaginatedContentsFragment fragment = PaginatedContentsFragment.newInstance(mContent);
						UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), fragment);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return mContents.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public View container;
			public EllipsizingTextView titleView;
			public EllipsizingTextView descriptionView;
			public ImageView playView;
			public ImageView imageView;

			/**
			 * Lookups and fonts run once per holder, so each bind only sets text, visibility,
			 * image and listener.
			 */
			public ViewHolder(View view) {
				super(view);
				container = view;
				titleView = (EllipsizingTextView) view.findViewById(R.id.title);
				descriptionView = (EllipsizingTextView) view.findViewById(R.id.description);
				FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", titleView);
				FontsUtils.setFont(mContext, "Helvetica.ttf", descriptionView);
				playView = (ImageView) view.findViewById(R.id.play);
				imageView = (ImageView) view.findViewById(R.id.thumb);
			}
		}
	}

	@Override
	public void onTapped() {
	}

	/**
	 * True for any contentType starting with "v"; a null type is never a video.
	 */
	boolean isVideo(Content c) {
		return (c.contentType != null && c.contentType.startsWith("v"));
	}
	
	boolean isGallery(Content c) {
		return (c.contentType != null && c.contentType.startsWith("g"));
	}

	private class Tag {

		private String id;

		public Tag(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
