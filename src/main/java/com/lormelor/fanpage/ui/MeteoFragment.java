/*
 * Shows a weather page for one locality as a list with a header. The locality name, URL and a
 * follow flag arrive as fragment arguments; the first resume asks the shared API controller for
 * the forecast, and the controller reports back through onSuccess, onFailure and onComplete.
 * onSuccess parses the JSON payload into LocalMeteo, keeps its data in mLocalMeteo, rebuilds the
 * adapter rows and re-renders the header. loadHeader reads mLocalMeteo to fill the header text,
 * replace the top banner ad and start a follow-status check, whose callback sets up the follow
 * button and may follow automatically or ask with a dialog. isFirstRequest decides whether a
 * failure shows a full error screen or an inline error view.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.NetworkCallType;
import com.lormelor.fanpage.api.model.CurrentMeteo;
import com.lormelor.fanpage.api.model.Follow;
import com.lormelor.fanpage.api.model.LocalMeteo;
import com.lormelor.fanpage.api.model.LocalMeteoData;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.helper.ImprovedArrayAdapter;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.ContentDownloadErrorEvent;
import com.lormelor.fanpage.ui.event.FollowActionEvent;
import com.lormelor.fanpage.ui.event.TopicChangedEvent;
import com.lormelor.fanpage.ui.widget.FollowButton;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.ui.widget.row.article.YmvRow;
import com.lormelor.fanpage.ui.widget.row.meteo.MeteoCurrentRow;
import com.lormelor.fanpage.ui.widget.row.meteo.MeteoDaysRow;
import com.lormelor.fanpage.ui.widget.row.meteo.MeteoRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Date;

public class MeteoFragment extends ImprovedListFragment implements FanpageApiController.APICallback {

    /**
     * Inflated in onActivityCreated and added as a non-selectable list header; loadHeader looks up
     * every header subview through it.
     */
    View mMeteoHeader;
    FanpageApiController mApi;
    /**
     * Kept across view recreation: onActivityCreated builds a new adapter only when this is null,
     * so rows already loaded are kept.
     */
    MeteoAdapter mAdapter;
    private String mMeteoLocality;
    private String mMeteoUrl;
    /**
     * Null until refreshData(Date) sets it; every getMeteo call passes it.
     */
    private Date mMeteoDate;
    /**
     * One-shot flag from the arguments: it is cleared after the automatic follow, so later follow
     * checks go to the dialog path instead.
     */
    boolean mFollowLocality;
    /**
     * Null until the first successful parse; loadHeader changes nothing while it is null.
     */
    LocalMeteoData mLocalMeteo;
    AdmobManager admobManager;
    /**
     * Set when a banner is added in loadHeader and reset to null by destroyLeaderboard.
     */
    private FrameLayout leaderboardAdContainer;
    /**
     * Guards against stacked dialogs: loadHeader runs on every resume and every success, and each
     * run starts a new follow check that could open the dialog again.
     */
    boolean mAlertIsOpen = false;


    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    public static final String EXTRA_METEO_LOCALITY = "com.lormelor.fanpage.EXTRA_METEO_LOCALITY";
    public static final String EXTRA_METEO_URL = "com.lormelor.fanpage.EXTRA_METEO_URL";
    public static final String EXTRA_METEO_FOLLOW = "com.lormelor.fanpage.EXTRA_METEO_FOLLOW";

    public MeteoFragment() {
        super();
    }


    /**
     * creo il fragment.
     */
    public static MeteoFragment newInstance(String localityName, String url)
    {
        // Same as the three-argument factory, with automatic follow turned off.
        return MeteoFragment.newInstance(localityName,url, false);
    }

    /**
     * creo il fragment.
     */
    public static MeteoFragment newInstance(String localityName, String url, boolean followLocality)
    {
        MeteoFragment fragment = new MeteoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_METEO_LOCALITY, localityName);
        args.putString(EXTRA_METEO_URL, url);
        args.putBoolean(EXTRA_METEO_FOLLOW, followLocality);

        // Passing values through the arguments bundle lets them survive when the system recreates
        // the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentView(R.layout.fragment_meteo);
        mApi = FanpageApiController.getInstance();

        setHasOptionsMenu(true);
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires arguments set by newInstance; without them getArguments() returns null and
        // these reads throw.
        mMeteoLocality = getArguments().getString(EXTRA_METEO_LOCALITY);
        mMeteoUrl = getArguments().getString(EXTRA_METEO_URL);
        mFollowLocality = getArguments().getBoolean(EXTRA_METEO_FOLLOW);
        admobManager = new AdmobManager(getActivity());


        EventBus.getDefault().post(new TopicChangedEvent(null,false));
        setMaxSfrens(0);
        ListView listView;
        // If the list view cannot be obtained, the early return skips the header, the adapter and
        // the click listener.
        try {
            listView = getListView();
        } catch (Exception e) {
            return;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        mMeteoHeader = inflater.inflate(R.layout.header_meteo, listView, false);
        // The last argument marks the header as not selectable; it takes list position 0, so
        // adapter positions are shifted by the header count.
        listView.addHeaderView(mMeteoHeader, null, false);

        if (mAdapter == null) {
            mAdapter = new MeteoAdapter(getActivity(), inflater);
        } else {
            // When the adapter survived and data has already loaded, the list is shown at once
            // without the loading animation.
            if (!this.isFirstRequest.get()) {
                setListShownNoAnimation(true);
            }
        }
        setListAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Converts a list position to an adapter index: with one header, tapping
                    // position 1 gives index 0, the days row. Any exception from the lookup or the
                    // tap is printed and not rethrown.
                    AbstractRow row = mAdapter.getItem(position - listView.getHeaderViewsCount());
                    row.onTapped();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        UIUtils.resumeWebViews(getActivity());
        // Re-renders the header from cached data on every resume, which also requests a new banner
        // and a new follow check; the network fetch happens only while isFirstRequest is still
        // set.
        loadHeader();

        if(isFirstRequest.get()) {
            this.getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner's web view; leaderboardAdContainer may be null if no banner was added
        // or it was destroyed.
        UIUtils.pauseWebView(leaderboardAdContainer);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        admobManager.disposeQueue();
    }

    @Override
    public void onSuccess(FanpageApiController.ApiResponse response) {
        // The controller callback is shared, so responses of any other call type are ignored.
        if (!response.networkCallType.equals(NetworkCallType.GET_METEO)) return;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON fields are skipped instead of failing the parse.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            LocalMeteo localMeteo = objectMapper.readValue(response.getPayload(), LocalMeteo.class);

            // Footer views are cleared and the adapter emptied before the rows are rebuilt, so
            // each success replaces the list instead of adding to it.
            cleanFooterViews();
            //adapter clear
            mAdapter.clear();
            //add elements
            mLocalMeteo = localMeteo.data;

            //render header
            loadHeader();

            // i giorni.
            MeteoDaysRow mr = new MeteoDaysRow(getActivity(), mLocalMeteo.current.date, mLocalMeteo.forecast,this,getActivity());
            // Row order is fixed: days row at index 0, current conditions at 1, hourly rows from
            // 2, video last. For example, 24 hourly entries give 27 rows, with the video at index
            // 26.
            mAdapter.add(mr);

            //la riga current
            MeteoCurrentRow crow = new MeteoCurrentRow(getActivity(), mLocalMeteo.current);
            mAdapter.add(crow);


            // meteoPos passes each hourly row its zero-based index in the hourly list.
            int meteoPos = 0;
            for(CurrentMeteo meteo : mLocalMeteo.hourly) {
                MeteoRow row = new MeteoRow(getActivity(), meteo, meteoPos);
                mAdapter.add(row);
                meteoPos++;
            }

            // video
            YmvRow ymvRow = new YmvRow(getActivity(),mLocalMeteo.videoUrl);
            mAdapter.add(ymvRow);

            setListShown(true);

            // compareAndSet flips the flag only once, so later failures take the inline error path
            // of onFailure.
            isFirstRequest.compareAndSet(true, false);


        } catch (Exception e) {
            e.printStackTrace();
            // Parse or row-building errors are reported as a new, empty Exception; the original is
            // only printed.
            this.onFailure(new Exception());
        }
    }


    @Override
    public void onFailure(Exception e) {
        lastWasError.set(true);
        // Before any success, the whole screen switches to the error state; afterwards an error
        // event is posted and an error view is added below the existing rows.
        if (isFirstRequest.get()) {

            setErrorScreen();
            try {
                // Any exception from setListShown is swallowed by returning.
                setListShown(false);
            } catch (Exception err) {
                return;
            }
        } else {

            EventBus.getDefault().post(new ContentDownloadErrorEvent());
            addErrorView();
        }
    }

    @Override
    public void onComplete() {

        // Hides the alert overlay only when mShowHeadRequestAlert is set.
        if(mShowHeadRequestAlert)
            EventBus.getDefault().post(new AlertOverlayHideEvent());

        // Stops the pull-to-refresh spinner if a pull started this request.
        if(mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }

        // Clears the in-flight flag that each request method sets before calling getMeteo.
        isRequesting.set(false);
    }

    public void refreshData(Date meteoDate) {
        // Stores the date first, so the request started through super.refreshData(true) includes
        // it.
        mMeteoDate = meteoDate;
        super.refreshData(true);
    }

    @Override
    public void getData() {
        setLoadingScreen();
        addLoadingView();
        isRequesting.set(true);
        // The last argument is false here and in loadMore, and true in retryData and
        // refreshDataFromPull.
        mApi.getMeteo(this,mMeteoLocality,mMeteoUrl,mMeteoDate,false);
    }

    @Override
    public void retryData() {
        setLoadingScreen();
        // Clears the error flag before retrying so a new failure is recorded fresh.
        lastWasError.set(false);
        addLoadingView();
        isRequesting.set(true);
        mApi.getMeteo(this,mMeteoLocality,mMeteoUrl,mMeteoDate,true);
    }

    @Override
    public void loadMore() {
        setLoadingScreen();
        addLoadingView();
        isRequesting.set(true);
        mApi.getMeteo(this,mMeteoLocality,mMeteoUrl,mMeteoDate,false);
    }

    @Override
    public void refreshDataFromPull() {
        // A pull refresh resets the error flag and mSfrensCount before requesting again; any
        // exception from starting the request is swallowed.
        addLoadingView();
        removeNextData();
        isRequesting.set(false);
        lastWasError.set(false);
        mSfrensCount = 0;

        try {
            isRequesting.set(true);
            mApi.getMeteo(this,mMeteoLocality,mMeteoUrl,mMeteoDate,true);
        } catch (Exception err) {
            return;
        }
    }


    @Override
    public void customizeFab(FloatingActionButton fab) {
        // not used
    }

    @Override
    public boolean isFabEnabled() {
        // The floating action button stays off for this screen, so the other fab hooks do nothing.
        return false;
    }

    @Override
    public void onFabClick() {
        // not used
    }

    /**
     * carico e visualizzo l'header
     */
    private void loadHeader(){


        // Without parsed data the header is left as inflated.
        if(mLocalMeteo!=null && mLocalMeteo.current!=null){
            // QUI sta il numero del giorno

            Date dateLastUpdate = new Date();

            TextView dateView = (TextView)mMeteoHeader.findViewById(R.id.date);
            dateView.setText(mLocalMeteo.current.date);
            TextView timeView = (TextView)mMeteoHeader.findViewById(R.id.time);
            timeView.setText(UIUtils.dateToTime(dateLastUpdate));
            FontsUtils.setFont(getActivity(), "Helvetica.ttf", mMeteoHeader.findViewById(R.id.date));
            FontsUtils.setFont(getActivity(), "Helvetica.ttf", mMeteoHeader.findViewById(R.id.time));

            TextView tv = (TextView)mMeteoHeader.findViewById(R.id.title);
            FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", mMeteoHeader.findViewById(R.id.title));
            tv.setText("Meteo "+ mLocalMeteo.current.name);

            TextView tvSubtitle = (TextView)mMeteoHeader.findViewById(R.id.subtitle);
            tvSubtitle.setText("Previsioni meteo prossime ore");


            TextView tvLabel = (TextView) mMeteoHeader.findViewById(R.id.channel);
            tvLabel.setText("meteo");
            // Fully opaque colour given as alpha, red, green, blue bytes.
            tvLabel.setTextColor(Color.argb(0xFF, 0x1d, 0x4f, 0x68));
            FontsUtils.setFont(getActivity(), "HelveticaNeue-Bd.ttf", tvLabel);
            tvLabel.setVisibility(View.VISIBLE);

            // prima distruggiamo il contenuto del container del top banner
            destroyLeaderboard();

            // carichiamo il top banner
            PublisherAdRequest adRequest = CommonUtilities.createAdRequestFromContent(mLocalMeteo.href,null,false);
            // Get the top banner ad view
            View leaderboardAdView = admobManager.getAdView(R.layout.listitem_banner1,
                    adRequest,
                    null,
                    new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.d("AdMobManager", "getAdView (Meteo Banner) CLOSED");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d("AdMobManager", "getAdView (Meteo Banner) SUCCESS");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d("AdMobManager", "getAdView (Meteo Banner) ERROR: " + errorCode);
                            // A banner that fails to load is destroyed and its container cleared.
                            destroyLeaderboard();
                        }
                    });

            // Full width, with height set by the ad's content.
            leaderboardAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            leaderboardAdContainer = (FrameLayout)mMeteoHeader.findViewById(R.id.leaderboard);
            leaderboardAdContainer.addView(leaderboardAdView);



            final FanpageApiController fanpageApi = FanpageApiController.getInstance();

            // controllo del follow
            FanpageApiController.APICallback followCheckCallback = new FanpageApiController.APICallback() {
                @Override
                public void onSuccess(FanpageApiController.ApiResponse response) {
                    try {


                        // Only the first parsed follow entry is used; if the parsed list is empty,
                        // get(0) throws and the catch below only prints it, leaving the button as
                        // inflated.
                        Follow followResponse = (Follow) FanpageApiController.parseFollowListResponse(response).get(0);

                        if(followResponse!=null) {

                            final FollowButton followButton = (FollowButton) mMeteoHeader.findViewById(R.id.buttonFollow);

                            followButton.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {
                                @Override
                                public void onFollowChanged(boolean newState, boolean pushGranted) {
                                    // Announces the new follow state on the event bus, tagged
                                    // "meteo" with the locality name.
                                    EventBus.getDefault().post(new FollowActionEvent(newState, pushGranted,"meteo", mLocalMeteo.current.name));
                                }

                                @Override
                                public void onAuthRequired() {
                                    // When login is needed, LoginActivity starts with the
                                    // start_facebook_auth extra and the hosting activity is
                                    // finished.
                                    Intent i = new Intent();
                                    i.putExtra("start_facebook_auth", true);
                                    i.setClass(getActivity(), LoginActivity.class);

                                    getActivity().startActivity(i);
                                    getActivity().finish();
                                }
                            });

                            // The followed item is identified as a topic by the locality's href,
                            // the same URL used for the follow check below.
                            Metadata meta = new Metadata();
                            meta.origin = "topic";
                            meta.id = mLocalMeteo.href;

                            // Sets up the button with the current follow state from the response
                            // before making it visible.
                            followButton.init(fanpageApi, meta, true, followResponse.followed, true);
                            followButton.setVisibility(View.VISIBLE);

                            if(!followResponse.followed) {
                                // switch del follow se richiesto nei parametri del meteo (eventualità 1)
                                if (mFollowLocality) {
                                    mFollowLocality = false;
                                    followButton.follow();
                                }
                                // altrimenti mostriamo il dialog che chiede se seguire (eventualità 2)
                                else {
                                    // ma se già il dialogo è mostrato, lo lasciamo passare

                                    // se abbiamo chiesto il follow meno di tre volte, facciamo comparire il dialog box
                                    if(CommonUtilities.getMeteoFollowPopupRequests(getActivity())<3 && !mAlertIsOpen) {

                                        // Set before the dialog is shown, so a follow check that
                                        // finishes while it is open skips this block.
                                        mAlertIsOpen = true;

                                        CommonUtilities.incrementMeteoFollowPopupRequests(getActivity());

                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        // setCancelable(false) means only the two buttons close
                                        // the dialog, and those are the only places mAlertIsOpen
                                        // is reset.
                                        alertDialog.setTitle("Meteo " + mLocalMeteo.current.name)
                                                .setMessage("Vuoi ricevere le notifiche del meteo di " + mLocalMeteo.current.name + "?")
                                                .setCancelable(false)
                                                .setPositiveButton("Sì", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // esegue il follow
                                                        followButton.follow();
                                                        mAlertIsOpen = false;
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // chiude il dialog. Non facciamo niente.
                                                        mAlertIsOpen = false;
                                                        dialog.dismiss();
                                                    }
                                                });

                                        AlertDialog alert = alertDialog.create();
                                        alert.show();
                                    }
                                }
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failures of the follow check are ignored; the follow button stays as inflated.
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onInsufficientPrivileges(int reason) {

                }

                @Override
                public void onComplete() {

                }
            };

            // The check asks about a single topic whose url is the locality's href.
            Topic topic = new Topic();
            topic.url = mLocalMeteo.href;

            // Runs asynchronously; the button is set up only when followCheckCallback.onSuccess
            // runs.
            mApi.getCheckFollow(followCheckCallback, null, Arrays.asList(topic));




        }



    }

    /**
     * Privilege errors from the forecast request are ignored.
     */
    @Override
    public void onInsufficientPrivileges(int reason) {

    }

    /**
     * Removes and destroys the banner ad view if it exists
     */
    void destroyLeaderboard() {

        if(leaderboardAdContainer!=null) {

            // Destroy the previous one ad.
            if(leaderboardAdContainer.getChildCount()>0) {
                // The container's only child is expected to be the PublisherAdView added by
                // loadHeader; destroying it releases the ad before the view is removed.
                PublisherAdView last_ad = (PublisherAdView) leaderboardAdContainer.getChildAt(0);
                last_ad.destroy();
                Log.d("AdMobManager", "AdMobManager: leaderboard (Article) destroyed! " + null);
            }

            // Remove last layout views
            leaderboardAdContainer.removeAllViews();
            // Release the container reference
            leaderboardAdContainer = null;
        }

    }


    /**
     * Adapter
     */
    class MeteoAdapter extends ImprovedArrayAdapter<AbstractRow> {

        public void add(AbstractRow row) {
            super.add(row);
        }

        public MeteoAdapter(Context context, LayoutInflater inflater) {
            super(context, inflater);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup root) {
            AbstractRow item = getItem(position);
            // Each row builds its own view, receiving the inflater, the recycled view and the
            // adapter's mIsScrollingDown flag.
            return item.getView(this.getLayoutInflater(), convertView, root, mIsScrollingDown);
        }

        public boolean isEnabled(int position) {
            // Each row decides whether it can be clicked; rows that are not tappable ignore
            // clicks.
            return getItem(position).isTappable();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
    }

}
