/*
 * Drives the sign-in and onboarding wizard by swapping fragments in one container and routing to
 * the main screen when it ends. onCreate picks the first step from the stored wizard-displayed
 * flag and an abTestWizard preference, and each fragment reports back through next(WizardStep).
 * next chooses the following fragment or finishes, depending on product flavor, the user's auth
 * role and whether the wizard was already shown. Ending paths mark the wizard displayed, post
 * analytics events on the EventBus and call startMainActivity. That method launches either a
 * vetted caller-supplied finish intent or MainActivity.
 */
package com.lormelor.fanpage.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.persistence.dao.TopicActionDAO;
import com.lormelor.fanpage.persistence.model.TopicAction;
import com.lormelor.fanpage.synch.SynchFollowService;
import com.lormelor.fanpage.ui.event.AnalyticsEvent;
import com.lormelor.fanpage.ui.wizard.OnWizardFragmentEventListener;
import com.lormelor.fanpage.ui.wizard.TopicChoiseFragment;
import com.lormelor.fanpage.ui.wizard.TopicFacebookChoiseFragment;
import com.lormelor.fanpage.ui.wizard.WelcomeFragment;
import com.lormelor.fanpage.util.CommonUtilities;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LoginActivity extends FragmentActivity implements OnWizardFragmentEventListener {
    public static final String EXTRA_START_FACEBOOK_AUTH = "start_facebook_auth";
    public static final String EXTRA_FINISH_INTENT = "com.lormelor.fanpage.extra.FINISH_INTENT";

    /**
     * Set only on the LOGIN path that goes straight to the main screen.
     */
    private AdvertisingManager advertisingManager;

    /**
     * Source of the persisted wizard-displayed flag and the auth role check that choose each step.
     */
    private FanpageAuthApi mFanpageAuthApi;
    /**
     * Optional intent taken from the launching intent's extras; it is only launched after
     * startMainActivity checks it.
     */
    private Intent mFinishIntent;

    /** Duration of wait **/
    private static final int SPLASH_DISPLAY_TIME = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bootstrap);

        //Analytics
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "964377498", "Zt7bCPXrjGkQmvfsywM", "0.00", false);

        /* Check target AB */
        Intent intent = getIntent();
        // Any launch carrying the launcher category resets abTestWizard to false, so a normal icon
        // launch always takes the standard welcome path below.
        if(intent !=null && intent.getCategories()!=null){
            Set<String> categories = intent.getCategories();
            Iterator<String> iterator = categories.iterator();

            while (iterator.hasNext()) {
                String category = iterator.next();
                Log.d("Debug", category);
                if (category.equalsIgnoreCase(Intent.CATEGORY_LAUNCHER)) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    sp.edit().putBoolean("abTestWizard", false).commit();
                    break;
                }
            }
        }

        // The extra is read before the restore check, so mFinishIntent is set again after
        // recreation.
        if (intent != null && intent.hasExtra(EXTRA_FINISH_INTENT)) {
            mFinishIntent = getIntent().getParcelableExtra(EXTRA_FINISH_INTENT);
        }

        mFanpageAuthApi = FanpageAuthApi.getInstance(this);
        if (savedInstanceState != null) {
            // The fragment manager restores the current wizard step itself.
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();


        // LoginFragment gets the negation of isWizardDisplayed: false on this branch, and true on
        // the abTestWizard branch below, where the wizard has not been shown.
        if (mFanpageAuthApi.isWizardDisplayed()) {
            /* SALTA IL WIZARD */
            transaction.replace(R.id.registerFragmentContainer, LoginFragment.newInstance( !mFanpageAuthApi.isWizardDisplayed()));
        } else {
            // The wizard start event is posted only when the wizard has not yet been displayed,
            // whichever fragment is shown next.
            EventBus.getDefault().post(new AnalyticsEvent(null, "Wizard", "start", null));
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            boolean abTestWizard = sp.getBoolean("abTestWizard", false);
            if(abTestWizard==false) {
                transaction.replace(R.id.registerFragmentContainer, new WelcomeFragment());
            }
            else{
                /* SALTA IL WIZARD */
                transaction.replace(R.id.registerFragmentContainer, LoginFragment.newInstance( !mFanpageAuthApi.isWizardDisplayed()));
            }
        }

        // State-loss-tolerant commits are used here and in next, so a step change after state
        // saving still applies rather than throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void next(WizardStep step) {
        // Ignores step callbacks arriving after finish() has been called, such as late events from
        // a fragment during shutdown.
        if (isFinishing())
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (step) {
            case WELCOME: {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.registerFragmentContainer, LoginFragment.newInstance( !mFanpageAuthApi.isWizardDisplayed()));
                transaction.commitAllowingStateLoss();
                break;
            }
            case LOGIN: {
                // For these two flavors the wizard is marked displayed right away, so the
                // condition below is always true for them and topic choice is skipped.
                if (CommonUtilities.isCookistFlavor() || CommonUtilities.isCookistItFlavor())
                    mFanpageAuthApi.setWizardDisplayed();

                if (mFanpageAuthApi.isWizardDisplayed() || CommonUtilities.isCookistFlavor() || CommonUtilities.isCookistItFlavor()) {
                    /* HAVE FOLLOWED OR CATCHED */
                    advertisingManager = AdvertisingManager.getInstance(this);
                    // The advertising configuration is loaded before the main screen starts, but
                    // only on this path.
                    advertisingManager.loadConfiguration();
                    startMainActivity();

                } else {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sp.edit();
                    // Attribution values are written to preferences just before topic choice
                    // begins; the content string is stored unchanged.
                    editor.putString("utm_source", "fanpage");
                    editor.putString("utm_content", "cha-www,UNMfA4fBbin7Ux2u,UNMjgIfBbin7UyZ8,VcsUwwxTNG9hL2LV,VdGjQwxTNG9hL4AZ");
                    editor.commit();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.registerFragmentContainer, new TopicChoiseFragment());
                    transaction.commitAllowingStateLoss();
                }
                break;
            }
            case TOPIC_CHOISE: {
                // Users with at least ROLE_USER get the extra suggested-topic step; others finish
                // here, with only the editorial counter reported.
                if (mFanpageAuthApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_USER)) { /* CATEGORIES */
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.registerFragmentContainer, new TopicFacebookChoiseFragment());
                    transaction.commitAllowingStateLoss();
                } else { /* LEAVE EDITORIAL SELECTIONS AND PROCEED TO THE APPLICATION */
                    // Marking the wizard displayed makes the next onCreate skip the welcome step
                    // and go straight to LoginFragment.
                    mFanpageAuthApi.setWizardDisplayed();
                    wizardAnalytics(false);

                    EventBus.getDefault().post(new AnalyticsEvent(null, "Wizard", "end", null));
                    startMainActivity();
                }
                break;
            }
            case FB_TOPIC_CHOISE: {
                /* AT THE END OF THE CHOICE OF CATEGORIES OF AUXILIARY SITE PROCEEDS TO THE APPLICATION */
                mFanpageAuthApi.setWizardDisplayed();
                // Passing true also reports the suggested-topic counter, since only this path
                // shows suggested topics.
                wizardAnalytics(true);

                EventBus.getDefault().post(new AnalyticsEvent(null, "Wizard", "end", null));
                startMainActivity();
                break;
            }
            default: break;
        }
    }

    /*
     * SEND EDITORIAL SELECTIONS AL SERVER
     */
    private void wizardAnalytics(boolean catcheChoice) {
        // The Realm instance opened here is closed further down, after every TopicAction has been
        // read.
        Realm mRealm = Realm.getDefaultInstance(); 
        TopicActionDAO dao = new TopicActionDAO();
        List<TopicAction> list = dao.list(TopicAction.class, mRealm);

        int redazionales = 0;
        int sugeriteFacebook = 0;
        // Posts one event per stored action, named by follow state and kind, for example a
        // followed editorial topic gives Follow_Redazionale and an unfollowed suggested one gives
        // Unfollow_Suggerito, labelled with the topic label.
        for(TopicAction topicAction : list){
            String label = topicAction.getLabel();
            String analyticsAction = topicAction.isFollowed() ? "Follow_" : "Unfollow_";
            analyticsAction += topicAction.isRedazionale() ? "Redazionale" : "Suggerito";
            Log.d("Debug", "analyticsAction " + analyticsAction);
            com.lormelor.fanpage.ui.event.AnalyticsEvent eventAnalytics = new AnalyticsEvent(null, "Wizard", analyticsAction, label);

            EventBus.getDefault().post(eventAnalytics);
            // Only followed actions are counted: editorial ones in redazionales, the rest in
            // sugeriteFacebook; unfollowed actions add to neither.
            if(topicAction.isFollowed() && topicAction.isRedazionale())
                redazionales++;
            else if(topicAction.isFollowed() && !topicAction.isRedazionale())
                sugeriteFacebook++;
        }


        // The editorial counter is posted even when the list is empty, with the label derived from
        // a count of zero.
        com.lormelor.fanpage.ui.event.AnalyticsEvent eventCounterAnalytics = new AnalyticsEvent(null, "Wizard", "Follow_Redazionale_Counter", CommonUtilities.getAnalyticsFollowLabel(redazionales));
        EventBus.getDefault().post(eventCounterAnalytics);

        if(catcheChoice) {
            eventCounterAnalytics = new AnalyticsEvent(null, "Wizard", "Follow_Suggerito_Counter", CommonUtilities.getAnalyticsFollowLabel(sugeriteFacebook));
            EventBus.getDefault().post(eventCounterAnalytics);
        }

        mRealm.close();

        //questo sotto lo farei tutto in un blocco preciso
        SynchFollowService.startActionSynchFollow(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("LoginActivity", "Servizi Spice: LoginActivity start()");
    }

    @Override
    protected void onStop() {
        Log.d("LoginActivity", "Servizi Spice: LoginActivity stop()");
        super.onStop();
    }

    /*
     * LIFECYCLE
     */
    @Override
    public void onResume() {
        super.onResume();

        // Reports app activation to the Facebook events logger on every resume, using the app id
        // from resources.
        AppEventsLogger.activateApp(getApplication(), getResources().getString(R.string.app_id));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*
     * START A NEW ACTIVITY
     */
    private void startMainActivity() {
        // abTestWizard decides below whether a new activity is launched at all.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean abTestWizard = sp.getBoolean("abTestWizard", false);

        Intent finishIntent = null;
        if (mFinishIntent != null) {
            // mFinishIntent itself is modified here, not a copy.
            finishIntent = mFinishIntent;
            finishIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            finishIntent.setAction(Intent.ACTION_MAIN);
            // Clears any URI read, write, persistable or prefix grant flags the supplied intent
            // carried, so relaunching it passes on no URI permissions.
            finishIntent.setFlags(finishIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // New-task plus clear-task makes the target the root of a fresh task in place of this
            // wizard.
            finishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ComponentName target = finishIntent.resolveActivity(getPackageManager());
            // The intent is kept only if it resolves to an activity in this app's own package, and
            // it is then pinned to that component; anything else falls back to MainActivity.
            if (target != null && getPackageName().equals(target.getPackageName())) {
                finishIntent.setComponent(target);
            } else {
                finishIntent = null;
            }
        }
        if (finishIntent == null) {
            finishIntent = new Intent();
            finishIntent.setClass(this, MainActivity.class);
        }

        // With abTestWizard true no activity is started; the flag is reset and the activity just
        // finishes, leaving whatever is below it in the back stack.
        if(abTestWizard==false) {
            startActivity(finishIntent);
        }
        else{
            sp.edit().putBoolean("abTestWizard", false).commit();
            // The end event's label is the stored wizardDialogTimePresented value as text, or 0 if
            // it was never stored.
            long wizardDialogTimePresented = sp.getLong("wizardDialogTimePresented", 0L);

            com.lormelor.fanpage.ui.event.AnalyticsEvent eventCounterAnalytics = new AnalyticsEvent(null, "Wizard", "end", wizardDialogTimePresented+"");
            EventBus.getDefault().post(eventCounterAnalytics);
        }

        finish();
        // Sets the fade transition for this activity's exit, called right after finish().
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
