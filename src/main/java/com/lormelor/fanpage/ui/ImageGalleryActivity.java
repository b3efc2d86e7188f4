/*
 * Full-screen image viewer that pages through a list of image URLs passed as intent extras. Each
 * page loads its image with Picasso and then attaches PhotoViewAttacher. The starting page comes
 * from saved state first, then from a positive position extra, and otherwise from looking up the
 * start URL in the list. The current page is saved so a recreated activity reopens on it.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.helper.DepthPagerTransformer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageGalleryActivity extends Activity {
    ViewPager pager;
    public static final String EXTRA_IMAGES = "com.lormelor.fanpage.EXTRA_IMAGES";
    public static final String EXTRA_IMAGE_POSITION = "com.lormelor.fanpage.EXTRA_IMAGE_POSITION";
    public static final String EXTRA_IMAGE_STARTURL = "com.lormelor.fanpage.EXTRA_IMAGE_STARTURL";

    private static final String STATE_POSITION = "STATE_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_imagegallery);
        Bundle bundle = getIntent().getExtras();
        // The list must be present, because the adapter calls size() on it.
        ArrayList<String> images = bundle.getStringArrayList(EXTRA_IMAGES);

        int pagerPosition = bundle.getInt(EXTRA_IMAGE_POSITION);

        String url = bundle.getString(EXTRA_IMAGE_STARTURL);


        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        } else if (pagerPosition <=0){
            pagerPosition = getPositionFromUrl(images, url);
        }

        pager = (ViewPager) findViewById(R.id.pager_contents);

        pager.setAdapter(new ImagePagerAdapter(images));
        pager.setCurrentItem(pagerPosition);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pager.setPageTransformer(true, new DepthPagerTransformer());
        }


    }

    /**
     * Returns the first index whose URL equals startUrl, or 0 for a null URL. When nothing
     * matches, it returns images.size(), which setCurrentItem clamps to the last page.
     */
    private int getPositionFromUrl(ArrayList<String> images, String startUrl) {
        int result = 0;
        if (startUrl != null) {
            for (String imageUrl : images) {
                if (imageUrl.equals(startUrl)) {
                    return result;
                }

                result++;
            }
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }


    /**
     * Each page object is its inflated layout view itself, so isViewFromObject compares the view
     * with that object and destroyItem removes it from the pager.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> images;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.item_imagegallery, container, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.progress_loading);

            // The spinner stays visible until Picasso calls back. Success and error both hide it
            // and attach the zoom handler once the load has finished.
            spinner.setVisibility(View.VISIBLE);

            Picasso.with(getBaseContext())
                    .load(images.get(position))
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            new PhotoViewAttacher(imageView);
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            new PhotoViewAttacher(imageView);
                            spinner.setVisibility(View.GONE);
                        }
                    });



            ((ViewPager) container).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is kept; the position is restored through STATE_POSITION instead.
            return null;
        }
    }
}
