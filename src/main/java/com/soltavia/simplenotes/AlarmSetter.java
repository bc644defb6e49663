/*
 * Schedules the alarm for one notification when it is constructed. A repeating notification, or
 * one whose time has already passed, is first run through
 * ResetNotification.checkTextForFutureNotifs together with its note's date, and the returned date
 * and repeat replace the given ones while the time stays as given. doIt then parses the date and
 * time and, only if the result lies in the future, registers an RTC_WAKEUP alarm that broadcasts
 * to AlarmReceiver.
 */
package com.soltavia.simplenotes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlarmSetter {
    DBAdapter db;

    public AlarmSetter(Context context, int notif_id, String date, String time, String repeat, String text) {
        db = new DBAdapter(context);

        // An unparsable date or time makes getMillis return 0. That counts as past, so such a
        // notification also goes through the recalculation.
        long millis = getMillis(date,time);
        if (!repeat.equals("Does not repeat") || millis <= System.currentTimeMillis()) {
            String noteDate = "";

            // If the database read throws, noteDate stays empty and datatemp stays empty when they
            // are passed to checkTextForFutureNotifs.
            ArrayList<String> datatemp = new ArrayList<>();
            try {
                db.open();

                // The note's date gives the day of month that monthly and yearly repeats return to.
                noteDate = db.getNoteDateFromNotifId(notif_id);
                datatemp.add(date);
                datatemp.add(time);
                datatemp.add(repeat);
                datatemp.add(text);

            } catch (Exception e) {
            } finally {
                db.close();
            }

            ResetNotification resetNotification = new ResetNotification(context, notif_id);

            // The result is read by position: index 0 as the new date and index 2 as the new
            // repeat value, in the same order datatemp was built.
            ArrayList<String> returnData = resetNotification.checkTextForFutureNotifs(datatemp, noteDate, notif_id);
            date = returnData.get(0);
            repeat = returnData.get(2);
        }
        doIt(context,notif_id,date,time,repeat);
    }

    long getMillis (String date, String time) {
        String temp = date + " " + time;
        long millis = 0;
        try {
            // The date and time joined by a space must read as a two-digit day, an English month
            // abbreviation, a four-digit year, then 24-hour hours and minutes. Locale.ENGLISH
            // keeps the month names parseable whatever the device language is, and the time zone
            // is the device default.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
            Date d = sdf.parse(temp);
            millis = d.getTime();

        } catch (Exception e) {
        }

        return millis;
    }

    void doIt (Context context, int notif_id, String date, String time, String repeat){
        long millis = getMillis(date, time);
        // A time that is past, or that failed to parse to 0, schedules nothing.
        if (millis > System.currentTimeMillis()) {
            try {
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                alarmIntent.putExtra("alr_ntf_id", notif_id);

                // With notif_id as the request code, each notification has its own PendingIntent,
                // so scheduling the same id again replaces its earlier alarm, and AlarmDropper can
                // cancel it with the same code.
                PendingIntent pending_intent = PendingIntent.getBroadcast(context.getApplicationContext(), notif_id, alarmIntent, 134217730);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pending_intent);


            } catch (Exception e) {
            }
        }
    }
}
