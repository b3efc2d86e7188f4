/*
 * Lays out up to nine groups of icons over a holder area: one at each corner, one at the middle of
 * each edge and one at the centre. Each group is a horizontal LinearLayout exposed as a public
 * field for callers to fill. placeTo sets the menu's size and position in its RelativeLayout
 * parent, then computes every group's margins from the holder size and the group's current size.
 * The menu starts invisible, and fireClickListener hands an action name to the one listener.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class OISlinearIconMenuView extends RelativeLayout{

	public interface ClickListener{
		public void onClick(String actionName);
	};
	
	public LinearLayout topLeft;
	public LinearLayout middleLeft;
	public LinearLayout bottomLeft;
	public LinearLayout topCenter;
	public LinearLayout middleCenter;
	public LinearLayout bottomCenter;
	public LinearLayout topRight;
	public LinearLayout middleRight;
	public LinearLayout bottomRight;
	
	private int holderWidth;
	private int holderHeight;
	
	private ClickListener cListener;
	private Context context;
	
	public OISlinearIconMenuView(Context c){
		super(c);
		context = c;
		holderWidth = 0;
		holderHeight = 0;	
		setVisibility(RelativeLayout.INVISIBLE);
        addIconGroups();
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
		// Requires a positive width and height; otherwise nothing is stored or moved. The holder
		// height excludes both offsets, and the menu sits topOffset pixels below the parent's top.
		if(width > 0 && height > 0){
			holderWidth = width;
			holderHeight = height - topOffset - bottomOffset;	
			int left = 0;
			int top = 0 + topOffset;
			RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(holderWidth, holderHeight);
	        lP.leftMargin = left;
	        lP.topMargin = top;
	        setLayoutParams(lP);
	        placeIconGroups();
		}
	}
	
	/**
	 * Groups are added in column order (left, centre, then right), so where groups overlap, a
	 * later one draws on top.
	 */
	private void addIconGroups(){
		topLeft = new LinearLayout(context);
		topLeft.setOrientation(LinearLayout.HORIZONTAL);
		addView(topLeft);
		middleLeft = new LinearLayout(context);
		middleLeft.setOrientation(LinearLayout.HORIZONTAL);
		addView(middleLeft);
		bottomLeft = new LinearLayout(context);
		bottomLeft.setOrientation(LinearLayout.HORIZONTAL);
		addView(bottomLeft);
		topCenter = new LinearLayout(context);
		topCenter.setOrientation(LinearLayout.HORIZONTAL);
		addView(topCenter);
		middleCenter = new LinearLayout(context);
		middleCenter.setOrientation(LinearLayout.HORIZONTAL);
		addView(middleCenter);
		bottomCenter = new LinearLayout(context);
		bottomCenter.setOrientation(LinearLayout.HORIZONTAL);
		addView(bottomCenter);
		topRight = new LinearLayout(context);
		topRight.setOrientation(LinearLayout.HORIZONTAL);
		addView(topRight);
		middleRight = new LinearLayout(context);
		middleRight.setOrientation(LinearLayout.HORIZONTAL);
		addView(middleRight);
		bottomRight = new LinearLayout(context);
		bottomRight.setOrientation(LinearLayout.HORIZONTAL);
		addView(bottomRight);
	}
	
	/**
	 * Each group is placed with absolute margins rather than alignment rules, using getWidth and
	 * getHeight, which report the size from the last layout pass. A group not yet laid out counts
	 * as 0 in both, so it lands with its top-left corner at the target point and is only fully
	 * aligned when placeTo runs again after layout.
	 */
	private void placeIconGroups(){
		RelativeLayout.LayoutParams topleftLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topleftLP.leftMargin = 0;
		topleftLP.topMargin = 0;
		topLeft.setLayoutParams(topleftLP);
		RelativeLayout.LayoutParams middleleftLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		middleleftLP.leftMargin = 0;
		// Vertical centring: a holder height of 500 and a group height of 60 give (500-60)/2 =
		// 220; an odd gap such as 441 gives 220.5, which Math.round turns into 221.
		double middleleftMargin = (double)(holderHeight - middleLeft.getHeight())/2;
		middleleftLP.topMargin = (int)Math.round(middleleftMargin);
		middleLeft.setLayoutParams(middleleftLP);
		RelativeLayout.LayoutParams bottomleftLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomleftLP.leftMargin = 0;
		bottomleftLP.topMargin = holderHeight - bottomLeft.getHeight();
		bottomLeft.setLayoutParams(bottomleftLP);
		RelativeLayout.LayoutParams topcenterLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		double topcenterMargin = (double)(holderWidth - topCenter.getWidth())/2;
		topcenterLP.leftMargin = (int)Math.round(topcenterMargin);
		topcenterLP.topMargin = 0;
		topCenter.setLayoutParams(topcenterLP);
		RelativeLayout.LayoutParams middlecenterLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		double middlecenterXmargin = (double)(holderWidth - middleCenter.getWidth())/2;
		middlecenterLP.leftMargin = (int)Math.round(middlecenterXmargin);
		double middlecenterYmargin = (double)(holderHeight - middleCenter.getHeight())/2;
		middlecenterLP.topMargin = (int)Math.round(middlecenterYmargin);
		middleCenter.setLayoutParams(middlecenterLP);
		RelativeLayout.LayoutParams bottomcenterLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		double bottomcenterMargin = (double)(holderWidth - bottomCenter.getWidth())/2;
		bottomcenterLP.leftMargin = (int)Math.round(bottomcenterMargin);
		// Bottom groups sit flush with the holder's bottom edge: a holder height of 500 minus a 60
		// px group gives a top margin of 440.
		bottomcenterLP.topMargin = holderHeight - bottomCenter.getHeight();
		bottomCenter.setLayoutParams(bottomcenterLP);
		RelativeLayout.LayoutParams toprightLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Right groups sit flush with the right edge: a holder width of 800 minus a 120 px group
		// gives a left margin of 680.
		toprightLP.leftMargin = holderWidth - topRight.getWidth();
		toprightLP.topMargin = 0;
		topRight.setLayoutParams(toprightLP);
		RelativeLayout.LayoutParams middlerightLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		middlerightLP.leftMargin = holderWidth - middleRight.getWidth();
		double middlerightMargin = (double)(holderHeight - middleRight.getHeight())/2;
		middlerightLP.topMargin = (int)Math.round(middlerightMargin);
		middleRight.setLayoutParams(middlerightLP);
		RelativeLayout.LayoutParams bottomrightLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomrightLP.leftMargin = holderWidth - bottomRight.getWidth();
		bottomrightLP.topMargin = holderHeight - bottomRight.getHeight();
		bottomRight.setLayoutParams(bottomrightLP);
	}
	
	public void reset(){
		// Discards all groups with their icons and makes nine new empty ones. The public fields
		// then point to the new groups, which keep default placement until placeTo runs again.
		removeAllViews();
		addIconGroups();
	}
	
}
