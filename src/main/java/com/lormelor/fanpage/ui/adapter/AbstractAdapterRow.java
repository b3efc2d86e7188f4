/*
 * Base for row kinds in ImprovedRecylerViewAdapter: subclasses create and bind their own holders,
 * report a view type, handle taps and release resources in clean, while the base adds a
 * once-per-position entrance animation.
 */
package com.lormelor.fanpage.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public abstract class AbstractAdapterRow {
	
	protected int lastPosition = -1;
	protected int mLayout;
	
	public AbstractAdapterRow(int layout){
		this.mLayout = layout;
	}
	
	public abstract ImprovedViewHolder onCreateViewHolder(ViewGroup parent);
	
	public abstract void onBindViewHolder(ImprovedViewHolder holder, int position);
	
	public abstract void clean();
	
	public abstract int getViewType();
	
	public Animation getRowAnimation() {
		
		// Passing true makes both animations share the set's interpolator, so a row fades in over
		// 100 ms while sliding up from half its own height over 500 ms.
		AnimationSet set = new AnimationSet(true);
	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(100);
	    set.addAnimation(animation);

	    animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f
	    );
	    animation.setDuration(500);
	    set.addAnimation(animation);
	    
		return set;
	}
	
	public boolean isTappable() {
		return true;
	}
	
	public abstract void onTapped();
	 
	protected void setAnimation(View viewToAnimate, int position)
	{
	    // Rows 0 and 1 never animate, and a row scrolled back into view stays still; after
	    // animating 5, binding 4 does nothing and binding 6 animates.
	    if (position > lastPosition && position>1)
	    {
	    	Animation animation = getRowAnimation();
	    	viewToAnimate.startAnimation(animation);

	        lastPosition = position;
	    }
	}
}
