/*
 * Contract between wizard steps and their host activity; every step reports itself with one
 * WizardStep value.
 */
package com.lormelor.fanpage.ui.wizard;

/**
 * Implemented by the activity that hosts the first-run wizard (LoginActivity): each step calls
 * next with the step it has just finished, and the activity decides what follows.
 */
public interface OnWizardFragmentEventListener {

    enum WizardStep {
        WELCOME, LOGIN, TOPIC_CHOISE, FB_TOPIC_CHOISE
    }

    void next(WizardStep step);
}
