/*
 * Runs the timed life of a non-linear overlay ad once the model reports that it has started.
 * startOverlay posts three delayed tasks, each on its own Handler: one sets the ad slot to
 * overlay, one fires the midpoint tracker, and one fires complete and then closes the overlay.
 * closeOverlay and skipOverlay cancel pending tasks, hide the close button through the model's
 * listener, and destroy the overlay view. The model invokes these through the NonLinearListener
 * registered in the constructor, and callers can also invoke skip directly.
 */
package com.peltevel.android.controller;

import android.os.Handler;
import android.view.View;

import com.peltevel.android.model.OISmodel;

/**
 * OIS SDK Non Linear Overlays Control Class<br>
 * 
 * Handles the controlling of the Non Linear ad Tracking events<br>
 */
public class OISnonLinearController {
	private OISmodel model;

	/**
	 * Each task has its own Handler, and each Handler is bound to the looper of the thread that
	 * constructs the controller, so removeCallbacks on one handler cancels only its own task.
	 */
	private Handler overlayStartHandler = new Handler();
	private Handler overlayMidpointHandler = new Handler();
	private Handler overlayCloseHandler = new Handler();

	/**
	 * Constructor<br>
	 * 
	 * Inits the controller and sets its listeners
	 * 
	 * @param model
	 *            OIS SDK MVC logic, used to get model data
	 */
	public OISnonLinearController(OISmodel model) {
		this.model = model;

		this.model.setNonLinearListener(new OISmodel.NonLinearListener() {
			public void onStartOverlay() {
				startOverlay();
			}

			public void onSkipOverlay() {
				skipOverlay();
			}

			public void onCloseOverlay() {
				closeOverlay();
			}
		});
	}

	/**
	 * Closes overlay
	 */
	private void closeOverlay() {
		overlayMidpointHandler.removeCallbacks(overlayMidpointTask);
		overlayCloseHandler.removeCallbacks(overlayCloseTask);

		// The close tracker fires only while the close button is visible, so a timed close from
		// overlayCloseTask reports complete and also reports close only if the button is showing
		// at that moment.
		if (model.getNonLinearCloseButton().getVisibility() == View.VISIBLE) {
			model.getCurrentAd().callTracker("close");
		}

		if (model.getCloseButtonListener() != null) {
			model.getCloseButtonListener().onHideNonLinearCloseButton();
		}

		if (model.getOverlayView() != null) {
			model.getOverlayView().setVisibility(View.GONE);
			model.getOverlayView().destroy();
		}
	}

	/**
	 * Starts the overlay ad by scheduling the start, midpoint and close
	 * tasks.
	 */
	private void startOverlay() {
		// Delays are config seconds times 1000. With a delay of 3 and a max duration of 15, start
		// runs at 3000 ms, midpoint at (3 + round(7.5) = 8) × 1000 = 11000 ms, and close at 18000
		// ms.
		overlayStartHandler.postDelayed(overlayStartTask, (model.getConfig()
				.getOverlayDelay() * 1000));

		overlayMidpointHandler.postDelayed(overlayMidpointTask,
				((model.getConfig().getOverlayDelay() + ((int) Math.round(model
						.getConfig().getMaxOverlayDuration() / 2.0))) * 1000));

		overlayCloseHandler.postDelayed(overlayCloseTask, ((model.getConfig()
				.getOverlayDelay() + model.getConfig().getMaxOverlayDuration()) * 1000));
	}

	/**
	 * Skips the overlay, stops all timed events
	 */
	private void skipOverlay() {
		// Unlike closeOverlay, skipping also cancels a pending start task and fires no tracker.
		overlayStartHandler.removeCallbacks(overlayStartTask);
		overlayMidpointHandler.removeCallbacks(overlayMidpointTask);
		overlayCloseHandler.removeCallbacks(overlayCloseTask);

		if (model.getCloseButtonListener() != null) {
			model.getCloseButtonListener().onHideNonLinearCloseButton();
		}

		if (model.getOverlayView() != null) {
			model.getOverlayView().setVisibility(View.GONE);
			model.getOverlayView().destroy();
		}
	}

	/**
	 * Skips overlay by request
	 */
	public void skip() {
		skipOverlay();
	}

	private Runnable overlayStartTask = new Runnable() {
		public void run() {
			model.setCurrentAdSlot("overlay");
		}
	};

	private Runnable overlayMidpointTask = new Runnable() {
		public void run() {
			model.getCurrentAd().callTracker("midpoint");
		}
	};

	private Runnable overlayCloseTask = new Runnable() {
		public void run() {
			model.getCurrentAd().callTracker("complete");

			closeOverlay();
		}
	};
}
