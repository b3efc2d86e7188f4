/*
 * Adapter row that shows a content item in the recipe layout: title, thumbnail, share count, and
 * difficulty and cooking time when the item is a recipe with extra info. `onCreateViewHolder`
 * inflates the layout and looks up the child views once. `onBindViewHolder` fills them, keeps the
 * holder so `clean` can later remove its click listener, and attaches a tap handler when the row
 * is tappable. A tap posts analytics events and opens a video, gallery or article fragment by
 * content type prefix.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.PaginatedContentsFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.adapter.AbstractAdapterRow;
import com.lormelor.fanpage.ui.adapter.ImprovedViewHolder;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.event.ShowAd;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class RecipeRow extends AbstractAdapterRow {


    int lastPosition = -1;
    /**
     * Set on each bind so `clean` can detach the click listener from the holder this row last
     * used.
     */
    ImprovedViewHolder improvedViewHolder;
    Content mContent;

    Context mContext;

    public RecipeRow(Content mContent, Context mContext) {
        // The layout id given to the superclass is read back as `mLayout` in `onCreateViewHolder`.
        super(R.layout.listitem_home_recipe);
        this.mContent = mContent;
        this.mContext = mContext;
    }


    @Override
    public int getViewType() {
        Log.d("Debug", "getViewType() " + this.getClass().hashCode());
        // The view type is the class's hash, so every `RecipeRow` shares one type and its holders
        // can be reused across instances; each call also writes a debug log line.
        return this.getClass().hashCode();
    }

    @Override
    public ImprovedViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(mLayout, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ImprovedViewHolder holder, int position) {
        improvedViewHolder = holder;
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.titleView.setText(mContent.title);
        if (mContent.image != null) {
            String url = mContent.image.url;
            // A non-empty format other than "638x425" gets a 638x425 thumbnail URL, e.g. "300x200"
            // is resized; a null or empty format, or one already "638x425", keeps the original
            // URL.
            if (mContent.image.format != null && !TextUtils.isEmpty(mContent.image.format) && !mContent.image.format.equalsIgnoreCase("638x425")) {
                url = UIUtils.getThumbUrl(mContent.image.url, "638x425");
            }
            Picasso.with(mContext).load(url).into(viewHolder.thumb);
        }

        viewHolder.fb_like_cloud_text.setText(NumberFormat.getInstance().format(mContent.fbShares));


        // The qualifier is compared case-insensitively, and the recipe block is hidden otherwise
        // so a reused holder does not show the previous item's time or difficulty.
        if (mContent.articleQualifier.equalsIgnoreCase("recipe") && mContent.recipeExtraInfo != null) {
            viewHolder.recipeInfo.setVisibility(View.VISIBLE);
            viewHolder.difficulty.setText(UIUtils.translate(mContext, mContent.recipeExtraInfo.complexity));

            int minutes = mContent.recipeExtraInfo.time;
            // Time is in minutes: 135 gives "2H 15M", 120 gives "2H" with no minutes, 45 gives
            // "45M", and 0 gives "0M".
            int mins = minutes % 60;
            int hours = minutes / 60;
            String formatted = "";
            if (hours == 0)
                formatted += mins + "M";
            else
                formatted += hours + "H" + (mins == 0 ? "" : " " + mins + "M");


            viewHolder.time_recipe.setText(formatted);

        } else
            viewHolder.recipeInfo.setVisibility(View.GONE);


        setAnimation(improvedViewHolder.itemView, position);
        // The listener is attached only for tappable rows, and each bind replaces any listener set
        // earlier on this holder.
        if (isTappable()) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTapped();
                }
            });
        }
    }

    @Override
    public void onTapped() {

        Fragment fragment;

        // Video is checked before gallery, and each path posts its own click event; only the
        // article path also posts `ShowAd`, before its click event.
        if (isVideo()) {
            EventBus.getDefault().post(new ClickActionEvent("related_video", mContent.url));
            fragment = VideoFragment.newInstance(mContent.url);
            UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
            return;
        }
        if (isGallery()) {
            EventBus.getDefault().post(new ClickActionEvent("related_gallery", mContent.url));
            fragment = GalleryFragment.newInstance(Uri.parse(mContent.url));
            UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
            return;
        }
        EventBus.getDefault().post(new ShowAd());
        EventBus.getDefault().post(new ClickActionEvent("article", mContent.url));
        fragment = PaginatedContentsFragment.newInstance(mContent);
        UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);


    }

    @Override
    public void clean() {
        // Removes the listener and drops the reference; a second call does nothing because the
        // field is then null.
        if (improvedViewHolder != null) {
            improvedViewHolder.itemView.setOnClickListener(null);
            improvedViewHolder = null;
        }
    }

    private boolean isVideo() {
        return mContent.contentType != null && mContent.contentType.startsWith("v");
    }

    private boolean isGallery() {
        return mContent.contentType != null && mContent.contentType.startsWith("g");
    }

    /**
     * Looks up all child views and applies fonts once per inflated item view, so binding only sets
     * values; the lifecycle hooks below do nothing.
     */
    private class ViewHolder extends ImprovedViewHolder {

        public EllipsizingTextView titleView;
        public ImageView thumb;
        public TextView fb_like_cloud_text;
        public RelativeLayout recipeInfo;
        public TextView time_recipe;
        public TextView difficulty;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = (EllipsizingTextView) itemView.findViewById(R.id.title);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            fb_like_cloud_text = (TextView) itemView.findViewById(R.id.fb_like_cloud_text);
            time_recipe = (TextView) itemView.findViewById(R.id.time_recipe);
            difficulty = (TextView) itemView.findViewById(R.id.difficulty);
            recipeInfo = (RelativeLayout) itemView.findViewById(R.id.recipe_info);
            FontsUtils.setFont(itemView.getContext(), "HelveticaNeue-Bd.ttf", titleView);
            FontsUtils.setFont(itemView.getContext(), "Helvetica.ttf", fb_like_cloud_text);
        }

        @Override
        public void onViewRecycled() {

        }

        @Override
        public void onAttachedToWindow() {

        }

        @Override
        public void onDetachedFromWindow() {

        }
    }


}
