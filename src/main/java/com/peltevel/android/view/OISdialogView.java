/*
 * Asks whether to follow a click-through, using texts from the configuration, and reports the
 * answer to one listener as a boolean: true to open, false to stay. When the config disables the
 * alert, no dialog appears and the listener receives true at once.
 */
package com.peltevel.android.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISmodel;

/**
 * Shows a confirmation dialog to allow the
 * user to quit the app to open a link.
 */
public class OISdialogView{
	
	public interface OISdialogClickListener{
		public void onClick(boolean paraBoolean);
	}
	
	private OISconfig config;
	private OISdialogClickListener listener;
	private AlertDialog.Builder builder;

	public OISdialogView(OISconfig paraOISconfig){
		config = paraOISconfig;
	}
	
	public void setClickListener(OISdialogClickListener paraOISdialogListener){
		listener = paraOISdialogListener;
	}
	
	public void show(){
		if(config.isClickThruAlertEnabled()){
			builder = new AlertDialog.Builder(OISmodel.getContext());
			builder.setTitle(config.getClickThruAlertTitle());
			builder.setMessage(config.getClickThruAlertMessage());
			builder.setPositiveButton(config.getClickThruAlertOpenButtonTitle(), new DialogInterface.OnClickListener(){      
			    public void onClick(DialogInterface dialog, int which){
				     // With no listener set, either button still closes the dialog, but nothing is
				     // reported.
				     if(listener != null){
					  	listener.onClick(true);
				     }
			     }
			});
			builder.setNegativeButton(config.getClickThruAlertCancelButtonTitle(), new DialogInterface.OnClickListener(){      
			    public void onClick(DialogInterface dialog, int which){
				     if(listener != null){
					  	listener.onClick(false);
				     }
			     }
			});
			// The dialog cannot be cancelled, so the back key or an outside tap cannot dismiss it;
			// the user must press one of the two buttons.
			builder.setCancelable(false);
			builder.show();
		}else{
			if(listener != null){
				listener.onClick(true);
			}
			builder = null;
		}
	}
	
}
