/*
 * Drives the two overlay menus of a linear ad held in the shared model: icons placed in a
 * three-by-three grid of anchor regions or at free offsets, and a button menu opened from an open
 * button and closed from a close button. The model calls back through the listener registered in
 * the constructor to show, hide or fade each menu, and every view it touches comes from the model
 * while the current ad supplies items, sizes and timing. Icons fade in on show, and a handler
 * schedules their fade-out, with each new fade-in cancelling any pending one. Clicks fire the
 * item's tracker URL over HTTP, then open its link in another activity, fall back to the icon
 * menu's click listener, or open a share chooser.
 */
package com.peltevel.android.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISenv;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvast2;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.view.OISlinearIconView;
import com.peltevel.android.view.OISlinearMenuOpenButtonView;
import com.peltevel.android.view.OISlinearMenuTextButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Used to provide logics for linear menu 
 *
 */
public class OISlinearMenuController {
	/**
	 * Shared state: the source of every menu view, the current ad and the ad view's size and
	 * offsets.
	 */
	private OISmodel model;
	
	/**
	 * The no-argument Handler posts to the looper of the thread that builds this controller, so
	 * the delayed icon fade-out runs there.
	 */
	private Handler fadeOutHandler = new Handler();
	/**
	 * One pair of animations serves both menus; fill-after keeps the ending alpha once an
	 * animation completes, so faded-out views stay at 0.01 alpha until faded in again.
	 */
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	
	/**
	 * Set from the current ad each time the matching menu is shown.
	 */
	private ArrayList<OISvast2.SClinearIcon> icons;
	private ArrayList<OISvast2.SClinearButton> buttons;
	
	
	/**
	 * Expects the model to already hold a current ad, because its fade timing is read here once
	 * and later changes to the ad do not reach the animations.
	 */
	public OISlinearMenuController(OISmodel model) {
		this.model = model;
		
		model.setLinearMenuListener(new OISmodel.LinearMenuListener() {
			public void onShowLinearIconMenu() {
				showLinearIconMenu();
			}
			public void onHideLinearIconMenu() {
				hideLinearIconMenu();			
			}		
			public void onFadeLinearIconMenu() {
				fadeInIcons();
			}		
			
			public void onShowLinearButtonMenu() {
				showLinearButtonMenu();
			}
			public void onHideLinearButtonMenu() {
				hideLinearButtonMenu();
			}
			// The button menu fades only through its own open and close clicks, so this callback
			// does nothing.
			public void onFadeLinearButtonMenu() {
			}
		});
		
		// Both animations take their duration from the ad's fade-out duration.
		this.fadeIn = new AlphaAnimation(0.01f, 1.0f);
		this.fadeIn.setFillAfter(true);
        this.fadeIn.setDuration(model.getCurrentAd().getLinearMenuFadeOutDuration());
        this.fadeIn.setInterpolator(new DecelerateInterpolator());
		this.fadeOut = new AlphaAnimation(1.0f, 0.01f);
		this.fadeOut.setFillAfter(true);
        this.fadeOut.setDuration(model.getCurrentAd().getLinearMenuFadeOutDuration());
        this.fadeOut.setInterpolator(new AccelerateInterpolator());
	}
	
	/**
	 * Posted by fadeInIcons; the same instance must be reused so removeCallbacks can cancel the
	 * pending post.
	 */
	private Runnable fadeOutIconsTask = new Runnable() {
		public void run() {
			fadeOutIcons();
		}
	};
	
	/**
	 * Removing before posting leaves at most one pending fade-out. With a fade-out-after of 3000
	 * ms and a duration of 500 ms, the fade-out starts 3500 ms after the fade-in begins, that is
	 * 3000 ms after the icons are fully shown.
	 */
	public void fadeInIcons() {
        this.model.getLinearIconMenuView().startAnimation(this.fadeIn);
        this.fadeOutHandler.removeCallbacks(this.fadeOutIconsTask);
        this.fadeOutHandler.postDelayed(this.fadeOutIconsTask, this.model.getCurrentAd().getLinearMenuFadeOutAfter() + this.model.getCurrentAd().getLinearMenuFadeOutDuration());
	}

	/**
	 * Opens the button menu: the countdown is hidden, each button child becomes clickable,
	 * pause-on-focus is set, and background, content and close areas fade in together.
	 */
	public void fadeInButtons() {
		this.model.getCountdownView().setVisibility(View.INVISIBLE);
	
		// Make clickable
		for(int i=0; i < this.model.getLinearButtonMenuView().content.getChildCount(); i++) {
			this.model.getLinearButtonMenuView().content.getChildAt(i).setClickable(true);
		}
		this.model.setPauseAdOnFocus(true);
		this.model.getLinearButtonMenuView().bg.startAnimation(this.fadeIn);
		this.model.getLinearButtonMenuView().bg.setVisibility(View.VISIBLE);
		this.model.getLinearButtonMenuView().content.startAnimation(this.fadeIn);
		this.model.getLinearButtonMenuView().content.setVisibility(View.VISIBLE);
		this.model.getLinearButtonMenuView().close.startAnimation(this.fadeIn);
		this.model.getLinearButtonMenuView().close.setVisibility(View.VISIBLE);
	}	
	
	/**
	 * Exact reverse of fadeInButtons, so clicks cannot reach buttons that are faded out.
	 */
	public void fadeOutButtons() {
		this.model.getCountdownView().setVisibility(View.VISIBLE);
		
		// Make non clickable
		for(int i=0; i < this.model.getLinearButtonMenuView().content.getChildCount(); i++) {
			this.model.getLinearButtonMenuView().content.getChildAt(i).setClickable(false);
		}
		this.model.setPauseAdOnFocus(false);
		this.model.getLinearButtonMenuView().bg.startAnimation(this.fadeOut);
		this.model.getLinearButtonMenuView().bg.setVisibility(View.INVISIBLE);
		this.model.getLinearButtonMenuView().content.startAnimation(this.fadeOut);
		this.model.getLinearButtonMenuView().content.setVisibility(View.INVISIBLE);
		this.model.getLinearButtonMenuView().close.startAnimation(this.fadeOut);
		this.model.getLinearButtonMenuView().close.setVisibility(View.INVISIBLE);
	}	
	
	/**
	 * Also cancels a pending fade-out, so a direct call does not leave a second fade queued. The
	 * icon view is not made invisible; it stays at the faded alpha.
	 */
	public void fadeOutIcons() {
		this.model.getLinearIconMenuView().startAnimation(this.fadeOut);
		this.fadeOutHandler.removeCallbacks(this.fadeOutIconsTask);
	}
	
	/**
	 * Converts dp to px with the display metrics; in portrait the result is cut by half of its
	 * excess over the dp value. Density 2 and 40 dp give 80 px, and in portrait 80 -
	 * round((80-40)/2) = 60 px; at density 1 nothing changes.
	 */
	private int getPixels(int dpSize) {
		int pxSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, OISmodel.getContext().getResources().getDisplayMetrics());
		if (OISenv.orientation().equals("portrait")) {
			// Scale value to landscape mode
			pxSize = (int)(pxSize - Math.round((pxSize-dpSize)/2d));
		}
		return pxSize;
	}
	
	/**
	 * The icon menu is hidden and reset first, so only one menu is shown at a time.
	 */
	private void showLinearButtonMenu() {
		hideLinearIconMenu();
		
		if (this.model.getCurrentAd().getLinearMenuButtons() != null && this.model.getCurrentAd().getLinearMenuButtons().size() > 0) {
			this.buttons = this.model.getCurrentAd().getLinearMenuButtons();
			// The counter is decremented before each check: the first three buttons see 3, 2 and 1
			// and are added, while the fourth and later see 0 or less and are skipped.
			int maxElems = 4;
			
			// Display buttons
			for(final OISvast2.SClinearButton b : this.buttons) {
				if (--maxElems <= 0) continue;
				// Sizes are read from the laid-out menu view; before layout both are 0 and every
				// button gets a zero or negative height.
				int heightButtonMenu = this.model.getLinearButtonMenuView().getHeight();
				int widthButtonMenu = this.model.getLinearButtonMenuView().getWidth();
				
				// Integer division over the full button count, capped at 95. A 300 px menu with
				// three buttons gives 300/3 - 20 = 80, and (80+20)*3 = 300 reaches the height, so
				// the margin is halved to 10.
				float heightButton = Math.min((heightButtonMenu / this.buttons.size()) - 20, 95);
				float vertMargin = 20F;
				
				if (((heightButton + vertMargin)*this.buttons.size()) >= heightButtonMenu) {
					vertMargin -= Double.valueOf(vertMargin * 0.5).floatValue();
				}
				
				OISlinearMenuTextButtonView btn = new OISlinearMenuTextButtonView(OISmodel.getContext(), b.title);
				// Each button is 45% of the menu width wide.
				btn.setSize(Double.valueOf(widthButtonMenu * 0.45d).intValue(), Float.valueOf(heightButton).intValue());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = 0;
				// Only the first added button (counter 3) gets no top margin.
				if (maxElems < 3) params.topMargin = Float.valueOf(vertMargin).intValue();
				btn.setLayoutParams(params);
				
				// Register on clicker listener
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Fire click tracker event if present
						if (b.clickTrack.length() > 0) {
							OIShttp http = new OIShttp();
							http.get(b.clickTrack);
						}
						
						// Visit url if available
						if (b.click.length() > 0) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW);
							browserIntent.setData(Uri.parse(b.click));
							browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        // The link opens only when some activity resolves the intent;
					        // otherwise the button's fallback value goes to the icon menu's click
					        // listener and nothing is launched.
					        Boolean isIntentSafe = Boolean.valueOf(OISmodel.getContext().getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
					        if (isIntentSafe.booleanValue() == true) {
					        	model.setPauseAdOnFocus(true);
					        	OISmodel.getContext().startActivity(browserIntent);
					        } else {
					        	// fallback as the intended action is not available
					        	model.getLinearIconMenuView().fireClickListener(b.clickBack);
					        }
						}
					}
				});
				
				// Add to view
				this.model.getLinearButtonMenuView().content.addView(btn);
			}
			
			
			// Open button
			OISlinearMenuOpenButtonView openBtn = new OISlinearMenuOpenButtonView(OISmodel.getContext());
			// Opening pauses video ads, hides the open button's container and fades the buttons
			// in; the identical listener on the menu view lets a tap anywhere on it do the same.
			openBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (model.getCurrentAd().getMediaType() == "video") {
						// Only videos are paused
						model.pauseLinear(true);
					}
					model.getLinearButtonMenuView().open.setVisibility(View.INVISIBLE);
					
					// Display the buttons as fade in 
					fadeInButtons();
				}
			});
			
			// On click listener registered to the menu view as well
			this.model.getLinearButtonMenuView().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (model.getCurrentAd().getMediaType() == "video") {
						// Only videos are paused
						model.pauseLinear(true);
					}
					model.getLinearButtonMenuView().open.setVisibility(View.INVISIBLE);
					
					// Display the buttons as fade in
					fadeInButtons();
				}
			});
			this.model.getLinearButtonMenuView().open.addView(openBtn);
            // Non-video ads show the menu view right away
			if (this.model.getCurrentAd().getMediaType() != "video") {
				this.model.getLinearButtonMenuView().setVisibility(View.VISIBLE);
			}
			
			// Close button
			OISlinearMenuTextButtonView close = new OISlinearMenuTextButtonView(OISmodel.getContext(), "close");
			close.setSize(200, 70);
			
			// Register on clicker listener
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fadeOutButtons();
					model.getLinearButtonMenuView().open.setVisibility(View.VISIBLE);
					if (model.getCurrentAd().getMediaType() == "video") {
						// Only videos are resumed
						model.resumeLinear(true);
					}
				}
			});
			// Fixed 15 px gaps from the bottom and right edges of the close container.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 15;
			params.rightMargin = 15;
			close.setLayoutParams(params);
			this.model.getLinearButtonMenuView().close.addView(close);
			
		}
		
	}
		
	/**
	 * The icon menu is reset before new icon views are built, so icons from an earlier show are
	 * cleared. The menu is made visible and faded in even when the ad has no icons.
	 */
	private void showLinearIconMenu() {
		// Hide previous icons (if any)
		hideLinearIconMenu();
		
		if (this.model.getCurrentAd().getLinearMenuIcons() != null && this.model.getCurrentAd().getLinearMenuIcons().size()>0) {
			this.icons = this.model.getCurrentAd().getLinearMenuIcons();
			// Display icons on proper location
			for(final OISvast2.SClinearIcon icon : this.icons) {
				final OISlinearIconView iconView = new OISlinearIconView(OISmodel.getContext());
				// Icon sizes come from the ad in dp and go through getPixels, so they follow the
				// portrait scaling.
				iconView.setDimensions(0, 0, getPixels(icon.width), getPixels(icon.height));
				iconView.setIcon(icon);
				iconView.setVisibility(View.VISIBLE);

                // Unless the menu is in overlay mode, the menu position overwrites the icon's own
                // yPos on the shared icon object, so every icon lands in that row.
                if (!model.getCurrentAd().getLinearMenuPosition().equals("overlay")) {
                    // will make the position matched to one of the pre define anchor
                    icon.yPos = model.getCurrentAd().getLinearMenuPosition();
                }

				// Anchor regions are chosen by the xPos and yPos strings; an icon matching none,
				// outside overlay mode, gets listeners and loads but is never attached to a view.
				if (icon.xPos.equals("left") && icon.yPos.equals("top")) {
					this.model.getLinearIconMenuView().topLeft.addView(iconView);
				} else if (icon.xPos.equals("left") && icon.yPos.equals("middle")) {
					this.model.getLinearIconMenuView().middleLeft.addView(iconView);
				} else if (icon.xPos.equals("left") && icon.yPos.equals("bottom")) {
					this.model.getLinearIconMenuView().bottomLeft.addView(iconView);
				} else if (icon.xPos.equals("center") && icon.yPos.equals("top")) {
					this.model.getLinearIconMenuView().topCenter.addView(iconView);
				} else if (icon.xPos.equals("center") && icon.yPos.equals("middle")) {
					this.model.getLinearIconMenuView().middleCenter.addView(iconView);
				} else if (icon.xPos.equals("center") && icon.yPos.equals("bottom")) {
					this.model.getLinearIconMenuView().bottomCenter.addView(iconView);
				} else if (icon.xPos.equals("right") && icon.yPos.equals("top")) {
					this.model.getLinearIconMenuView().topRight.addView(iconView);
				} else if (icon.xPos.equals("right") && icon.yPos.equals("middle")) {
					this.model.getLinearIconMenuView().middleRight.addView(iconView);
				} else if (icon.xPos.equals("right") && icon.yPos.equals("bottom")) {
					this.model.getLinearIconMenuView().bottomRight.addView(iconView);
				} else if (this.model.getCurrentAd().getLinearMenuPosition().equals("overlay")) {
					// free position entry
					int marginLeft = 0, marginTop = 0;

					// Both coordinates are parsed before addView, so an icon with an unparsable
					// coordinate is left unattached.
					try {
						marginLeft = Integer.parseInt(icon.xPos);
						marginTop = Integer.parseInt(icon.yPos);

						this.model.getLinearIconMenuView().addView(iconView);

						// negative margin is taken relative to the right / bottom edge
						if (marginLeft < 0) {
							marginLeft += this.model.getAdViewWidth()-getPixels(icon.width);
						}
						if (marginTop < 0) {
							marginTop += this.model.getAdViewHeight()-this.model.getOffsetBottom()-getPixels(icon.height);
						}

						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, // width
								RelativeLayout.LayoutParams.WRAP_CONTENT  // height
						);
						lp.leftMargin = marginLeft;
						lp.topMargin = marginTop;
						iconView.setLayoutParams(lp);
					} catch (NumberFormatException nex) {
						// unable to parse the value so will ignore this value

					}

				}
				
				// Register finish listener
				iconView.setFinishListener(new OISlinearIconView.FinishListener() {
					public void onFinish() {
						// When a icon display is finish
						// 	1. re-position the icon location
						// 	2. re-calculate the active height of the icon menu
						// 	3. scale the entire icons to fit into max allowed height
						
						double scaleFactor;
						// The tallest relevant region sets the height: the top row for "top", the
						// bottom row for "bottom", all nine for "overlay". Any other position
						// keeps 0, so nothing is scaled and the menu height is left as it was.
						int height = 0;
						
						// Re-position menu
						model.getLinearIconMenuView().placeTo(model.getAdViewWidth(), model.getAdViewHeight(), model.getOffsetTop(), model.getOffsetBottom());
						
						// Get height
						if (model.getCurrentAd().getLinearMenuPosition() != null && model.getCurrentAd().getLinearMenuPosition().equals("top")) {
							if (model.getLinearIconMenuView().topLeft.getHeight()>0) height = model.getLinearIconMenuView().topLeft.getHeight();
							if (model.getLinearIconMenuView().topCenter.getHeight()>height) height = model.getLinearIconMenuView().topCenter.getHeight();
							if (model.getLinearIconMenuView().topRight.getHeight()>height) height = model.getLinearIconMenuView().topRight.getHeight();
						}
						
						if (model.getCurrentAd().getLinearMenuPosition() != null && model.getCurrentAd().getLinearMenuPosition().equals("bottom")) {
							if (model.getLinearIconMenuView().bottomLeft.getHeight()>height) height = model.getLinearIconMenuView().bottomLeft.getHeight();
							if (model.getLinearIconMenuView().bottomCenter.getHeight()>height) height = model.getLinearIconMenuView().bottomCenter.getHeight();
							if (model.getLinearIconMenuView().bottomRight.getHeight()>height) height = model.getLinearIconMenuView().bottomRight.getHeight();							
						}

						if (model.getCurrentAd().getLinearMenuPosition() != null && model.getCurrentAd().getLinearMenuPosition().equals("overlay")) {
							if (model.getLinearIconMenuView().topLeft.getHeight()>height) height = model.getLinearIconMenuView().topLeft.getHeight();
							if (model.getLinearIconMenuView().topCenter.getHeight()>height) height = model.getLinearIconMenuView().topCenter.getHeight();
							if (model.getLinearIconMenuView().topRight.getHeight()>height) height = model.getLinearIconMenuView().topRight.getHeight();

							if (model.getLinearIconMenuView().middleLeft.getHeight()>height) height = model.getLinearIconMenuView().middleLeft.getHeight();
							if (model.getLinearIconMenuView().middleCenter.getHeight()>height) height = model.getLinearIconMenuView().middleCenter.getHeight();
							if (model.getLinearIconMenuView().middleRight.getHeight()>height) height = model.getLinearIconMenuView().middleRight.getHeight();

							if (model.getLinearIconMenuView().bottomLeft.getHeight()>height) height = model.getLinearIconMenuView().bottomLeft.getHeight();
							if (model.getLinearIconMenuView().bottomCenter.getHeight()>height) height = model.getLinearIconMenuView().bottomCenter.getHeight();
							if (model.getLinearIconMenuView().bottomRight.getHeight()>height) height = model.getLinearIconMenuView().bottomRight.getHeight();
						}
						
						// A height of 150 px in a 600 px ad view is 150*100/600 = 25 percent;
						// against a 20 percent limit the factor is 20/25 = 0.8, shrinking every
						// icon so that row becomes 120 px.
						if (height>0) {
							// Is height is greater than allowed percent of view height
							if (((height * 100)/model.getAdViewHeight()) > model.getCurrentAd().getLinearMenuMaxHeightPercent()) {
								// Calculate new ratio
								scaleFactor = ((double)model.getCurrentAd().getLinearMenuMaxHeightPercent() / ((double)(height*100d)/model.getAdViewHeight()));
								
								// Re-adjust each icon width and height
								scaleIcons(model.getLinearIconMenuView().topLeft, scaleFactor);
								scaleIcons(model.getLinearIconMenuView().topCenter, scaleFactor);
								scaleIcons(model.getLinearIconMenuView().topRight, scaleFactor);
								scaleIcons(model.getLinearIconMenuView().middleLeft, scaleFactor);
								scaleIcons(model.getLinearIconMenuView().middleCenter, scaleFactor);
								scaleIcons(model.getLinearIconMenuView().middleRight, scaleFactor);								
								scaleIcons(model.getLinearIconMenuView().bottomLeft, scaleFactor);
								scaleIcons(model.getLinearIconMenuView().bottomCenter, scaleFactor);
								scaleIcons(model.getLinearIconMenuView().bottomRight, scaleFactor);							
							}
							// Stores the height measured before any scaling.
							model.getCurrentAd().setLinearMenuHeight(height);
						}
						
						// Passes the ad view's current size to the model again once the menu
						// height may have changed.
						model.setDimensions(model.getAdViewWidth(), model.getAdViewHeight());
					}
				});
				
				
				// Register on touch listener
				iconView.setTouchListener(new OISlinearIconView.TouchListener() {
					public void onTouchUp(OISlinearIconView v, OISvast2.SClinearIcon i) {
						// Called after on touch up event of the icon view is fired
						 
						 // Set to static display resource
						iconView.loadResource();
						
						 // Fire click tracker event if present
						 if (i.clickTrack.length() > 0) {
							 OIShttp http = new OIShttp();
							 http.get(i.clickTrack);
						 }
					 
						 // Check for social icons
						 if (i.socialNetwork.length() == 0 && i.click.length() > 0) {
							 Intent browserIntent = new Intent(Intent.ACTION_VIEW);
							 browserIntent.setData(Uri.parse(i.click));
							 browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					         Boolean isIntentSafe = Boolean.valueOf(OISmodel.getContext().getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
					         if (isIntentSafe.booleanValue() == true) {
					        	model.setResumeAdOnFocus(true);
					        	OISmodel.getContext().startActivity(browserIntent);
					         } else {
					        	// fallback as the intended action is not available
					        	model.getLinearIconMenuView().fireClickListener(i.clickBack);
					         }
						 } else if (i.socialNetwork.equals("twitter")) {
							 // Twitter icon fired
							 // # Use what ever messages supplied
							 share("twit", i.socialMessage, i.socialURL, i.socialImage);
						 } else if (i.socialNetwork.equals("facebook")) {
							 // Facebook icon fired
							 // # Use shared URL only
							 share("facebook", i.socialMessage, i.socialURL, i.socialImage);
						 }
					}
					public void onTouchDown(OISlinearIconView v, OISvast2.SClinearIcon i) {
						// Called after on touch down event of the icon view is fired
						
						// Set to highlight display resource
						iconView.loadHighlightResource();
					}
				});
				
				// Fire resource loading
				iconView.loadResource();
			}
		}
		this.model.getLinearIconMenuView().setVisibility(View.VISIBLE);
		fadeInIcons();

	}
	
	/**
	 * Each child's size is replaced by fixed layout params scaled from its current measured size
	 * and rounded, so a 61 px width at 0.8 becomes 49 px; the new params carry no margins.
	 */
	private void scaleIcons(LinearLayout layout, double factor) {
		int width;
		int height;
		
		for(int i=0; i<layout.getChildCount(); i++) {
			width = Double.valueOf(Math.round(layout.getChildAt(i).getWidth()*factor)).intValue();
			height = Double.valueOf(Math.round(layout.getChildAt(i).getHeight()*factor)).intValue();
			layout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}
	}	
	
	/**
	 * Lists every activity that accepts a plain-text send and keeps the ones whose lowercased
	 * package or activity name contains the type. Each kept one becomes an explicit intent
	 * carrying the URL for "facebook" and the message otherwise, trimmed.
	 */
	private void share(String type, String message, String url, String image) {
		/**
		 * If any of social icon is clicked to share the ad content over the suppoted social agent
		 *   # Facebook will use the resource url
		 *   # Twitter will use the sharing message
		 */
		
		// Resume the ad when focus comes back
		this.model.setResumeAdOnFocus(true);
		
		// Resume-on-focus is already set above, even when no share target is found and nothing
		// opens.
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = OISmodel.getContext().getPackageManager().queryIntentActivities(share, 0);
		if(!resInfo.isEmpty()){
			for (ResolveInfo resolveInfo : resInfo) {
			    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			    shareIntent.setType("text/plain");
			    
			    Locale locale = Locale.getDefault();
			    if ((resolveInfo.activityInfo.packageName.toLowerCase(locale).contains(type)) || (resolveInfo.activityInfo.name.toLowerCase(locale).contains(type))) {
			    	shareIntent.putExtra(Intent.EXTRA_TEXT, ((type.equals("facebook")) ? url : message).trim());
			    	shareIntent.setPackage(resolveInfo.activityInfo.packageName);
			    	targetShareIntents.add(shareIntent);
			    }
			}
			// No matching share target installed
			if (targetShareIntents.isEmpty()) {
				return;
			}
			// The first match becomes the chooser's main intent and the rest are offered as
			// initial intents, so every match appears once.
			Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			OISmodel.getContext().startActivity(chooserIntent);
		}
		
	}
	
	/**
	 * Zeroes the ad's linear menu height, the same field the icon finish listener sets.
	 */
	private void hideLinearIconMenu() {
		this.model.getLinearIconMenuView().setVisibility(View.INVISIBLE);
		this.model.getLinearIconMenuView().reset();
		this.model.getCurrentAd().setLinearMenuHeight(0);
	}	

	/**
	 * Also zeroes the linear menu height shared with the icon menu.
	 */
	private void hideLinearButtonMenu() {
		this.model.getLinearButtonMenuView().setVisibility(View.INVISIBLE);
		this.model.getLinearButtonMenuView().reset();
		this.model.getCurrentAd().setLinearMenuHeight(0);
	}
	
	/**
	 * Only the icon menu is hidden and reset here; the button menu is left as it is.
	 */
	public void skip() {
		// If there is any menu, will hide it
		hideLinearIconMenu();
	}
	
	/**
	 * Records a click through the current ad's tracker.
	 */
	public void fireClickThruTracker() {
		// Invoke callTracker event of the ad with 'click' as parameter
		this.model.getCurrentAd().callTracker("click");
	}
	
}
