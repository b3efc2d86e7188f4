/*
 * Wizard step like the topic choice, but its child is the suggested topics fragment built for
 * Facebook suggestions; the child is added only when the step is first created.
 */
package com.lormelor.fanpage.ui.wizard;

import android.os.Bundle;
import android.view.View;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.SuggestedTopicFragment;

/**
 * Wizard step for a user signed in with Facebook: the categories suggested from the profile
 * (me/suggestions through SuggestedTopicFragment), preselected.
 */
public class TopicFacebookChoiseFragment extends WizardStepFragment {

    @Override
    OnWizardFragmentEventListener.WizardStep getStep() {
        // Tells the host that the Facebook topic step is done.
        return OnWizardFragmentEventListener.WizardStep.FB_TOPIC_CHOISE;
    }

    @Override
    void onStepCreated(View root, Bundle savedInstanceState) {
        setHeader(root, R.drawable.icona_1, getString(R.string.label_follow_interests_title), getString(R.string.label_follow_interests_desc));
        addChild(savedInstanceState, SuggestedTopicFragment.newInstanceWithFbSuggestion());
    }
}
