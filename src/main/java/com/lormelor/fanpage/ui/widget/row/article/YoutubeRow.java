/*
 * Shows a YouTube link as a thumbnail row. Each getView inflates a new layout and ignores
 * convertView, reads the "v" query parameter, and loads the thumbnail with Picasso. A click fires
 * an ACTION_VIEW intent with the original URL. Any exception during setup shows a long toast, and
 * the row is still returned.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormelor.fanpage.R;
import com.squareup.picasso.Picasso;

public class YoutubeRow extends ArticleAbstractRow {

	Context mContext;
	String mUrl;

	public YoutubeRow(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, boolean forceRedraw) {

		View view = inflater.inflate(R.layout.listitem_article_youtube, null);

		try {
			// For a URL such as ...watch?v=abc the id is "abc", and the thumbnail is loaded from
			// img.youtube.com/vi/abc/0.jpg.
			String id = Uri.parse(mUrl).getQueryParameter("v");
			ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
			Picasso.with(mContext)
					.load("http://img.youtube.com/vi/" + id + "/0.jpg")
					.into(thumb);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The original URL is opened, not a URL built from the id, so whatever app
					// handles it decides how to play it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mUrl));
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
			Toast.makeText(mContext, "Percorso URL del video non valido",
					Toast.LENGTH_LONG).show();
		}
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
