/*
 * Cancels the alarm scheduled for one notification id, and does so as soon as the object is
 * constructed. Any exception is swallowed, so a failed cancel leaves no trace.
 */
package com.soltavia.simplenotes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmDropper {
    public AlarmDropper(Context context, int notif_id){
        try {

            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("alr_ntf_id",notif_id);
            // AlarmManager.cancel removes the alarm whose PendingIntent matches this one. That
            // means the receiver class and the request code must be the same ones AlarmSetter.doIt
            // uses, with notif_id as the request code.
            PendingIntent pending_intent = PendingIntent.getBroadcast(context.getApplicationContext(), notif_id, alarmIntent, 134217730);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pending_intent);

        } catch (Exception e) {
        }
    }
}
