/*
 * A FrameLayout for ad content placed inside scrolling screens. When a touch starts inside it, it
 * asks an enclosing ScrollView not to take over the gesture, and it lifts that request when the
 * finger goes up. On the first intercepted event it walks up the view hierarchy to find the
 * nearest ScrollView ancestor and then the next ScrollView above that one, and it caches both. The
 * outer one is used when it exists. Touch events then pass to the children as FrameLayout normally
 * handles them.
 */
package com.lormelor.fanpage.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class AdContainerInterceptTouch extends FrameLayout {

    public AdContainerInterceptTouch(Context context) {
        this(context, null);
    }

    public AdContainerInterceptTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdContainerInterceptTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    ScrollView parentScrollView;
    ScrollView externalScrollView;
    
    /**
     * Starts from the parent of vp, so vp itself is never tested, and recurses upward until it
     * meets a ScrollView or a view with no parent. It returns null for a null vp or when no
     * ScrollView is found. Passing a found ScrollView back in therefore returns the next
     * ScrollView above it.
     */
    public ScrollView getParentScrollView(final ViewParent vp) {
    	if (vp == null) {
    		return null;
    	}
    	final ViewParent parent = vp.getParent();
    	if (parent != null) {
    		if (parent instanceof ScrollView) {
    			return (ScrollView) parent;
    		}
    		else {
    			return getParentScrollView(parent);
    		}
    	}
    	else {
    		return null;
    	}
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
        // The lookup waits for the first touch because the view is attached to its hierarchy by
        // then. If no ScrollView ancestor exists, parentScrollView stays null and the search runs
        // again on each event; a null parentScrollView makes the second lookup return null.
        if (parentScrollView == null) {
            parentScrollView = getParentScrollView(this);
            externalScrollView = getParentScrollView(parentScrollView);
        }    
        
    	final int action = ev.getAction();
    	switch(action){
    	// Only one ScrollView gets the request: the outer one when there are two nested
    	// ScrollViews, otherwise the nearest one.
    	case MotionEvent.ACTION_DOWN:
    		// Disallow ScrollView to intercept touch events.
            if(externalScrollView != null) {
            	externalScrollView.requestDisallowInterceptTouchEvent(true);
            }
            else if (parentScrollView != null) {
        	    parentScrollView.requestDisallowInterceptTouchEvent(true);
            }
    		break;

    	case MotionEvent.ACTION_UP:
    		// Allow ScrollView to intercept touch events.
            if (externalScrollView != null) {
    		    externalScrollView.requestDisallowInterceptTouchEvent(false);
            }
            else if (parentScrollView != null) {
        	    parentScrollView.requestDisallowInterceptTouchEvent(false);
            }
    		break;
    	}
    	
    	// Handle all childs touch events.
    	return super.onInterceptTouchEvent(ev);
    }
}
