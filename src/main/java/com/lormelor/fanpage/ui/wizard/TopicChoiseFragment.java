/*
 * Wizard step that sets its own header and, on first creation only, places a topics container
 * fragment in the shared step layout's container as a child.
 */
package com.lormelor.fanpage.ui.wizard;

import android.os.Bundle;
import android.view.View;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.TopicsContainerFragment;

/**
 * Wizard step: the channels of the wizard menu as tabs, each with its categories to follow
 * (TopicsContainerFragment); the first channel's suggested categories come preselected.
 */
public class TopicChoiseFragment extends WizardStepFragment {

    @Override
    OnWizardFragmentEventListener.WizardStep getStep() {
        // Sent to the host when Procedi is tapped, so the host can choose the step that follows
        // the topic choice.
        return OnWizardFragmentEventListener.WizardStep.TOPIC_CHOISE;
    }

    @Override
    void onStepCreated(View root, Bundle savedInstanceState) {
        setHeader(root, R.drawable.icona_4, getString(R.string.label_title_choice), getString(R.string.label_desc_are_choice));
        addChild(savedInstanceState, TopicsContainerFragment.newInstance(true));
    }
}
