/*
 * On each broadcast, reads all incomplete notifications from the database and sets an alarm for
 * each one through AlarmSetter. A database error leaves the list empty, so no alarms are set.
 */
package com.soltavia.simplenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class BootloadReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        DBAdapter db = new DBAdapter(context);
        ArrayList<String> incompleteNotifs = new ArrayList<>();
        try
        {
            db.open();
            incompleteNotifs = db.getAllIncompleteNotifs();
        }
        catch (Exception e) { }
        finally { db.close(); }

        // Each notification occupies 9 consecutive entries in the list
        for (int i=0; i<incompleteNotifs.size(); i=i+9)
        {
            // In each record, index 0 is the integer ID and offsets 3, 4, 7 and 8 go to
            // AlarmSetter; the second record uses indices 9, 12, 13, 16 and 17.
            new AlarmSetter(context, Integer.parseInt(incompleteNotifs.get(i)), incompleteNotifs.get(i+3), incompleteNotifs.get(i+4), incompleteNotifs.get(i+7), incompleteNotifs.get(i+8));
        }
    }
}
