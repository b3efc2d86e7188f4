/*
 * Base of the wizard steps. onCreateView inflates the shared layout, sets its fonts, wires the
 * Procedi button and only then calls the subclass's onStepCreated, which fills header and
 * container through setHeader and addChild. The host activity is held as the listener while
 * attached, and a tap reports getStep to it so the host decides what follows.
 */
package com.lormelor.fanpage.ui.wizard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.util.FontsUtils;

/**
 * A wizard step: a header (icon, title, description), the step's own content in R.id.container
 * and the "Procedi" button, which reports the step as done to the hosting activity.
 */
abstract class WizardStepFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnWizardFragmentEventListener mListener;

    abstract OnWizardFragmentEventListener.WizardStep getStep();

    /** Sets the header and fills the container; the first time, child fragments are added here. */
    abstract void onStepCreated(View root, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement the listener, so
        // every activity hosting a step must implement it.
        mListener = (OnWizardFragmentEventListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wizard, container, false);
        FontsUtils.setFont(getActivity(), "Helvetica-Light.ttf", root.findViewById(R.id.title));
        FontsUtils.setFont(getActivity(), "HelveticaNeue.ttf", root.findViewById(R.id.description));
        FontsUtils.setFont(getActivity(), "Lato-Regular.ttf", root.findViewById(R.id.topicChoiseButton));
        root.findViewById(R.id.topicChoiseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null once detached: a late tap does nothing
                if (mListener != null)
                    mListener.next(getStep());
            }
        });
        // Called last, so subclasses find the fonts and click listener already in place and can
        // look up any id of the inflated layout.
        onStepCreated(root, savedInstanceState);
        return root;
    }

    /**
     * Expects the root inflated by onCreateView, whose icon, title and description views it fills.
     */
    void setHeader(View root, int icon, CharSequence title, CharSequence description) {
        ((ImageView) root.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) root.findViewById(R.id.title)).setText(title);
        ((TextView) root.findViewById(R.id.description)).setText(description);
    }

    void addChild(Bundle savedInstanceState, Fragment child) {
        // after a recreation the child manager restores the child itself
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().replace(R.id.container, child).commit();
    }
}
