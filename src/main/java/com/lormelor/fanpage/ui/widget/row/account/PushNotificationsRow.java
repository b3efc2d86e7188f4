/*
 * Builds the notification settings row, with a master push switch, vibrate and sound switches, and
 * a ringtone chooser. The constructor creates any missing settings objects so that later code can
 * read mPanel.settings.notifications.android.level directly. The master switch changes that level
 * and sends the whole settings object to the server through pushNotificationLevel. Vibrate, sound
 * and ringtone choices are stored through FanpageAuthApi. The ringtone picker is started from the
 * held fragment with RINGTONE_CODE. The picked URI reaches this row only when a caller passes it
 * to setRingtone, which then refreshes the name shown.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.model.NotificationEndpoint;
import com.lormelor.fanpage.api.model.Notifications;
import com.lormelor.fanpage.api.model.Panel;
import com.lormelor.fanpage.api.model.Settings;
import com.lormelor.fanpage.ui.event.AnalyticsEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class PushNotificationsRow extends AbstractRow {

    /**
     * Request code for the ringtone picker; the fragment's result handling has to check for this
     * value.
     */
    public static final int RINGTONE_CODE = 101;
    /**
     * Holder of the last bound view. setRingtone uses it to refresh the ringtone name and skips
     * that step while it is null.
     */
    ViewHolder holder;
    FanpageAuthApi mApi;
    Context mContext;
    Panel mPanel;
    RingtoneManager mRingtoneManager;
    /**
     * Held weakly so the row does not keep the fragment alive. Once it is gone, tapping the sound
     * layout does nothing.
     */
    WeakReference<Fragment> fragment;

    public PushNotificationsRow(Context context, Fragment frag, Panel panel, FanpageAuthApi api) {
        this.mContext = context;
        this.mApi = api;
        this.mPanel = panel;
        if (this.mPanel.settings==null) {
            this.mPanel.settings = new Settings();
        }
        if (this.mPanel.settings.notifications==null) {
            this.mPanel.settings.notifications = new Notifications();
        }
        if (this.mPanel.settings.notifications.android==null) {
            this.mPanel.settings.notifications.android = new NotificationEndpoint();
            // A new endpoint starts at level 2, which shows the master switch as on. Toggling
            // later writes 3 or 0, so 2 is never produced by this row again.
            this.mPanel.settings.notifications.android.level = 2;
        }

        fragment = new WeakReference<>(frag);

        mRingtoneManager = new RingtoneManager(this.mContext);
        mRingtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onTapped() {
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean overlaySelectedIfNeeded) {
        // Reuses the cached holder only for views this class tagged. Any other view is replaced by
        // a newly inflated one.
        if (convertView != null && convertView.getTag() instanceof Tag) {
            holder = ((Tag)convertView.getTag()).viewHolder;
        } else {
            convertView = inflater.inflate(R.layout.listitem_account_pushnotifications, parent, false);
            holder = new ViewHolder();

            holder.title = (TextView)convertView.findViewById(R.id.title_seekbar);
            FontsUtils.setFont(mContext,"HelveticaNeue-Bd.ttf", holder.title);

            holder.notificationOptions = convertView.findViewById(R.id.notification_options);

            holder.toggleVibrate = (SwitchCompat) convertView.findViewById(R.id.toggle_vibrate);
            holder.toggleSound = (SwitchCompat) convertView.findViewById(R.id.toggle_sound);
            holder.toggleNotification = (SwitchCompat) convertView.findViewById(R.id.toggle_notification);

            holder.title_sound = (TextView)convertView.findViewById(R.id.title_sound);
            FontsUtils.setFont(mContext, "HelveticaNeue.ttf", holder.title_sound);
            // Spinner è TextView
            holder.notificationSoundSpinner = (TextView)convertView.findViewById(R.id.spinner_sound);
            FontsUtils.setFont(mContext,"Lato-Regular.ttf", holder.notificationSoundSpinner);

            holder.spinnerSoundLayout = convertView.findViewById(R.id.spinner_sound_layout);

            Tag tag = new Tag();
            tag.viewHolder = holder;
            convertView.setTag(tag);
        }

        // On a newly inflated view no listener is attached yet, so the setChecked calls inside do
        // not trigger saves.
        initToggleNotification(holder);
        initToggleVibrate(holder);
        initToggleSound(holder);

        // Motorola devices (matched case-insensitively) and a null manufacturer get no sound
        // picker. INVISIBLE still keeps its space in the layout.
        if (Build.MANUFACTURER!=null && !Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
            holder.spinnerSoundLayout.setVisibility(View.VISIBLE);
            initSoundSpinner(holder);
        } else {
            holder.spinnerSoundLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    void pushNotificationLevel() {
        FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {
            @Override
            public void onSuccess(FanpageApiController.ApiResponse response) {
                // Reports the level as text, for example "3" after switching on or "0" after
                // switching off.
                EventBus.getDefault().post(new AnalyticsEvent(null, "impostazioni", "selected_pushnotificationlevel", Integer.toString(mPanel.settings.notifications.android.level)));
            }

            @Override
            public void onInsufficientPrivileges(int code) {
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mContext, "Non è stato possibile aggiornare il livello di notifiche push. Assicurarsi di essere connessi ad internet e riprovare.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        };
        // Sends the entire settings object, not just the notification level.
        FanpageApiController.getInstance().saveSettings(callback, mPanel.settings);
    }

    private void initToggleSound(ViewHolder holder) {
        holder.toggleSound.setChecked(mApi.getNotificationSoundEnabled());
        holder.toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApi.setNotificationSoundEnabled(isChecked);
            }
        });
    }

    private void initToggleVibrate(ViewHolder holder) {
        holder.toggleVibrate.setChecked(mApi.getNotificationVibrate());
        holder.toggleVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mApi.setNotificationVibrate(isChecked);
            }
        });
    }

    private void initToggleNotification(final ViewHolder holder) {
        holder.toggleNotification.setChecked(mPanel.settings.notifications.android.level > 0);
        holder.notificationOptions.setVisibility(mPanel.settings.notifications.android.level > 0 ? View.VISIBLE : View.GONE);
        holder.toggleNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On gives 3 and off gives 0. The visibility of the options follows the same flag.
                mPanel.settings.notifications.android.level = isChecked ? 3 : 0;
                holder.notificationOptions.setVisibility( isChecked ? View.VISIBLE : View.GONE);
                pushNotificationLevel();

            }
        });
    }

    public void setRingtone(Uri uri) {
        if (uri != null) {
            String identifier = uri.toString();
            // Compares string forms, so picking the sound already stored changes nothing and skips
            // the refresh.
            if (!mApi.getNotificationSound().toString().equals(identifier)) {
                Uri defaultSound = Uri.parse(identifier);
                mApi.setNotificationSound(defaultSound);

                try {
                    // The returned Ringtone is discarded. If anything in this block throws, the
                    // exception is swallowed and the name refresh is skipped.
                    RingtoneManager.getRingtone(mContext, mApi.getNotificationSound());

                    // The holder is null until getView has run, so the name cannot be refreshed
                    // before then.
                    if (holder != null) {
                        initSoundSpinner(holder);
                    }
                } catch (Exception e) {}

            }
        }

    }

    private void initSoundSpinner(ViewHolder holder) {
        try {
            // Replaces the click listener on each call. The picker hides the silent entry, shows
            // the default entry and preselects the stored sound.
            holder.spinnerSoundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mApi.getNotificationSound());

                    if (fragment.get()!=null) {
                        // Started through the fragment, so the result is delivered to that
                        // fragment's onActivityResult with RINGTONE_CODE.
                        fragment.get().startActivityForResult(intent, RINGTONE_CODE);
                    }
                }
            });

            // When no ringtone is found, or the lookup throws, the label keeps its previous text.
            Ringtone r = RingtoneManager.getRingtone(mContext, mApi.getNotificationSound());
            if (r!=null) {
                String name = r.getTitle(mContext);

                holder.notificationSoundSpinner.setText(name);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Caches the views found once per inflated layout so that rebinding avoids repeated
     * findViewById calls.
     */
    private static class ViewHolder {
        public View notificationOptions;
        public TextView notificationSoundSpinner;
        public View spinnerSoundLayout;
        public TextView title;
        public TextView title_sound;
        public SwitchCompat toggleNotification;
        public SwitchCompat toggleSound;
        public SwitchCompat toggleVibrate;
    }

    /**
     * Wraps the holder as the view tag. The instanceof check in getView uses it to recognise views
     * this class built.
     */
    private class Tag {
        public ViewHolder viewHolder;

        Tag() {
        }
    }
}
