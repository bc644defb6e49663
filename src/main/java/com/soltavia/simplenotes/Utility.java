/*
 * Reads and writes int and long values in two private SharedPreferences files, a general one and a
 * privacy one. Each call looks up its file by name, every save uses apply, and every fetch returns
 * -1 for a missing key.
 */
package com.soltavia.simplenotes;

import android.content.Context;
import android.content.SharedPreferences;

//store and fetch shared preference values
public class Utility {

    private static final String PrefName = "myNotesPref";
    private static final String PrefNamePrivacy = "myNotesPrefPrivacy";

    public static void saveIntPref(Context context, String key, int data) {
        SharedPreferences sp = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, data);
        // apply updates the in-memory values immediately and writes to disk in the background, so
        // a fetch right after a save sees the new value.
        editor.apply();
    }

    public static int fetchIntPref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        // -1 is the default, so callers cannot tell an unset key from a stored -1;
        // SettingsActivity, for example, saves -1 as the lock timeout when the lock is turned off.
        return sp.getInt(key, -1);
    }

    public static void saveIntPrefPrivacy(Context context, String key, int data) {
        SharedPreferences sp = context.getSharedPreferences(PrefNamePrivacy, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, data);
        editor.apply();
    }

    public static int fetchIntPrefPrivacy(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PrefNamePrivacy, Context.MODE_PRIVATE);
        return sp.getInt(key, -1);
    }

    public static void saveLongPrefPrivacy(Context context, String key, long data) {
        SharedPreferences sp = context.getSharedPreferences(PrefNamePrivacy, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, data);
        editor.apply();
    }

    public static long fetchLongPrefPrivacy(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PrefNamePrivacy, Context.MODE_PRIVATE);
        // Like the int fetches, a missing key returns -1.
        return sp.getLong(key, -1);
    }
}
