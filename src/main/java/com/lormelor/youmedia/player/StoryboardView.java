/*
 * Shows seek thumbnails for a video while the user scrubs: a strip of evenly spaced thumbnails
 * across the bar and one large preview for the current position. setup must run first; it decides
 * from the video's storyboard whether the view is ready and builds the strip. Thumbnails are cut
 * from tile images of 10 by 10 cells, downloaded with Picasso from a URL built from the
 * storyboard, and cached by thumbnail index. Each ImageView's tag records the index it should
 * show, so a late download never overwrites a newer request. onVideoScroll and onVideoStopScrolled
 * show and hide the view, and onSizeChanged rebuilds the strip.
 */
package com.lormelor.youmedia.player;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormelor.youmedia.api.R;
import com.lormelor.youmedia.api.model.Video;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

public class StoryboardView extends RelativeLayout {

    /**
     * True only after setup sees a storyboard whose v is not above zero; onVideoScroll and
     * onSizeChanged do nothing until then.
     */
    private boolean mIsReady = false;
    private Video mVideo = null;
    /**
     * Maps a thumbnail index to its cropped Bitmap; it is replaced on every setup call, so
     * thumbnails of an earlier video are not reused.
     */
    LruCache mThumbsCache;
    // Picasso holds targets weakly, so pending ones are kept here until they complete.
    private final Set<Target> mTargets = new HashSet<Target>();


    private ImageView mStoryBoardPreview;
    private LinearLayout mStoryboardBar;

    public StoryboardView(Context context) {
        super(context);

        initialize();

    }

    public StoryboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();

    }

    public StoryboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();

    }

    private void initialize() {

        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.view_storyboard, this, true);

        mStoryBoardPreview = (ImageView) findViewById(R.id.storyboard_preview);

        mStoryboardBar = (LinearLayout) findViewById(R.id.storyboard_bar);

    }


    public void setup(Video video) {

        // Cleared first so that a video without a usable storyboard leaves the view inert.
        mIsReady = false;

        int memClass = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // getMemoryClass is in megabytes, so a class of 64 gives 1024 * 1024 * 64 / 8 = 8,388,608
        // as the cache's maxSize.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        mThumbsCache = new LruCache(cacheSize);

        mVideo = video;
        if (mVideo.storyboard == null) return;
        if (mVideo.storyboard.v > 0) return;

        mIsReady = true;


        final StoryboardView self = this;

        self.setVisibility(View.VISIBLE);

        // The strip depends on measured sizes; if the view has not been laid out yet,
        // onSizeChanged rebuilds it later because mIsReady is now true.
        setupStoryboardBar();

        self.setVisibility(View.INVISIBLE);

    }

    private double numOfThumbs() {

        // One thumbnail per g units of duration, rounded up; a duration of 300 with g of 2 gives
        // 150.
        return Math.ceil(mVideo.duration / mVideo.storyboard.g);

    }

    private int numOfThumbsInTile() {

        // Matches the 10 by 10 grid that thumbFromTile cuts from each tile.
        return 100;

    }

    private void setupStoryboardBar() {

        // Cleared so that a rebuild after a size change does not append a second strip.
        mStoryboardBar.removeAllViews();

        for (int i = 0; i < numOfSets(); i++) {

            LinearLayout.LayoutParams param = thumbSetParamsFromIndex(i);

            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(param);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mStoryboardBar.addView(iv);

            // Each cell shows the first thumbnail of its set; with 8 thumbnails per set, cell 4
            // loads index 32.
            loadThumbWithIndex(iv, (int) (i * numOfThumbsInSet()));

        }

    }

    private void loadThumbWithIndex(final ImageView thumbSetView, final int thumbIndex) {

        if (thumbSetView == null) return;
        // The tag holds the index last requested for this view, so repeated scroll events at the
        // same index do no work.
        if (thumbSetView.getTag() != null && (thumbIndex == (int) thumbSetView.getTag())) return;

        thumbSetView.setTag(thumbIndex);

        Bitmap bm = (Bitmap) mThumbsCache.get(thumbIndex);

        if (bm != null) {

            thumbSetView.setImageBitmap(bm);
            return;

        }

        // Splits the index into a tile and a position within that tile: index 237 gives tile 2 and
        // position 37.
        final int tileIndex = (int) Math.floor(thumbIndex / (float) numOfThumbsInTile());
        final int tileThumbIndex = thumbIndex - numOfThumbsInTile() * tileIndex;

        String decodedUrl = null;

        try {

            decodedUrl = URLDecoder.decode(mVideo.storyboard.u, "UTF-8");

            // The decoded u is used as a format string filled with v and a one-based tile number,
            // so index 237 requests tile 3.
            String tileStoryboardUrl = String.format(decodedUrl, mVideo.storyboard.v, tileIndex + 1);

            final DisplayMetrics dm = getResources().getDisplayMetrics();

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    mTargets.remove(this);
                    Bitmap thumb = thumbFromTile(bitmap, tileThumbIndex);

                    mThumbsCache.put(thumbIndex, thumb);

                    // The thumbnail is shown only if the view still wants this index; after a
                    // newer request has changed the tag, the late bitmap goes only into the cache.
                    if (thumbSetView != null && thumbSetView.getTag() != null && (thumbIndex == (int) thumbSetView.getTag())) {

                        thumbSetView.setImageBitmap(thumb);

                    }

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                    mTargets.remove(this);

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            mTargets.add(target);

            Picasso.with(getContext())
                .load(tileStoryboardUrl)
                .into(target);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Cuts one cell from a 10 by 10 tile, row by row: index 37 on a 1600 by 900 tile gives a 160
     * by 90 crop at x 1120, y 270, and integer division drops any leftover edge pixels.
     */
    Bitmap thumbFromTile(Bitmap bitmap, int thumbIndex) {

        int tileWidth = bitmap.getWidth();
        int tileHeight = bitmap.getHeight();

        int w = tileWidth / 10;
        int h = tileHeight / 10;

        return Bitmap.createBitmap(
            bitmap,
            (int) Math.floor(thumbIndex % 10) * w,
            (int) Math.floor(thumbIndex / 10) * h,
            w,
            h
        );

    }

    private LinearLayout.LayoutParams thumbSetParamsFromIndex(int index) {

        // Divides this view's width, not the bar's, by the number of sets; the index argument does
        // not change the result.
        double thumbWidth = getMeasuredWidth() / numOfSets();

        return new LinearLayout.LayoutParams((int) thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    private double thumbSetMinWidth() {

        return (double) mStoryboardBar.getMeasuredHeight() * 1.5;

    }

    /**
     * Each cell is at least 1.5 times the bar height wide, so a bar 1000 px wide and 40 px high
     * gives ceil(1000 / 60) = 17 sets.
     */
    private double numOfSets() {

        double totalWidth = (double) mStoryboardBar.getMeasuredWidth();

        return Math.ceil(totalWidth / thumbSetMinWidth());

    }

    private double numOfThumbsInSet() {

        // Rounded down, so the last thumbnails may belong to no cell: 150 thumbnails over 17 sets
        // gives 8 per set.
        return Math.floor((float) numOfThumbs() / numOfSets());

    }

    public int thumbIndexInPosition(double position) {

        // Position must be in the same units as g and duration; position 75 with g of 2 gives
        // thumbnail 37.
        return (int)Math.floor(position / mVideo.storyboard.g);

    }

    public int setIndexInPosition(double position) {

        // Thumbnail 37 with 8 per set gives set 4; an index past the last cell makes getChildAt
        // return null, which loadThumbWithIndex ignores.
        return (int)Math.floor(thumbIndexInPosition(position) / numOfThumbsInSet());

    }

    public void onVideoScroll(double position) {

        if (!mIsReady) return;
        setVisibility(View.VISIBLE);

        // The preview and the matching strip cell are both pointed at the thumbnail for this
        // position.
        loadThumbWithIndex(mStoryBoardPreview, thumbIndexInPosition(position));

        ImageView mStoryboardBarItem = (ImageView) mStoryboardBar.getChildAt(setIndexInPosition(position));

        loadThumbWithIndex(mStoryboardBarItem, thumbIndexInPosition(position));

    }

    public void onVideoStopScrolled() {

        setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (mIsReady) {

            setupStoryboardBar();

        }

    }

}
