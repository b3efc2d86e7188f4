/*
 * A menu row showing a badge with the number of stored Notification records, kept current through
 * a Realm change listener, and opening recommended content when tapped. Each getView call detaches
 * the previous listener via cleanView, runs a fresh asynchronous query over all notifications and
 * attaches a new listener that shows or hides the count. Tapping checks the guest role: users who
 * have it get a LoadRecommendedEvent on the EventBus, others get a dialog that can start
 * LoginActivity.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.persistence.model.Notification;
import com.lormelor.fanpage.ui.LoginActivity;
import com.lormelor.fanpage.ui.event.LoadRecommendedEvent;
import com.lormelor.fanpage.ui.widget.TextViewCompat;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class NotificationRow extends AbstractRow {
    Context mContext;
    /**
     * The live query and its listener are kept so cleanView can detach the listener from the same
     * result it was added to.
     */
    RealmResults<Notification> result;
    RealmChangeListener callback;
    /**
     * Used as the id of every Tag this row creates.
     */
    String TAG = "NotificationRow";

    private static class ViewHolder {
        public TextViewCompat notificationCount;
    }

    private class Tag {
        public ViewHolder viewHolder;
        private String id;
        public Tag(String id){
            this.id = id;
        }

        public String getId(){
            return id;
        }

    }

    public NotificationRow(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean isSelected){
        ViewHolder viewHolder;
        if(convertView==null || !(convertView.getTag() instanceof Tag)) {

            convertView = inflater.inflate(R.layout.listitem_menu_notification, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.notificationCount = (TextViewCompat) convertView.findViewById(R.id.notification);

            Tag tag = new Tag(TAG);
            tag.viewHolder = viewHolder;

            convertView.setTag(tag);

            FontsUtils.setFont(mContext, "Lato-Regular.ttf", convertView.findViewById(R.id.title));
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.notificationCount);
        }
        else {
            viewHolder = ((Tag)convertView.getTag()).viewHolder;
        }

        Realm mRealm = Realm.getDefaultInstance();

        // Must run before result is replaced: once the field points at the new query, the old
        // listener could no longer be removed from the old one.
        cleanView();
        // The asynchronous query returns at once without loaded data; the listener fires when
        // loading finishes and on each later change.
        result = mRealm.where(Notification.class).findAllAsync();
        final ViewHolder holder = viewHolder;
        callback = new RealmChangeListener<RealmResults>() {
            @Override
            public void onChange(RealmResults contacts) {
                // Example: with three stored notifications the badge shows "3"; with none it is
                // hidden.
                if(result.size() != 0) {
                    holder.notificationCount.setVisibility(View.VISIBLE);
                    holder.notificationCount.setText(result.size() + "");
                }
                else{
                    holder.notificationCount.setVisibility(View.GONE);
                }
            }
        };

        // Each getView call removes the previous listener before adding this one, so cleanView
        // removes the only registered one.
        result.addChangeListener(callback);


        return convertView;
    }

    @Override
    public void cleanView() {
        // Before the first getView call both fields are null, and this check keeps result from
        // being dereferenced then.
        if (callback != null) {
            result.removeChangeListener(callback);
        }
    }

    @Override
    public void onTapped() {
        FanpageAuthApi authApi = FanpageAuthApi.getInstance(mContext);
        if (authApi.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST)) {
            EventBus.getDefault().post(new LoadRecommendedEvent());
        }else{
            openAuthNeededDialog();
        }
    }

    private void openAuthNeededDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cancelable is off, so back or an outside touch does not close the dialog; the user must
        // pick one of the two buttons.
        builder.setMessage("Per effettuare quest'operazione è necessario effettuare il login.")
                .setCancelable(false)
                .setPositiveButton("Procedi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.putExtra("start_facebook_auth", true);
                        // mContext must be a FragmentActivity or these casts throw; the
                        // start_facebook_auth extra is set to true for LoginActivity to read.
                        intent.setClass(((FragmentActivity) mContext), LoginActivity.class);
                        ((FragmentActivity) mContext).startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
