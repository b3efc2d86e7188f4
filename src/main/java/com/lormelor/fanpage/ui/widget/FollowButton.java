/*
 * Shows a follow/unfollow toggle for one Metadata item. A constructor inflates the two labels, and
 * then one of the init(api, metadata, ...) overloads must run before the button works. That init
 * picks the starting state, shows the matching label and installs the click handler. A click
 * either follows at once or asks for confirmation before unfollowing, and both paths send the same
 * toggle request through FanpageApiController.getInstance() with cb as the callback. Only when the
 * request succeeds does cb flip mIsFollowing, update the labels, store the new state and tell the
 * listener.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Follow;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.util.FontsUtils;

public class FollowButton extends LinearLayout {

    /**
     * Set by init(api, ...) and read only in cb to parse the response; the requests themselves go
     * through FanpageApiController.getInstance().
     */
    protected FanpageApiController mApi;
    protected Metadata mMetadata;
    protected TextView followLabel;
    protected TextView unfollowLabel;
    /**
     * The state the labels show; it is flipped only in cb.onSuccess, not on click, so the view
     * doesn't change until the server answers.
     */
    protected boolean mIsFollowing;
    OnFollowActionListener mOnFollowActionListener;
    protected boolean mIsUrl = false;
    /**
     * When true, init keeps the caller's isFollow instead of the stored preference; only the
     * five-argument overload sets it, and the value stays for later init calls.
     */
    protected boolean mIgnorePreferences = false;
    /**
     * Drawable resource ids stored by setDrawables; they stay -1 until it runs.
     */
    protected int mFollowDrawable = -1;
    protected int mUnfollowDrawable = -1;

    public FollowButton(Context context) {
        super(context);
        init();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Run once by each constructor; a subclass overrides it to set its drawables first.
     */
    public void init() {
        // Inflates button_follow into this layout; it must contain the follow and unfollow
        // TextViews, since changeState uses both without null checks.
        LayoutInflater.from(getContext()).inflate(R.layout.button_follow, this);
        this.followLabel = (TextView) findViewById(R.id.follow);
        this.unfollowLabel = (TextView) findViewById(R.id.unfollow);
        FontsUtils.setFont(getContext(), "Lato-Regular.ttf", this.followLabel);
        FontsUtils.setFont(getContext(), "Lato-Regular.ttf", this.unfollowLabel);
    }

    /**
     * Each overload stores one more flag and delegates down to the three-argument version, so all
     * paths end in the same setup.
     */
    public void init(FanpageApiController api, Metadata metadata, boolean isUrl, boolean isFollow, boolean ignorePreferences) {
        this.mIgnorePreferences = ignorePreferences;
        init(api, metadata, isUrl, isFollow);
    }

    public void init(FanpageApiController api, Metadata metadata, boolean isUrl, boolean isFollow) {
        this.mIsUrl = isUrl;
        init(api, metadata, isFollow);
    }

    public void init(FanpageApiController api, Metadata metadata, boolean isFollow) {
        this.mApi = api;
        this.mMetadata = metadata;
        this.mIsFollowing = isFollow;
        // A stored preference overrides isFollow. getFollow throws when no key exists, and the
        // empty catch then leaves the passed-in value in place.
        if (!mIgnorePreferences) {
            try {
                mIsFollowing = getFollow(metadata);
            } catch (Exception e) {
            }
        }
        changeState(mIsFollowing);
        drawableStateChanged();
        // Replaces any earlier click listener, so calling init again rebinds the button to new
        // metadata.
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Following needs no confirmation; unfollowing opens a non-cancelable dialog and
                // sends the request only from the positive button.
                if (!mIsFollowing) {
                    follow();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.category_unfollow_dialog).setCancelable(false).setPositiveButton(R.string.category_unfollow_dialog_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unfollow();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });
    }

    /**
     * Follow and unfollow make the same call, and the last argument is the target state, the
     * opposite of mIsFollowing; e.g. mIsFollowing false sends true.
     */
    public void follow() {
        FanpageApiController.getInstance().followWithCallback(cb, mMetadata, mIsUrl, !mIsFollowing);
        drawableStateChanged();
    }

    void unfollow() {
        FanpageApiController.getInstance().followWithCallback(cb, mMetadata, mIsUrl, !mIsFollowing);
        drawableStateChanged();
    }

    /**
     * Called from cb when the server reports insufficient privileges; proceeding hands control to
     * the listener's onAuthRequired, if a listener is set.
     */
    void openAuthNeededDialog() {
        drawableStateChanged();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.must_login).setCancelable(false).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnFollowActionListener != null) {
                    mOnFollowActionListener.onAuthRequired();
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void setDrawables(int mFollowDrawable, int mUnfollowDrawable) {
        this.mFollowDrawable = mFollowDrawable;
        this.mUnfollowDrawable = mUnfollowDrawable;
    }

    /**
     * Shows exactly one label and mirrors the state in the view's selected flag.
     */
    public void changeState(boolean isFollowing) {
        if (isFollowing) {
            followLabel.setVisibility(View.GONE);
            unfollowLabel.setVisibility(View.VISIBLE);
            setSelected(true);
        } else {
            followLabel.setVisibility(View.VISIBLE);
            unfollowLabel.setVisibility(View.GONE);
            setSelected(false);
        }
    }

    public void setOnFollowActionListener(OnFollowActionListener onFollowActionListener) {
        mOnFollowActionListener = onFollowActionListener;
    }

    public static interface OnFollowActionListener {

        /**
         * follow is the new state, and isFirst comes from the parsed Follow response.
         */
        public void onFollowChanged(boolean follow, boolean isFirst);

        public void onAuthRequired();
    }

    public void setFollow(Metadata metadata, boolean isFollow) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The key is follow_<origin>_<id>, with origin used when id is null; e.g. origin "a" with
        // a null id gives follow_a_a.
        String id = metadata.id != null ? metadata.id : metadata.origin;
        // commit() writes synchronously on the calling thread, unlike apply().
        preferences.edit().putBoolean("follow_" + metadata.origin + "_" + id, isFollow).commit();
    }

    public boolean getFollow(Metadata metadata) throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String id = metadata.id != null ? metadata.id : metadata.origin;
        // Throws instead of returning a default, so init can tell a missing key from a stored
        // false.
        if (!preferences.contains("follow_" + metadata.origin + "_" + id)) {
            throw new Exception();
        }
        return preferences.getBoolean("follow_" + metadata.origin + "_" + id, false);
    }
    /**
     * Shared callback for every follow and unfollow request from this button.
     */
    FanpageApiController.APICallback cb = new FanpageApiController.APICallback() {

        @Override
        public void onSuccess(FanpageApiController.ApiResponse response) {
            try {
                // Parsing comes before the state flips, so a parse failure leaves the state
                // unchanged and goes to onFailure below.
                Follow follow = mApi.parseFollowResponse(response);
                drawableStateChanged();
                // Toggles the local state; the response supplies only isFirst.
                mIsFollowing = !mIsFollowing;
                changeState(mIsFollowing);
                setFollow(mMetadata, mIsFollowing);
                if (mOnFollowActionListener != null) {
                    mOnFollowActionListener.onFollowChanged(mIsFollowing, follow.isFirst);
                }
            } catch (Exception e) {
                onFailure(e);
            }
        }

        @Override
        public void onInsufficientPrivileges(int level) {
            // Every privilege level gets the same login prompt.
            openAuthNeededDialog();
        }

        @Override
        public void onFailure(Exception error) {
        }

        @Override
        public void onComplete() {

        };
    };
}
