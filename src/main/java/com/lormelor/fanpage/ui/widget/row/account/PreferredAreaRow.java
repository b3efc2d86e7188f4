/*
 * A non-tappable row whose spinner lets the user choose a home topic from the menu the server
 * returns. The first getView requests the menu asynchronously; the callback builds the shared
 * adapter and fills the spinner, and later calls reuse that adapter. The selection listener
 * ignores the spinner's first automatic report. On a real change it writes the topic id into
 * mPanel.settings and sends the settings with saveSettings. Only on success does it store the new
 * home topic in mApi and post an analytics event.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.model.Panel;
import com.lormelor.fanpage.api.model.PreferredTopic;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.event.AnalyticsEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PreferredAreaRow extends AbstractRow {
    FanpageAuthApi mApi;
    Context mContext;
    Panel mPanel;
    /**
     * Stays null until a menu request succeeds. Any getView before that starts another request.
     */
    TopicsAdapter mTopicsSpinnerAdapter;

    public PreferredAreaRow(Context context, Panel panel, FanpageAuthApi api) {
        this.mContext = context;
        this.mApi = api;
        this.mPanel = panel;

    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onTapped() {
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, final boolean overlaySelectedIfNeeded) {
        View view = inflater.inflate(R.layout.listitem_account_preferredarea, parent, false);
        // The callback captures this spinner, so each pending request fills the view it was
        // started from.
        final Spinner spinner = (Spinner)view.findViewById(R.id.spinner_channel);

        if (mTopicsSpinnerAdapter == null) {
            FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {
                @Override
                public void onSuccess(FanpageApiController.ApiResponse response) {
                    try {
                        // If parsing throws, the exception goes to the empty onFailure. The
                        // spinner stays empty and the adapter stays null, so the next getView
                        // tries again.
                        ArrayList<Topic> topics =  FanpageApiController.getInstance().parseMenuResponse(response);
                        // Copies the parsed topics into a new list, which the adapter then holds.
                        ArrayList<Topic> topicArrayList = new ArrayList<Topic>();
                        for (Topic t : topics) {
                            topicArrayList.add(t);
                        }
                        mTopicsSpinnerAdapter = new TopicsAdapter(mContext, R.layout.spinner_item, topicArrayList);
                        mTopicsSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

                        loadDataIntoSpinner(spinner);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                    }
                }

                @Override
                public void onInsufficientPrivileges(int code) {
                }

                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onComplete() {
                }
            };
            // Returns at once; the spinner stays empty until onSuccess runs.
            FanpageApiController.getInstance().getMenu(callback, false);

        } else {
            loadDataIntoSpinner(spinner);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner reports its automatic initial selection once the adapter is laid out;
            // that call is not a user choice.
            boolean mInitialSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mInitialSelection) {
                    mInitialSelection = false;
                    return;
                }
                final Topic item = (Topic) parent.getItemAtPosition(position);

                if (mApi!=null) {
                    // Saves when no home topic is stored, or when the picked id is non-null and
                    // differs. For example, stored "5" and picked "5" sends nothing, while stored
                    // null always sends.
                    if (mApi.getHomeTopic()==null || (( item.id != null && mApi.getHomeTopic()!=null) && !mApi.getHomeTopic().equals(item.id))) {
                        PreferredTopic pt = new PreferredTopic();
                        pt.id = item.id;
                        // The in-memory settings change before the request. If the save fails,
                        // mPanel keeps the new topic while mApi still holds the old one.
                        mPanel.settings.preferred_topic = pt;

                        FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {
                            @Override
                            public void onSuccess(FanpageApiController.ApiResponse response) {
                                EventBus.getDefault().post(new AnalyticsEvent(null, "impostazioni", "selected_home", item.label));

                                // The home topic changes only after the server accepts, so later
                                // loadDataIntoSpinner calls preselect it.
                                mApi.setHomeTopic(item.id);
                            }

                            @Override
                            public void onInsufficientPrivileges(int code) {
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // The spinner stays on the newly picked item even though the save
                                // failed.
                                Toast.makeText(mContext, "Non è stato possibile aggiornare l'area preferita. Assicurarsi di essere connessi ad internet e riprovare.", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onComplete() {
                            }
                        };
                        FanpageApiController.getInstance().saveSettings(callback, mPanel.settings);


                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        FontsUtils.setFont(mContext,"HelveticaNeue-Bd.ttf", (TextView)view.findViewById(R.id.title));
        FontsUtils.setFont(mContext,"Helvetica.ttf", (TextView)view.findViewById(R.id.description));

        return view;
    }

    /**
     * Needs mTopicsSpinnerAdapter to be built already; both callers reach it only after that.
     */
    void loadDataIntoSpinner(Spinner spinner) {
        spinner.setAdapter(mTopicsSpinnerAdapter);
        Topic current = new Topic();
        // The probe carries only the id. getPosition finds a match only if Topic.equals treats
        // topics with equal ids as equal; otherwise it gets -1 and nothing is preselected.
        current.id = mApi.getHomeTopic();

        int pos = mTopicsSpinnerAdapter.getPosition(current);
        if (pos != -1) {
            spinner.setSelection(pos);
        }
    }

    /**
     * Uses ArrayAdapter's own item text for each Topic and only changes the typeface of text1, in
     * both the closed view and the dropdown.
     */
    private class TopicsAdapter extends ArrayAdapter<Topic> {
        public TopicsAdapter(Context context, int resource, List<Topic> objects) {
            super(context, resource, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v= super.getView(position, convertView, parent);
            TextView text1= (TextView)v.findViewById(android.R.id.text1);

            FontsUtils.setFont(mContext,"Lato-Regular.ttf",text1);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View v= super.getDropDownView(position, convertView, parent);
            TextView text1= (TextView)v.findViewById(android.R.id.text1);
            FontsUtils.setFont(mContext,"Lato-Regular.ttf",text1);
            return v;
        }
    }

}
