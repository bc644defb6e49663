/*
 * Robolectric tests that drive the notes app through its launcher intent, its real views, shadowed
 * system services and a boot broadcast, checking search, settings, the biometric lock and its
 * timeout codes, alarm notifications and rescheduling after reboot. Each test seeds the database
 * through the shared DBAdapter (open, insert, close) before any activity is built. Results between
 * activities are passed by hand: the test reads the intent an activity started, builds that
 * activity itself and feeds its result back with receiveResult. Stored choices are read back from
 * two preference files, and the main looper is idled after each step so posted work runs.
 */
package com.soltavia.simplenotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/** Jobs 13, 14, 15, 18, 19 of JOBS.md and the biometric timeout rule, driven as app or system does. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    /**
     * The cast requires the test application to be AppController, as the manifest declares.
     */
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();
    /**
     * Helpers below write through this adapter, so each test must call open before note or
     * reminder and close afterwards.
     */
    private final DBAdapter db = new DBAdapter(app);
    private static final String PRIVACY = "myNotesPrefPrivacy";

    /**
     * Runs everything already queued on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The English locale keeps month abbreviations the same whatever the machine's default locale,
     * so stored and expected strings compare equal.
     */
    private static String fmt(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    /**
     * A negative count moves the date back.
     */
    private static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    /**
     * The id comes from getMaxRowId, so it is right only while the new row has the highest id.
     * Only completed == 1 marks the note done; any other value leaves it open.
     */
    private int note(int list, String title, String desc, int completed) {
        db.insertNote(list, title, desc, "", "01 Jan 2026 10:00");
        int id = db.getMaxRowId();
        if (completed == 1) db.completeNote(id);
        return id;
    }

    /**
     * Date and time are stored as separate formatted strings; the returned id is the highest
     * notification row id.
     */
    private int reminder(int list, int note, Calendar at, String repeat) {
        db.insertNotification(list, note, fmt("dd MMM yyyy", at), fmt("HH:mm", at), repeat, "Never");
        return db.getMaxRowIdNotif();
    }

    /**
     * Launches the same way a launcher does; setup takes the activity through create, start and
     * resume.
     */
    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    private SharedPreferences pref(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each row is built fresh from the adapter with no recycled view. A null adapter yields an
     * empty list rather than failing.
     */
    private static ArrayList<String> texts(ListView lv, int id) {
        ArrayList<String> r = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        return r;
    }

    /**
     * Advancing the looper clock by 200 ms lets work posted with a delay up to that long run, then
     * idle runs whatever that work posted.
     */
    private static void type(SearchActivity s, String text) {
        ((EditText) s.findViewById(R.id.search_et)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idle();
    }

    @Test
    public void search() {
        db.open();
        int notes = db.insertList("Notes"), work = db.insertList("Work");
        note(notes, "Buy milk", "", 0);
        note(work, "Call", "milk supplier", 0);
        note(work, "Other", "", 0);
        db.close();
        // Makes AsyncTasks run inline on the calling thread, so results are in place as soon as
        // the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = launch().get();
        main.findViewById(R.id.home_iv_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(105, started.requestCode);
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        ListView lv = search.findViewById(R.id.lv_search);

        // "MILK" matches one note by title and another only by description, so the match ignores
        // case and covers both fields; rows also show their list names.
        type(search, "MILK");
        assertEquals(Arrays.asList("Call", "Buy milk"), texts(lv, R.id.slv_tv_value));
        assertEquals(Arrays.asList("Work", "Notes"), texts(lv, R.id.slv_tv_value_listname));

        // Position 1 is the second row, "Buy milk".
        lv.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult open = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(105, open.requestCode);
        assertEquals("Buy milk", open.intent.getStringExtra("value_title"));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, open.intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_et_title)).setText("Buy bread");
        edit.findViewById(R.id.edit_iv_back).performClick();
        // After the rename the search refreshes on the edit result, so the note no longer matches
        // and only "Call" is left.
        shadowOf(search).receiveResult(open.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals(Arrays.asList("Call"), texts(lv, R.id.slv_tv_value));

        // A query of only spaces leaves the list with no adapter at all.
        type(search, "   ");
        assertNull(lv.getAdapter());

        search.findViewById(R.id.search_iv_close).performClick();
        // Even a cancelled search result refreshes the home list, which shows the one note of the
        // "Notes" list under its new title.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Buy bread"), texts(main.findViewById(R.id.lv_home_timer), R.id.hlv_tv_value));
    }

    @Test
    public void settings() {
        ActivityController<MainActivity> mc = launch();
        MainActivity main = mc.get();
        main.findViewById(R.id.home_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_menu_settings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(106, started.requestCode);
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        SettingsActivity settings = sc.get();
        // Keys and view ids are paired by index; the first click is expected to store 0 and the
        // second 1.
        String[] keys = {"KEY_DELETEDIALOG_SINGLE", "KEY_DELETEDIALOG_MULTIPLE", "KEY_DELETEDIALOG_COMPLETED", "KEY_DELETEDIALOG_LIST", "KEY_SHOW_LAST_EDITED_EDIT_PAGE"};
        int[] ids = {R.id.settings_note_ask_before_delete, R.id.settings_note_ask_before_delete_multi,
                R.id.settings_list_ask_before_delete_completed, R.id.settings_list_ask_before_delete, R.id.settings_general_display_last_edited};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            assertEquals(keys[i], 0, pref("myNotesPref").getInt(keys[i], -1));
            settings.findViewById(ids[i]).performClick();
            assertEquals(keys[i], 1, pref("myNotesPref").getInt(keys[i], -1));
        }

        // the lock switch asks for biometrics; success stores the lock and enables the timeout radios
        settings.findViewById(R.id.settings_privacy_biometric).performClick();
        // Completes the prompt opened by the switch as a successful authentication.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(1, pref(PRIVACY).getInt("KEY_BIOMETRICS", -1));
        int[] radios = {R.id.settings_privacy_radio_after_many_minutes, R.id.settings_privacy_radio_after_few_minutes, R.id.settings_privacy_radio_immediately};
        // Codes pair with the radios above: many minutes stores 30, few minutes 1, immediately 0.
        // The radios are checked enabled only after the lock is stored.
        int[] codes = {30, 1, 0};
        for (int i = 0; i < radios.length; i++) {
            assertTrue(settings.findViewById(radios[i]).isEnabled());
            settings.findViewById(radios[i]).performClick();
            assertEquals(codes[i], pref(PRIVACY).getInt("KEY_BIOMETRICS_TIMEOUT", -1));
        }

        // Switching theme stores 1 and recreates the activity, so the controller then holds a new
        // instance whose label offers light mode.
        settings.findViewById(R.id.settings_theme_ll).performClick();
        idle();
        assertEquals(1, pref("myNotesPref").getInt("KEY_LIGHTTHEME", 0));
        assertNotSame(settings, sc.get());
        assertEquals("Switch to light mode", ((TextView) sc.get().findViewById(R.id.settings_theme_tv)).getText().toString());
        sc.get().findViewById(R.id.settings_iv_close).performClick();
        // The main screen, getting the settings result, is recreated as well.
        shadowOf(main).receiveResult(started.intent, shadowOf(sc.get()).getResultCode(), null);
        idle();
        assertNotSame(main, mc.get());
    }

    @Test
    public void biometricLock() {
        // With the lock stored, launching shows the prompt before the home layout is set, so the
        // title view is absent until success.
        pref(PRIVACY).edit().putInt("KEY_BIOMETRICS", 1).commit();
        MainActivity main = launch().get();
        assertEquals("Exit", ShadowBiometricPrompt.getCurrentPrompt().getNegativeButtonText().toString());
        assertNull(main.findViewById(R.id.home_tv_title));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("Notes", ((TextView) main.findViewById(R.id.home_tv_title)).getText().toString());

        MainActivity locked = launch().get();
        // Pressing the prompt's negative button finishes the activity.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(androidx.biometric.BiometricPrompt.ERROR_NEGATIVE_BUTTON, "Exit");
        idle();
        assertTrue(locked.isFinishing());

        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Built without an intent; with biometrics unavailable the switch is disabled and a notice
        // is shown.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(settings.findViewById(R.id.settings_privacy_biometric).isEnabled());
        TextView na = settings.findViewById(R.id.settings_privacy_tv_na);
        assertEquals(View.VISIBLE, na.getVisibility());
        assertEquals("No biometric features available on this device", na.getText().toString());

        // a status the switch does not name (here a required security update) still opens the notes
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class)))
                .setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED);
        // The home screen appears with its title directly on this launch.
        assertEquals("Notes", ((TextView) launch().get().findViewById(R.id.home_tv_title)).getText().toString());
    }

    @Test
    public void biometricTimeoutCodes() {
        ActivityController<SearchActivity> sc = Robolectric.buildActivity(SearchActivity.class).setup();
        // {lock, timeout code, ms away, prompted}
        long min = 60000;
        // Worked cases: code 1 with 50 s away gives no prompt, 61 s does; code 30 splits at 29 and
        // 31 minutes; code 0 prompts after 600 ms but not when no last access is stored. Code 5,
        // lock 0 and lock -1 never prompt, even after 999 minutes.
        long[][] cases = {{1, 0, 0, 0}, {1, 0, 600, 1}, {1, 1, 50000, 0}, {1, 1, min + 1000, 1},
                {1, 30, 29 * min, 0}, {1, 30, 31 * min, 1}, {1, 5, 999 * min, 0}, {0, 0, 999 * min, 0}, {-1, 1, 999 * min, 0}};
        for (long[] c : cases) {
            // Stopping first and resuming after the write makes the resume read the new values, as
            // a return to the app would.
            sc.pause().stop();
            SharedPreferences.Editor e = pref(PRIVACY).edit().putInt("KEY_BIOMETRICS", (int) c[0]).putInt("KEY_BIOMETRICS_TIMEOUT", (int) c[1]);
            // A zero offset leaves any earlier last-access time in place instead of writing now.
            if (c[2] > 0) e.putLong("KEY_BIOMETRICS_LAST_ACCESS", System.currentTimeMillis() - c[2]);
            e.commit();
            sc.restart().start().resume();
            idle();
            assertEquals(Arrays.toString(c), c[3] == 1, ShadowBiometricPrompt.getCurrentPrompt() != null);
            // Answers the prompt so the activity is unlocked before the next case runs.
            if (c[3] == 1) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            idle();
        }
    }

    @Test
    public void alarmFires() throws Exception {
        // Due two minutes ago, so the receiver treats the reminder as already passed.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MINUTE, -2);
        db.open();
        int list = db.insertList("Notes");
        int n = note(list, "Pills", "Take two", 0);
        int id = reminder(list, n, due, "Every day");
        db.close();
        // The receiver is called directly with the reminder id, as the alarm's pending intent
        // would deliver it.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("alr_ntf_id", id));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is posted under the reminder's own id, on a channel that has a sound
        // set.
        Notification posted = shadowOf(nm).getNotification(id);
        assertEquals("Pills", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Take two", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("SimpleNotes_KB_CI", posted.getChannelId());
        assertNotNull(nm.getNotificationChannel("SimpleNotes_KB_CI").getSound());

        // advanced one day, same clock time
        String time = fmt("HH:mm", due);
        // An "Every day" reminder is moved one day on at the same clock time, e.g. yesterday 09:15
        // becomes today 09:15.
        due.add(Calendar.DATE, 1);
        String next = fmt("dd MMM yyyy", due);
        db.open();
        assertEquals(Arrays.asList(next, time, "Every day", "Never"), db.getAllDataFromNotifId(id));
        db.close();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm is set for that stored date and time at minute precision and carries the same
        // reminder id back.
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).parse(next + " " + time).getTime(), alarm.triggerAtTime);
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("alr_ntf_id", -1));
    }

    @Test
    public void reboot() {
        db.open();
        int list = db.insertList("Notes");
        int open = note(list, "Open", "", 0), done = note(list, "Done", "", 1);
        // Three reminders: two on an open note and one on a completed note.
        int a = reminder(list, open, inDays(1), "Does not repeat");
        int b = reminder(list, open, inDays(3), "Every day");
        reminder(list, done, inDays(2), "Does not repeat");
        db.close();
        // The boot broadcast reaches the app's receiver; idle lets it finish scheduling.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        HashSet<Integer> armed = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            armed.add(shadowOf(s.operation).getSavedIntent().getIntExtra("alr_ntf_id", -1));
        // Only reminders of notes that are not completed are armed again, one alarm each.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), armed);
    }
}
