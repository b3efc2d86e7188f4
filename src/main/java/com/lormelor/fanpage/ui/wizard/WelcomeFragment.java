/*
 * First wizard step: the header greets the user by the app's name, and a vertical list built in
 * code from HelpLoginAdapter goes into the step's container.
 */
package com.lormelor.fanpage.ui.wizard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.adapter.HelpLoginAdapter;

/**
 * First wizard screen: welcomes the user and lists what the app offers (HelpLoginAdapter).
 */
public class WelcomeFragment extends WizardStepFragment {

    @Override
    OnWizardFragmentEventListener.WizardStep getStep() {
        return OnWizardFragmentEventListener.WizardStep.WELCOME;
    }

    @Override
    void onStepCreated(View root, Bundle savedInstanceState) {
        setHeader(root, R.drawable.ic_launcher, "Benvenuto in " + getString(R.string.app_name),
                "Ecco cosa puoi fare con l'app");
        // Unlike child fragments this is a plain view, created afresh with each new root, so it
        // needs no savedInstanceState check.
        RecyclerView list = new RecyclerView(root.getContext());
        list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        list.setAdapter(new HelpLoginAdapter(root.getContext()));
        ((ViewGroup) root.findViewById(R.id.container)).addView(list);
    }
}
