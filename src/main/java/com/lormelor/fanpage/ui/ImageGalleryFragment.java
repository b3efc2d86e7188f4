/*
 * Sizes a gallery container view to the current screen: in portrait it gets the full display width
 * and a 16:9 height, in landscape the full display width and height. updateDisplay reads the
 * hosting activity's default display and picks a size API by SDK level. It stores width, height
 * and diagonal inches in fields, then sets new RelativeLayout params on the container. It runs
 * from onCreateView, after the container is looked up so the params have a target, and again from
 * onActivityCreated. newInstance packs a Gallery into the arguments under EXTRA_GALLERY.
 */
package com.lormelor.fanpage.ui;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.lormelor.fanpage.R;
import com.lormelor.youmedia.api.model.Gallery;

import java.lang.reflect.Method;

public class ImageGalleryFragment extends Fragment{

    /**
     * Argument key under which newInstance stores the Gallery parcelable.
     */
    public static final String EXTRA_GALLERY = "com.lormelor.fanpage.EXTRA_GALLERY";

    private View mGalleryContainer;
    /**
     * Filled by updateDisplay on each call; mPreviewWidth and mPreviewHeight are only set in
     * portrait.
     */
    private int mDisplayWidth, mDisplayHeight, mPreviewWidth, mPreviewHeight;
    /**
     * Diagonal size in inches: the hypotenuse of pixel width over xdpi and pixel height over ydpi.
     */
    private double mDisplayInches;

    public static ImageGalleryFragment newInstance(Gallery gallery) {
        ImageGalleryFragment imageGalleryFragment = new ImageGalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_GALLERY, gallery);
        imageGalleryFragment.setArguments(arguments);
        return imageGalleryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Second pass once the activity exists; by now mGalleryContainer has been set in
        // onCreateView.
        updateDisplay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_ attributes on the root of this layout are
        // ignored.
        View view = inflater.inflate(R.layout.fragment_image_gallery, null);
        // Must be assigned before updateDisplay, which calls setLayoutParams on it.
        mGalleryContainer = view.findViewById(R.id.container);
        updateDisplay();
        return view;
    }

    private void updateDisplay(){
        Display display;
        // When getActivity() is null the resulting exception is printed and the update is skipped,
        // so the fields keep their previous values.
        try{
            display = this.getActivity().getWindowManager().getDefaultDisplay();
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        if(display==null) return;
        // Orientations other than portrait and landscape match no case, so nothing changes.
        int orientation = getResources().getConfiguration().orientation;
        Point size;
        switch (orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                // getSize is used from HONEYCOMB_MR2 on; older versions use the deprecated
                // getWidth and getHeight.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
                    size = new Point();
                    display.getSize(size);
                    mDisplayWidth = size.x;
                    mDisplayHeight = size.y;
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                    // Example: 1080 px at 480 xdpi is 2.25 in and 1920 px at 480 ydpi is 4 in,
                    // giving sqrt(5.0625 + 16) ≈ 4.59 in. The division is floating point because
                    // xdpi and ydpi are floats.
                    mDisplayInches = Math.sqrt(Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi,2)+Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi,2));
                }else{
                    mDisplayWidth = display.getWidth();
                    mDisplayHeight = display.getHeight();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                    mDisplayInches = Math.sqrt(Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi, 2)+ Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi, 2));
                }
                // 16:9 preview below the full display width
                mPreviewWidth = mDisplayWidth;
                // Example: a width of 1280 divides to just under 720, which Math.round turns into
                // 720.
                mPreviewHeight = Math.round(mPreviewWidth/1.7777777779f);
                mGalleryContainer.setLayoutParams(new RelativeLayout.LayoutParams(mPreviewWidth, mPreviewHeight));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape picks the size source in four bands: getSize from HONEYCOMB_MR2 up to
                // ICE_CREAM_SANDWICH, reflected raw size from ICE_CREAM_SANDWICH up to JELLY_BEAN,
                // getRealSize from JELLY_BEAN on, and getWidth/getHeight below HONEYCOMB_MR2.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    size = new Point();
                    display.getSize(size);
                    mDisplayWidth = size.x;
                    mDisplayHeight = size.y;
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);
                    mDisplayInches = Math.sqrt(Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi,2)+Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi,2));
                }else{
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH&&Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
                        Method mGetRawH = null;
                        Method mGetRawW = null;

                        // Raw display size is only reachable through hidden methods on these versions
                        try{
                            mGetRawH = Display.class.getMethod("getRawHeight");
                            mGetRawW = Display.class.getMethod("getRawWidth");
                            // invoke returns an Object; the cast to Integer unboxes the pixel
                            // count.
                            mDisplayWidth = (Integer)mGetRawW.invoke(display);
                            mDisplayHeight = (Integer)mGetRawH.invoke(display);
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            display.getMetrics(displayMetrics);
                            // Here the diagonal uses the raw size rather than the metrics pixels,
                            // so it matches the stored width and height.
                            mDisplayInches = Math.sqrt(Math.pow(mDisplayWidth/displayMetrics.xdpi, 2)+Math.pow(mDisplayHeight/displayMetrics.ydpi, 2));
                        }catch (Exception e){
                            e.printStackTrace();
                            size = new Point();
                            display.getSize(size);
                            mDisplayWidth = size.x;
                            mDisplayHeight = size.y;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            display.getMetrics(displayMetrics);
                            mDisplayInches = Math.sqrt(Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi, 2)+Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi, 2));
                        }
                    }else{
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                            size = new Point();
                            // getRealSize and getRealMetrics include system decoration areas, so
                            // the container can span the whole physical screen.
                            display.getRealSize(size);
                            mDisplayWidth = size.x;
                            mDisplayHeight = size.y;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            display.getRealMetrics(displayMetrics);
                            mDisplayInches = Math.sqrt(Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi, 2)+Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi, 2));
                        }else{
                            mDisplayWidth = display.getWidth();
                            mDisplayHeight = display.getHeight();

                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            display.getMetrics(displayMetrics);
                            mDisplayInches = Math.sqrt(Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi, 2)+ Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi, 2));
                        }
                    }
                }
                // Landscape gives the container the full display size, with no aspect ratio
                // applied.
                mGalleryContainer.setLayoutParams(new RelativeLayout.LayoutParams(mDisplayWidth, mDisplayHeight));
                break;
        }
    }
}
