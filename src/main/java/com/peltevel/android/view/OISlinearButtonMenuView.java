/*
 * An overlay menu of text buttons for a linear ad, drawn over a holder area inside a
 * RelativeLayout. It holds four containers: a half-transparent black backdrop filling the area, an
 * open slot at bottom left, a centred vertical column for buttons and a close row at bottom right.
 * Only the open slot starts visible. Callers fill the public containers, then placeTo sizes the
 * menu and its buttons; fireClickListener forwards an action name to the one listener.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class OISlinearButtonMenuView extends RelativeLayout{

	public interface ClickListener{
		public void onClick(String actionName);
	};
	
	public LinearLayout bg;
	public LinearLayout open;
	public LinearLayout close;
	public LinearLayout content;
	
	private int holderWidth;
	private int holderHeight;
	
	private ClickListener cListener;
	private Context context;
	
	public OISlinearButtonMenuView(Context c){
		super(c);
		context = c;
		holderWidth = 0;
		holderHeight = 0;	
		setVisibility(RelativeLayout.INVISIBLE);
        addButtonPlaceholder();
	}
	
	public void setClickListener(ClickListener paraClickListener){
		cListener = paraClickListener;
	}
	
	public void fireClickListener(String actionName){
		if(cListener != null){
			cListener.onClick(actionName);
		}
	}
	
	public void placeTo(int width, int height, int topOffset, int bottomOffset){
		// A zero or negative width or height leaves the menu and the stored holder size unchanged.
		// The offsets are not checked, so large offsets can make the height negative.
		if(width > 0 && height > 0){
			holderWidth = width;
			holderHeight = height - topOffset - bottomOffset;	
			int left = 0;
			int top = 0 + topOffset;
			RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(holderWidth, holderHeight);
	        lP.leftMargin = left;
	        lP.topMargin = top;
	        setLayoutParams(lP);
	        placeButtonPlaceholder();
	        placeButtons();	
		}
	}
	
	private void addButtonPlaceholder(){
		bg = new LinearLayout(context);
		bg.setBackgroundColor(Color.argb(128, 0, 0, 0));
		bg.setVisibility(INVISIBLE);
		addView(bg);
		open = new LinearLayout(context);
		open.setVisibility(VISIBLE);
		addView(open);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setVisibility(INVISIBLE);
		addView(content);
		close = new LinearLayout(context);
		close.setOrientation(LinearLayout.HORIZONTAL);
		close.setVisibility(INVISIBLE);
		addView(close);
	}
	
	private void placeButtonPlaceholder(){
		RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		bg.setLayoutParams(bgLp);
		RelativeLayout.LayoutParams openLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		openLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		openLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		open.setLayoutParams(openLp);
		RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.setLayoutParams(menuLp);
		RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(closeLp);
	}
	
	private void placeButtons(){
		// Each button gets an equal share of the height, minus 10 px above and below, capped at
		// 95, and 45% of the width. A 1000x600 holder with 3 buttons gives 600/3 - 20 = 180,
		// capped to 95, at 450 px wide. With 10 buttons the share is 600/10 - 20 = 40, and the
		// division is integer before the float conversion.
		if(content.getChildCount() > 0){
			float margin = 10;
			float maxButtonHeight = 95;
			float buttonHeightResponsive = holderHeight/content.getChildCount() - 2*margin;
			float buttonHeight = (buttonHeightResponsive<maxButtonHeight?buttonHeightResponsive:maxButtonHeight);
			int menuWidth = (int)((double)holderWidth * 0.45);
			int buttonWidth = menuWidth;
			for(int j=0;j<content.getChildCount();j++){
				View v = content.getChildAt(j);
				// Children of other types keep their own size.
				if(v instanceof OISlinearMenuTextButtonView){
					OISlinearMenuTextButtonView btn = (OISlinearMenuTextButtonView)v;
					btn.setSize(buttonWidth, (int)buttonHeight);		
				}
			}
		}
	}
	
	public void reset(){
		// Removes every child, including buttons added to the old containers, and builds new empty
		// containers. References kept from the previous public fields no longer belong to this
		// view.
		removeAllViews();
		addButtonPlaceholder();
	}
	
}
