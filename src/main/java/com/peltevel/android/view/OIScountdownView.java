/*
 * A countdown bar built from three stacked children: a background, a progress fill and a text
 * label. They are added in that order, so the label draws on top. The background and fill take
 * their size from the label's current width and height, so they follow the label whenever the bar
 * is resized or the progress changes. The whole bar starts invisible, and callers style the
 * children through the getters.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OIScountdownView extends RelativeLayout {

	private TextView textView; 
    private View progressView;
    private View backgroundView;
    private int progress = 0;
    
	public OIScountdownView(Context c){
		super(c);
        backgroundView = new View(c);
        addView(backgroundView);
        progressView = new View(c);
        progressView.setVisibility(INVISIBLE);
        addView(progressView);
		textView = new TextView(c);
		addView(textView);
		setVisibility(INVISIBLE);
		updateBackground();
		updateProgress();
	}	

	/**
	 * Any value other than "top", including other casings, anchors all three children to the
	 * bottom edge; a null argument throws a NullPointerException.
	 */
	public void placeTo(String stringPosition){
        RelativeLayout.LayoutParams labParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        RelativeLayout.LayoutParams progParams = (RelativeLayout.LayoutParams)progressView.getLayoutParams();
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();
        if(stringPosition.equals("top")){
        	labParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	progParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
        	labParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	progParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);      	
        	backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        textView.setLayoutParams(labParams);
        progressView.setLayoutParams(progParams);
        backgroundView.setLayoutParams(backParams);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	     super.onSizeChanged(w, h, oldw, oldh);
	     // The label is stretched to the bar's new width, and then the background and fill are
	     // re-sized from the label's reported size.
	     textView.setWidth(w);
	     updateBackground();
	     updateProgress();
	}
	
	public void updateBackground(){
		RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();
		lP.height = textView.getHeight();
		lP.width = textView.getWidth();
		backgroundView.setLayoutParams(lP);
	}
	
	private void updateProgress(){
        RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams)progressView.getLayoutParams();
        // Progress is a percentage of the label width: with a 400 px label and progress 25, the
        // fill is 400/100*25 = 100 px. Zero or a negative value hides the fill instead of sizing
        // it, and values above 100 are not clamped.
        if(progress > 0){
            int w = (int)Math.round((double)textView.getWidth()/100*progress);
            lP.width = w;
            progressView.setVisibility(TextView.VISIBLE);
        }else{
            progressView.setVisibility(TextView.INVISIBLE);    	
        }
        lP.height = textView.getHeight();
        progressView.setLayoutParams(lP);
	}
	
	public TextView getTextView(){return textView;}

    public View getBackgroundView(){return backgroundView;}

    public View getProgressView(){return progressView;}

    public void setProgress(int percentage){
        progress = percentage;
        updateProgress();
    }

}
