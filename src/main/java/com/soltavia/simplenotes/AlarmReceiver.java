/*
 * Handles a fired notification alarm. It reads the id from the alr_ntf_id extra, or -1 if the
 * extra is absent, loads two strings for that id from DBAdapter, and posts them through
 * BuildNotification. The finally block closes the database and calls
 * ResetNotification.get_required_values for the same id, so that step runs even when the lookup or
 * the posting throws.
 */
package com.soltavia.simplenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notifId = intent.getIntExtra("alr_ntf_id",-1);

        DBAdapter db = new DBAdapter(context);
        try {
            db.open();
            ArrayList<String> data = db.getShowNotifRightNowData(notifId);

            BuildNotification buildNotification = new BuildNotification(context);
            buildNotification.generateNotification(notifId,data.get(0),data.get(1));
        } catch (Exception e){
        } finally {
            db.close();
            ResetNotification setAlarmForNotif = new ResetNotification(context,notifId);
            setAlarmForNotif.get_required_values();
        }
    }

}
