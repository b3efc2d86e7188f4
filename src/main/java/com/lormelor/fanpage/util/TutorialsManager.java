/*
 * Shows full-screen tutorial overlays on top of the activity's global canvas, and keeps in default
 * shared preferences how many more times the "sfren" overlay may appear. Each start method
 * inflates a layout, adds it to the global view group so it fills the container, and wires a
 * dismiss button; every dismissal goes through closeTutorial, which fades the overlay out and
 * detaches it. The sfren overlay also runs a repeating chain of animations, and its counter goes
 * down by one on a touch or drops to zero on the button. The activity is held weakly and
 * dereferenced directly, so calls need it to still exist.
 */
package com.lormelor.fanpage.util;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lormelor.fanpage.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;

public class TutorialsManager {

    /**
     * Held weakly so this manager does not keep the activity alive; every use calls get() and uses
     * the result without a check.
     */
    WeakReference<Activity> mMainActivity = null;
    /**
     * Looked up once in the constructor, so canvas_global must already be in the activity's view
     * tree when the manager is built.
     */
    ViewGroup mGlobalView = null;

    public TutorialsManager(Activity mainActivity) {
        mMainActivity = new WeakReference<Activity>(mainActivity);
        mGlobalView = (ViewGroup)mMainActivity.get().findViewById(R.id.canvas_global);
    }

    public void startSfrenTutorial() {
        // A view with this id inside the inflated layout means the overlay is already attached,
        // which prevents stacking duplicates.
        if( mMainActivity.get().findViewById(R.id.canvas_tutorial_sfren) != null ) {
            //Tutorial is already on
            return;
        }
        // With nothing stored the count is 3, so touch dismissals show it three times (3, 2, 1)
        // before it is skipped; the button sets it to 0 at once.
        if( getRemainingTutorials("sfren") <= 0 ){
            //Tutorial has been quit or already 3 times has been shown
            return;
        }
        final View tutorialSfren = mMainActivity.get().getLayoutInflater().inflate(R.layout.tutorial_sfren, null);
        FontsUtils.setFont(mMainActivity.get(), "HelveticaNeue-Bd.ttf", tutorialSfren.findViewById(R.id.tutorial_title));

        mGlobalView.addView(tutorialSfren);
        // Match-parent params are applied after adding so the overlay covers the whole container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tutorialSfren.setLayoutParams(params);

        ImageButton button = (ImageButton) tutorialSfren.findViewById(R.id.button_okcapito);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed first so a second tap during the 500 ms fade cannot
                // start another close.
                v.setOnClickListener(null);
                // The button turns the tutorial off for good by storing zero.
                setRemainingTutorials( "sfren", 0);
                closeTutorial(tutorialSfren);
            }
        });

        // Any touch on the overlay counts as one showing. The listener is removed first so later
        // events of the same gesture do not decrement again. Returning false leaves the event
        // unconsumed.
        tutorialSfren.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                view.setOnTouchListener(null);
                decrementRemainingTutorials("sfren");
                closeTutorial(tutorialSfren);
                return false;
            }
        });

        final View gestView = tutorialSfren.findViewById(R.id.tutorial_sfren_gest);
        final View articlesView = tutorialSfren.findViewById(R.id.tutorial_sfren_articles);

        // Negative dp values move left. Both views slide to -100 dp, then the articles view goes
        // on from -100 to -153.5 dp, a further 53.5 dp.
        float xMid = UIUtils.dpToPixels( mMainActivity.get(), -100.0f );
        float xEnd = UIUtils.dpToPixels( mMainActivity.get(), -153.5f );

        final ObjectAnimator sfrenGestFadeInAnimation = ObjectAnimator.ofFloat(gestView, "alpha", 0.0f, 1.0f );
        sfrenGestFadeInAnimation.setDuration(500);

        final TranslateAnimation sfrenGestTraslateAnimation = new TranslateAnimation(0, xMid, 0, 0);
        // Fill-after keeps each view at its translated spot after the animation ends, so the next
        // stage starts from there.
        sfrenGestTraslateAnimation.setFillAfter(true);
        sfrenGestTraslateAnimation.setDuration(1000);

        final TranslateAnimation sfrenArticlesTraslateAnimation = new TranslateAnimation(0, xMid, 0, 0);
        sfrenArticlesTraslateAnimation.setFillAfter(true);
        sfrenArticlesTraslateAnimation.setDuration(1000);

        final TranslateAnimation sfrenArticlesFinishTraslateAnimation = new TranslateAnimation(xMid, xEnd, 0, 0);
        sfrenArticlesFinishTraslateAnimation.setFillAfter(true);
        sfrenArticlesFinishTraslateAnimation.setDuration(500);

        final ObjectAnimator sfrenGestFadeOutAnimation = ObjectAnimator.ofFloat(gestView, "alpha", 1.0f, 0.0f );
        sfrenGestFadeOutAnimation.setDuration(500);

        // One cycle runs: gesture fades in (500 ms), both views slide left (1000 ms), gesture
        // fades out (500 ms), articles slide further (500 ms). Then the cycle starts over, for 2.5
        // s per round.
        sfrenGestFadeInAnimation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                gestView.startAnimation(sfrenGestTraslateAnimation);
                articlesView.startAnimation(sfrenArticlesTraslateAnimation);
            }
        });

        sfrenGestFadeOutAnimation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                articlesView.startAnimation(sfrenArticlesFinishTraslateAnimation);
            }
        });

        // Only the gesture slide drives the next step. The articles slide has the same duration
        // and no listener of its own.
        sfrenGestTraslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sfrenGestFadeOutAnimation.start();
            }
        });


        // Closing stage of a cycle: after the articles' extra slide, the views are reset and the
        // fade-in starts the cycle again.
        sfrenArticlesFinishTraslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing drops the filled translations, so both views jump back to their layout
                // positions before the fade-in restarts the loop.
                gestView.clearAnimation();
                articlesView.clearAnimation();
                sfrenGestFadeInAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Starts the first cycle; the listeners above carry it on from here.
        sfrenGestFadeInAnimation.start();
    }

    public void startFirstFollowTutorial() {
        // This overlay has no preference counter and is shown whenever it is not already attached.
        if( mMainActivity.get().findViewById(R.id.canvas_tutorial_firstfollow) != null ) {
            //Tutorial is already on
            return;
        }
        // The view is inflated with no parent and attached to the global view below.
        final View tutorialFirstFollow = mMainActivity.get().getLayoutInflater().inflate(R.layout.tutorial_firstfollow, null);
        FontsUtils.setFont(mMainActivity.get(), "HelveticaNeue-Bd.ttf", tutorialFirstFollow.findViewById(R.id.tutorial_title));

        mGlobalView.addView(tutorialFirstFollow);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tutorialFirstFollow.setLayoutParams(params);

        ImageButton button = (ImageButton) tutorialFirstFollow.findViewById(R.id.button_okcapito);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                closeTutorial(tutorialFirstFollow);
            }
        });
    }

    /**
     * Fades the given overlay from alpha 1 to 0 over 500 ms, then removes it from the global view.
     */
    void closeTutorial( final View tutorialView ) {
        ObjectAnimator closeAnimation = ObjectAnimator.ofFloat(tutorialView, "alpha", 1.0f, 0.0f );
        closeAnimation.setDuration(500);
        closeAnimation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                // Removing on cancel as well as on end means the overlay is detached whichever way
                // the animation stops.
                mGlobalView.removeView(tutorialView);
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                mGlobalView.removeView(tutorialView);
            }
        });
        closeAnimation.start();
    }

    public int getRemainingTutorials( String tutorial ) {
        // The key is "remainingTutorials" joined with the name, so "sfren" gives
        // "remainingTutorialssfren". The default is 3.
        return PreferenceManager.getDefaultSharedPreferences(mMainActivity.get()).getInt("remainingTutorials"+tutorial, 3);
    }

    void setRemainingTutorials ( String tutorial, int remaining ) {
        // The value is clamped at zero, so decrementing at 0 stores 0 again. Commit writes
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(mMainActivity.get()).edit().putInt("remainingTutorials"+tutorial, Math.max(remaining, 0)).commit();
    }

    void decrementRemainingTutorials ( String tutorial ) {
        // Read, subtract, write; a stored 1 becomes 0, and a missing value becomes 2.
        setRemainingTutorials( tutorial, getRemainingTutorials(tutorial) - 1 );
    }
}
