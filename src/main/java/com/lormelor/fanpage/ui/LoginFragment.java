/*
 * Shows the wizard's login step. It offers a Facebook sign-in button, a skip link, a progress bar
 * and a help list, or shows a short splash when the stored auth role is already enough. Facebook
 * login runs through LoginManager, with a CallbackManager fed from onActivityResult, and a
 * successful login hands the access token to FanpageAuthApi.tryAuthenticateUser with this fragment
 * as the AuthenticateCallback. onAuthAvailable registers a push token on a background thread and
 * tells the host activity to move past the LOGIN step, while onAuthFailed shows a toast and brings
 * the buttons back.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelor.fanpage.FanpageApplication;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.conf.Config;
import com.lormelor.fanpage.ui.adapter.HelpLoginAdapter;
import com.lormelor.fanpage.ui.event.AnalyticsEvent;
import com.lormelor.fanpage.ui.wizard.OnWizardFragmentEventListener;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.GCMServerUtilities;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Arrays;

public class LoginFragment extends Fragment implements FanpageAuthApi.AuthenticateCallback {
    /**
     * Delay in milliseconds passed to postDelayed before a user with a sufficient role is moved
     * past the splash.
     */
    private static final int SPLASH_DISPLAY_TIME = 800;
    private static final String LOG_TAG = "LoginFragment";

    /**
     * Argument key for the boolean given to newInstance; when true, clicks post AnalyticsEvents
     * and the skip link asks for confirmation first.
     */
    public static final String IS_IN_WIZARD = "com.lormelor.fanpage.CHANNEL";

    /**
     * Read from the host activity's intent, not from the fragment arguments; when true the login
     * canvas is shown even if the stored role would allow skipping.
     */
    public static final String EXTRA_START_FACEBOOK_AUTH = "start_facebook_auth";

    /**
     * HIDDEN hides both buttons and the progress bar, HIDDEN_PROGRESS shows only the progress bar,
     * and VISIBLE shows both buttons and hides the progress bar.
     */
    private enum LoginMaskVisibility {
        HIDDEN, HIDDEN_PROGRESS, VISIBLE
    }

    private View mLoginCanvas;
    private Button mFacebookButton;
    private LoginButton fbLoginButton;
    private ImageView mSplash;
    private ProgressBar mProgress;
    private TextView mBypassButton;
    private RecyclerView mRecyclerView;

    /**
     * Obtained in onCreate, so onViewCreated, the Facebook callback and onAuthAvailable all rely
     * on onCreate having run first.
     */
    FanpageAuthApi mFanpageAuthApi;
    /**
     * Must be the same instance that startFacebookAuth registers with LoginManager and that
     * onActivityResult forwards to; otherwise the login result never reaches
     * mFacebookStatusCallback.
     */
    private CallbackManager callbackManager;

    /**
     * Stores the flag under IS_IN_WIZARD; the click handlers call getArguments() without a null
     * check, so the fragment has to be built here or given arguments some other way.
     */
    public static LoginFragment newInstance(boolean isChannel) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_IN_WIZARD, isChannel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The three views are assigned in onViewCreated, so calling this before the view exists throws
     * NullPointerException; the splash and login canvas are not touched here.
     */
    void setLoginMaskVisibility (LoginMaskVisibility loginMaskVisibility) {
        switch (loginMaskVisibility) {
            case HIDDEN: {
                mFacebookButton.setVisibility(View.GONE);
                mBypassButton.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
            } break;

            case HIDDEN_PROGRESS: {
                mFacebookButton.setVisibility(View.GONE);
                mBypassButton.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
            } break;

            case VISIBLE: {
                mFacebookButton.setVisibility(View.VISIBLE);
                mBypassButton.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            } break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFanpageAuthApi = FanpageAuthApi.getInstance(getActivity());

        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView = inflater
                .inflate(R.layout.fragment_login_wizard, container, false);

        // The list shows help content from HelpLoginAdapter under the login controls.
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // specify an adapter
        HelpLoginAdapter mAdapter = new HelpLoginAdapter(rootView.getContext());
        mRecyclerView.setAdapter(mAdapter);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Typeface font = null;

        // This Lato typeface is applied only to the Facebook button; the title gets
        // Helvetica-Light below.
        font = FontsUtils.getTypeface(getActivity(), "Lato-Regular.ttf");

        // On API 21 and up the gradient shadow view is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        fbLoginButton = (LoginButton) view.findViewById(R.id.login_button);
        mFacebookButton = (Button) view.findViewById(R.id.button_login_facebook);
        mBypassButton = (TextView) view.findViewById(R.id.text_bypass_login);
        mLoginCanvas = view.findViewById(R.id.canvas_login);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_login);
        mSplash = (ImageView) view.findViewById(R.id.image_splash);

        TextView top_bar_title = (TextView) view.findViewById(R.id.top_bar_title);
        top_bar_title.setText(R.string.label_title_login);

        mFacebookButton.setTypeface(font);

        FontsUtils.setFont(getActivity(), "Helvetica-Light.ttf", top_bar_title);



        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is sent before startFacebookAuth, so it is recorded even if
                // the login is later cancelled.
                if (getArguments().getBoolean(IS_IN_WIZARD, false)) {
                    EventBus.getDefault().post(new AnalyticsEvent(null, "Wizard", "Login", "Facebook"));
                }
                startFacebookAuth();
            }
        });

        mBypassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the wizard, skipping first shows a non-cancelable dialog offering
                // Facebook login again; outside it, the anonymous path runs at once.
                if (getArguments().getBoolean(IS_IN_WIZARD, false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.follow_login_title)
                            .setMessage(R.string.follow_login_msg)
                            .setCancelable(false)
                            .setPositiveButton(R.string.follow_login_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (getArguments().getBoolean(IS_IN_WIZARD, false)) {
                                        EventBus.getDefault().post(new AnalyticsEvent(null, "Wizard", "Login", "Facebook"));
                                    }
                                    startFacebookAuth();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (getArguments().getBoolean(IS_IN_WIZARD, false)) {
                                        EventBus.getDefault().post(new AnalyticsEvent(null, "Wizard", "Login", "Anonymous"));
                                    }
                                    // The progress state hides both buttons, so they cannot be
                                    // tapped again while onAuthAvailable advances the wizard.
                                    setLoginMaskVisibility(LoginMaskVisibility.HIDDEN_PROGRESS);
                                    onAuthAvailable();
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();
                } else {
                    setLoginMaskVisibility(LoginMaskVisibility.HIDDEN_PROGRESS);
                    onAuthAvailable();
                }
            }
        });

        // A stored role of 1 or higher skips the login UI, unless the login was asked for
        // (EXTRA_START_FACEBOOK_AUTH). The splash stays on screen for
        // SPLASH_DISPLAY_TIME (800 ms), then the wizard moves on. Otherwise the splash is replaced
        // by the login canvas.
        if (mFanpageAuthApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST) && !getActivity().getIntent().getBooleanExtra(EXTRA_START_FACEBOOK_AUTH, false)) {
            // The Handler is created in onViewCreated on the main thread, so the runnable and
            // onAuthAvailable run there after the 800 ms delay.
            new Handler().postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

                @Override
                public void run() {
                    onAuthAvailable();
                }
            }, SPLASH_DISPLAY_TIME);
        } else {
            // Login is needed, so the splash is replaced by the canvas that holds the buttons and
            // help list.
            mSplash.setVisibility(View.GONE);
            mLoginCanvas.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The Facebook success callback acts only once this flag is true.
        mIsResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("LoginActivity", "Servizi Spice: LoginActivity " + "start()");
    }

    @Override
    public void onStop() {
        Log.d("LoginActivity", "Servizi Spice: LoginActivity " + "stop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Set in onAttach and cleared in onDetach; onAuthAvailable checks it for null, so a delayed
     * splash runnable that fires after detach does not advance the wizard.
     */
    private OnWizardFragmentEventListener wizardFragmentEventListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException naming the activity.
            wizardFragmentEventListener = (OnWizardFragmentEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        wizardFragmentEventListener = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Debug", "onActivityResult " + requestCode);
        // Every result is forwarded, and CallbackManager reacts only to the request codes Facebook
        // uses.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * All controls stay hidden with no progress bar while the Facebook UI is up; passing this
     * fragment makes the result come back through this fragment's onActivityResult.
     */
    public void startFacebookAuth() {
        setLoginMaskVisibility(LoginMaskVisibility.HIDDEN);
        LoginManager.getInstance().registerCallback(callbackManager, mFacebookStatusCallback);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(Config.getFacebookPermissions()));
    }


    /**
     * Handles the outcome of the Facebook login started by startFacebookAuth or by the permission
     * re-request below.
     */
    private FacebookCallback<LoginResult> mFacebookStatusCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(final LoginResult result) {
            Log.d("FBLOGIN", mIsResumed + "mIsResumed");
            // If the stored role already reaches ROLE_USER, a successful Facebook login does
            // nothing further.
            if (!mFanpageAuthApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_USER)) {
                Log.d("FBLOGIN", "!mFanpageApi.hasEnoughAuthRole(FanpageApi.AUTH_ROLE_USER");
                if (mIsResumed) {
                    Log.d("Debug", "state.isOpened(");
                    // Check for the required read permissions
                    if (!result.getRecentlyGrantedPermissions().containsAll(Arrays.asList(Config.getFacebookPermissions()))) {
                        Log.d("Debug", "!session.getPermissions(");
                        setLoginMaskVisibility(LoginMaskVisibility.HIDDEN);
                        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList(Config.getFacebookPermissions()));
                    } else {
                        setLoginMaskVisibility(LoginMaskVisibility.HIDDEN_PROGRESS);
                        // we have full permissions.. now just activate the user
                        if (mFanpageAuthApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST)) {
                            GCMServerUtilities.unregister(getActivity().getApplicationContext(), GCMRegistrar.getRegistrationId(getActivity().getApplicationContext()), mFanpageAuthApi.getDevcToken(), null);
                        }
                        // The Facebook access token string goes to the auth API, which reports
                        // back through onAuthAvailable or onAuthFailed on this fragment.
                        mFanpageAuthApi.tryAuthenticateUser(result.getAccessToken().getToken(), LoginFragment.this);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            Log.i("FBLOGIN", "cancel");
            // Cancel and error both restore the buttons and pass the facebook_error text as the
            // errorCode, so the toast shows error_auth followed by that text.
            setLoginMaskVisibility(LoginMaskVisibility.VISIBLE);
            onAuthFailed(null, getString(R.string.facebook_error));
        }

        @Override
        public void onError(FacebookException exception) {
            Log.e("FBLOGIN", "error");
            setLoginMaskVisibility(LoginMaskVisibility.VISIBLE);
            onAuthFailed(null, getString(R.string.facebook_error));
        }
    };

    private boolean mIsResumed = false;

    @Override
    public void onAuthAvailable() {
        // Fetching the token is blocking I/O, so it runs on a new thread. next() is called right
        // after start() without waiting, so the wizard advances whether or not registration
        // succeeds, and an IOException is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String SENDER_ID = "YOUR_GCM_SENDER_ID";

                    String token = FirebaseInstanceId.getInstance().getToken(SENDER_ID, "FCM");
                    Log.i("Login Activity", " firebase device token " + token);
                    // Uses the application-wide context, so the thread does not depend on this
                    // fragment's activity, which may be gone by the time it runs.
                    GCMServerUtilities.register(FanpageApplication.applicationContext, token);
                } catch (IOException ex) {
                    Log.e(LOG_TAG, ex.getMessage(), ex);
                }
            }
        }).start();
        if (wizardFragmentEventListener != null)
            wizardFragmentEventListener.next(OnWizardFragmentEventListener.WizardStep.LOGIN);
    }

    @Override
    public void onAuthFailed(String userMessage, String errorCode) {
        try {
            if (errorCode != null) {
                Toast.makeText(getActivity(), getString(R.string.error_auth) + errorCode, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_auth_extended, Toast.LENGTH_LONG).show();
            }
            setLoginMaskVisibility(LoginMaskVisibility.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the installed versionCode with the cached one. On the first run it just stores the
     * version. If the cached version is 12 and 13 is installed, it shows a toast, stores 13, and
     * unregisters the current or cached registration id. In both cases it then calls
     * registerToGCM. Exceptions, including from checkDevice, are printed and dropped.
     */
    private void checkGCM () {
        try {
            // Make sure the device has the proper dependencies.
            GCMRegistrar.checkDevice(getActivity());

            String regId = GCMRegistrar.getRegistrationId(getActivity().getApplicationContext());
            Log.d("Debug", "regId:" + regId);
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                int version = pInfo.versionCode;

                // Getting the Last cached version of GCM
                Integer lastVersion = mFanpageAuthApi.getLastVersion();

                // If it's first time happened
                if (lastVersion == null) {
                    mFanpageAuthApi.setLastVersion(version, regId);
                } else {
                    // IF We cached a different version from the current one, we have to update
                    // and unregister from gcm server the device
                    if (lastVersion != version) {
                        Toast.makeText(getActivity(), "Aggiornata all'ultima versione!",
                                Toast.LENGTH_LONG).show();
                        // An empty current id falls back to the last cached id, so the id stored
                        // and unregistered is the one the server knew.
                        if (TextUtils.isEmpty(regId)) regId = mFanpageAuthApi.getLastRegId();
                        mFanpageAuthApi.setLastVersion(version, regId);
                        GCMServerUtilities.unregister(getActivity(),
                                regId, null);
                    }
                }

                registerToGCM();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Try to Register to GCM server
     */
    private void registerToGCM() {
        // An empty id means the device has no registration yet, so GCMRegistrar is asked to
        // register; otherwise the existing id is sent to the app server.
        String regId = GCMRegistrar.getRegistrationId(getActivity());
        Log.d(LOG_TAG, "Registered to GCM: " + regId);
        Log.i("Debug", TextUtils.isEmpty(regId) + " prova    ");
        if (TextUtils.isEmpty(regId)) {
            GCMRegistrar.register(getActivity(), "YOUR_GCM_SENDER_ID");
        } else {
            Log.d(LOG_TAG, "Try to Register GCM token to server\n");
            GCMServerUtilities.register(getActivity(), regId);
        }
    }

}
