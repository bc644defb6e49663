/*
 * Drives MainActivity under Robolectric to check the home-screen jobs end to end. Each test seeds
 * the database directly through DBAdapter, starts the activity with launch(), acts through views,
 * dialogs and started activities, then checks both the screen and what DBAdapter reads back. The
 * main looper is idled after each action so posted UI work has run before rows are read. Child
 * activities are built from the intent MainActivity started for a result, and their result is
 * handed back with receiveResult, because Robolectric does not deliver it by itself.
 */
package com.soltavia.simplenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** Jobs of the home screen (JOBS.md 1, 2, 6, 8-12, 20), driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Application context shared by every DBAdapter opened here and by the AlarmManager that
     * alarms() queries; the exact list and id expectations rely on each test starting with an
     * empty database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch(). Every helper that finds views or started intents reads it, so launch() must
     * run first; a second launch() replaces it with a new instance, which is how stored state is
     * checked after a restart.
     */
    private MainActivity main;

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the first lookup.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        // Robolectric's paused looper leaves posted runnables queued; idle() runs all that are
        // due, so each helper calls it after acting and before reading views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DBAdapter db() {
        // A fresh adapter each time; every caller closes it once it has read or written.
        DBAdapter db = new DBAdapter(app);
        db.open();
        return db;
    }

    /** Notes of a list as the DB returns them, 7 entries a note. */
    private ArrayList<String> notes(int list) {
        DBAdapter db = db();
        // Entries come in groups of seven per note: tests read index 0 as the row id, 1 as the
        // title, 2 as the description and 6 as the completed flag ("1" or "0"), so note k's title
        // sits at 7k+1.
        ArrayList<String> r = db.getListData(list);
        db.close();
        return r;
    }

    /** Seeds a note as an earlier session left it and returns its row id. */
    private int seed(int list, String title, String desc, String date) {
        DBAdapter db = db();
        // The last argument is a fixed creation stamp; the returned id is the largest row id,
        // which is this note because nothing inserts in between.
        db.insertNote(list, title, desc, date, "01 Jan 2026 10:00:00");
        int id = db.getMaxRowId();
        db.close();
        return id;
    }

    private ListView lv(int id) {
        return main.findViewById(id);
    }

    private View row(int lv, int pos) {
        // Idling first lets adapter changes reach layout; getChildAt counts visible children,
        // which matches the adapter position only because these lists are short.
        idle();
        return lv(lv).getChildAt(pos);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** A long press that the app leaves unconsumed goes on as an item click, as on a device. */
    private void longPress(int lv, int pos) {
        View v = row(lv, pos);
        // The listener's return value tells whether it consumed the press; only when it returns
        // false does the same row also get an item click.
        if (!lv(lv).getOnItemLongClickListener().onItemLongClick(lv(lv), v, pos, pos))
            lv(lv).performItemClick(v, pos, pos);
    }

    /** Opens the home "more" sheet and taps one of its rows. */
    private void more(int id) {
        click(R.id.home_more);
        // The sheet is the most recent dialog, so its rows are looked up there and not in the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private void confirmDelete() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Failing here, before the tap, means a missing confirmation is reported as such instead
        // of as a later wrong database state.
        assertTrue(d.isShowing());
        d.findViewById(R.id.ddp_delete).performClick();
        idle();
    }

    private Intent started() {
        // Each call takes the next queued intent off the shadow, so consecutive clicks are checked
        // in the order they started activities.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs CRActivity as MainActivity started it, types name, taps done, hands the result back. */
    private void crActivity(String name) {
        // The queued request carries the request code that receiveResult needs to route the result
        // into MainActivity's onActivityResult.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        CRActivity cr = Robolectric.buildActivity(CRActivity.class, req.intent).setup().get();
        ((TextView) cr.findViewById(R.id.cr_et_cr)).setText(name);
        cr.findViewById(R.id.cr_tv_done).performClick();
        // Result code and data come from CRActivity's shadow after done finished it.
        shadowOf(main).receiveResult(req.intent, shadowOf(cr).getResultCode(), shadowOf(cr).getResultIntent());
        idle();
    }

    /** Taps Add, types title and description in the EditActivity it starts, goes back. */
    private void addNote(String title, String desc) {
        click(R.id.btn_home_addtimer);
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        // Guards that Add opened EditActivity before its fields are typed into.
        assertEquals(EditActivity.class.getName(), req.intent.getComponent().getClassName());
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, req.intent).setup();
        ((TextView) edit.get().findViewById(R.id.edit_et_title)).setText(title);
        ((TextView) edit.get().findViewById(R.id.edit_et_description)).setText(desc);
        // Back is how EditActivity ends the edit; the finishing check makes sure a result exists
        // before it is handed back.
        edit.get().onBackPressed();
        assertTrue(edit.get().isFinishing());
        shadowOf(main).receiveResult(req.intent, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
        idle();
    }

    private int circle(int lv, int pos) {
        // View.GONE on a normal list and View.VISIBLE on a task list, per the task-list test.
        return row(lv, pos).findViewById(R.id.hlv_iv_check).getVisibility();
    }

    private int alarms() {
        // AlarmSetter adds to this list and completing a note removes from it, so the count shows
        // whether a reminder is armed.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    private String title() {
        return text(main.getWindow().getDecorView(), R.id.home_tv_title);
    }

    @Test
    public void firstStartCreatesNotesList() {
        launch();
        // On an empty database the first start creates a list named "Notes" with id 1.
        assertEquals("Notes", title());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_notimer).getVisibility());
        DBAdapter db = db();
        // The details come flat as name, id pairs.
        assertEquals(Arrays.asList("Notes", "1"), db.getAllListsDetails());
        db.close();
    }

    @Test
    public void addNoteStoresAndShowsItEmptyNoteIsDeleted() {
        launch();
        addNote("Milk", "2 bottles");
        // A note left with empty title and description is deleted when EditActivity goes back.
        addNote("", "");
        // The empty second note was deleted on back: one row in the DB and on screen.
        ArrayList<String> rows = notes(1);
        assertEquals(7, rows.size());
        // Entries 1 and 2 of the only note are its title and description.
        assertEquals(Arrays.asList("Milk", "2 bottles"), rows.subList(1, 3));
        assertEquals(1, lv(R.id.lv_home_timer).getAdapter().getCount());
        assertEquals("Milk", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value));
        assertEquals("2 bottles", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value_desc));
        // The empty-state view hides once a note exists.
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_notimer).getVisibility());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    @Test
    public void shareFromHomeSendsTitleDescriptionAndDate() {
        DBAdapter db = db();
        db.insertList("Notes");
        db.close();
        // Seeded before launch so the note is row 0 on the first screen.
        seed(1, "Milk", "2 bottles", "05 Mar 2027");
        launch();
        longPress(R.id.lv_home_timer, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_iv_share).getVisibility());
        TextView title = main.findViewById(R.id.home_tv_title);
        idle();
        // Native graphics give real text widths, so this checks the title still fits beside the
        // icons shown during selection.
        assertTrue(title.getPaint().measureText("Notes") <= title.getWidth()); // shares the row with the shown buttons
        click(R.id.home_iv_share);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Title, description and " - " plus the date are joined with newlines.
        assertEquals("Milk\n2 bottles\n - 05 Mar 2027", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void checkCircleCompletesAndRestoresNote() {
        // Ten days ahead (86400000 ms a day) in the stored "dd MMM yyyy" form, so the reminder
        // lies in the future and gets armed.
        String date = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 10 * 86400000L));
        DBAdapter db = db();
        db.insertList("Notes");
        // Makes list 1 a task list so rows show check circles.
        db.setListisTask(1, 1);
        db.close();
        int note = seed(1, "Call Ann", "", date);
        db = db();
        db.insertNotification(1, note, date, "10:00", "Does not repeat", "Never");
        int notif = db.getMaxRowIdNotif();
        db.close();
        // Arms the reminder as the app would; the count before launch proves the later zero comes
        // from completing.
        new AlarmSetter(app, notif, date, "10:00", "Does not repeat", "Never");
        assertEquals(1, alarms());
        launch();

        // Completing moves the note into the completed section, stores flag "1" and cancels its
        // alarm.
        row(R.id.lv_home_timer, 0).findViewById(R.id.hlv_iv_check).performClick();
        idle();
        assertEquals("Completed (1)", text(main.getWindow().getDecorView(), R.id.home_tv_completed));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_ll_completed_view).getVisibility());
        assertEquals("1", notes(1).get(6));
        assertEquals(0, alarms());
        click(R.id.home_rl_completed);
        View done = row(R.id.lv_home_timer_completed, 0);
        TextView tv = done.findViewById(R.id.hlv_tv_value);
        assertEquals("Call Ann", tv.getText().toString());
        // Completed rows show their title struck through.
        assertTrue((tv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Tapping the circle again restores the note: flag back to "0", the section hides as none
        // remain completed, and the alarm is armed again.
        done.findViewById(R.id.hlv_iv_check).performClick();
        idle();
        assertEquals("0", notes(1).get(6));
        assertEquals(View.GONE, main.findViewById(R.id.home_ll_completed_view).getVisibility());
        assertEquals("Call Ann", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value));
        assertEquals(1, alarms());
    }

    @Test
    public void multiSelectDeleteRemovesNotesAndReminders() {
        DBAdapter db = db();
        db.insertList("Notes");
        db.close();
        int a = seed(1, "A", "", "");
        seed(1, "B", "", "");
        seed(1, "C", "", "");
        seed(1, "D", "", "");
        int e = seed(1, "E", "", "");
        db = db();
        // A reminder on A, to check that deleting the note deletes its reminder.
        db.insertNotification(1, a, "05 Mar 2030", "10:00", "Does not repeat", "Never");
        // E goes to the completed section and is not among the active rows.
        db.completeNote(e);
        db.close();
        launch(); // shows D, C, B, A; E completed

        // A selection ended by the list menu is dropped: "delete selected" does nothing, and C stays.
        longPress(R.id.lv_home_timer, 1);
        // Opening the list menu ends the selection started by the long press.
        click(R.id.home_menu);
        ShadowDialog.getLatestDialog().dismiss();
        more(R.id.rl_more_delete_selected);
        // The latest dialog is still the more sheet, which has no delete button, so no
        // confirmation opened.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ddp_delete));
        ShadowDialog.getLatestDialog().dismiss();

        // Long-press D, tap A: delete icon, confirm.
        longPress(R.id.lv_home_timer, 0);
        // Position 3 is A in the D, C, B, A order; an item click while selecting adds it.
        lv(R.id.lv_home_timer).performItemClick(row(R.id.lv_home_timer, 3), 3, 3);
        // With two rows selected the share icon is hidden, while it showed for a single selection
        // in the share test.
        assertEquals(View.GONE, main.findViewById(R.id.home_iv_share).getVisibility());
        click(R.id.home_iv_delete);
        confirmDelete();
        // Read back newest first with the completed E included: ids 5, 3, 2 remain, D and A are
        // gone.
        assertEquals(Arrays.asList("5", "E", "3", "C", "2", "B"), ids(notes(1)));
        db = db();
        // A's reminder was deleted together with A.
        assertEquals(0, db.getNotifData(a, 1).size());
        db.close();
        // C and B remain active; E is counted in the completed list instead.
        assertEquals(2, lv(R.id.lv_home_timer).getAdapter().getCount());

        // Long-press B, more menu "delete selected".
        longPress(R.id.lv_home_timer, 1);
        // Selecting a single row shows the delete icon.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_iv_delete).getVisibility());
        more(R.id.rl_more_delete_selected);
        confirmDelete();
        assertEquals(Arrays.asList("5", "E", "3", "C"), ids(notes(1)));

        // Only the completed note E is removed, leaving C.
        more(R.id.rl_more_delete_all_completed);
        confirmDelete();
        assertEquals(Arrays.asList("3", "C"), ids(notes(1)));
        assertEquals(View.GONE, main.findViewById(R.id.home_ll_completed_view).getVisibility());
        assertEquals("C", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value));
    }

    /** Row id and title of each note. */
    private static ArrayList<String> ids(ArrayList<String> notes) {
        ArrayList<String> r = new ArrayList<>();
        // Steps seven entries at a time and keeps the first two, the row id and the title.
        for (int i = 0; i < notes.size(); i += 7) r.addAll(notes.subList(i, i + 2));
        return r;
    }

    @Test
    public void listsCreateSwitchRenameDeleteAndReopen() {
        DBAdapter db = db();
        db.insertList("Notes");
        db.insertList("Work");
        db.close();
        // Report belongs to list 2, Work, so it is hidden until that list is chosen.
        seed(2, "Report", "", "");
        launch();
        assertEquals("Notes", title());

        click(R.id.home_menu);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_list);
        // The list menu has one row per list.
        assertEquals(2, menu.getChildCount());
        menu.getChildAt(1).findViewById(R.id.rl_menu_list).performClick();
        idle();
        assertEquals("Work", title());
        assertEquals("Report", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value));

        // Rename goes through CRActivity with the new name.
        more(R.id.rl_more_renamelist);
        crActivity("Jobs");
        assertEquals("Jobs", title());
        DBAdapter db2 = db();
        // Index 2 of the flat name, id pairs is the second list's name.
        assertEquals("Jobs", db2.getAllListsDetails().get(2));
        db2.close();

        more(R.id.rl_more_deletelist);
        // Deleting the shown list falls back to Notes and removes the deleted list's notes.
        confirmDelete();
        assertEquals("Notes", title());
        assertEquals(0, notes(2).size());
        more(R.id.rl_more_deletelist); // the last list stays
        assertEquals("Notes", title());
        // The more sheet is still the latest dialog, since deleting the last list opened no
        // confirmation.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rl_more_deletelist) != null);

        click(R.id.home_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_menu_newlist).performClick();
        // The new list gets id 3, as the last assert on the details shows; the deleted list's id 2
        // is not reused.
        crActivity("Shop");
        assertEquals("Shop", title());
        click(R.id.home_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_menu_newlist).performClick();
        // A blank name creates no list and leaves the title unchanged.
        crActivity("  ");
        assertEquals("Shop", title());
        click(R.id.home_menu);
        menu = ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_list);
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals("Shop", menu.getAdapter().getItem(1));

        db = db();
        assertEquals(Arrays.asList("Notes", "1", "Shop", "3"), db.getAllListsDetails());
        db.close();
        // A restart opens the list shown last.
        launch();
        assertEquals("Shop", title());
    }

    @Test
    public void sortByDateAndMyOrderStoredPerList() {
        DBAdapter db = db();
        db.insertList("Notes");
        db.insertList("Work");
        db.close();
        seed(1, "Late", "", "05 Mar 2030");
        seed(1, "Early", "", "05 Mar 2029");
        // Inserted in this order; the default order shows the newest, None, first.
        seed(1, "None", "", "");
        launch();
        assertEquals("None", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value));

        // By date the earliest dated note comes first and the undated one last.
        more(R.id.rl_more_sortdate);
        assertEquals("Early", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value));
        assertEquals("None", text(row(R.id.lv_home_timer, 2), R.id.hlv_tv_value));
        db = db();
        // The sort choice is stored per list: list 1 now holds 1 while list 2 keeps 0.
        assertEquals(1, db.getListSort(1));
        assertEquals(0, db.getListSort(2));
        db.close();
        launch(); // the stored choice is applied on the next start
        assertEquals("Early", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value));

        // My order puts None back on top and stores 0 again.
        more(R.id.rl_more_sortmyorder);
        assertEquals("None", text(row(R.id.lv_home_timer, 0), R.id.hlv_tv_value));
        db = db();
        assertEquals(0, db.getListSort(1));
        db.close();
    }

    @Test
    public void taskListToggleShowsCheckCirclesStoredPerList() {
        DBAdapter db = db();
        db.insertList("Notes");
        db.insertList("Work");
        db.close();
        seed(1, "A", "", "");
        seed(1, "B", "", "");
        launch();
        // A normal list hides the check circles.
        assertEquals(View.GONE, circle(R.id.lv_home_timer, 0));

        // The toggle makes the shown list a task list and stores 1 for it only.
        more(R.id.rl_more_tasklist);
        assertEquals(View.VISIBLE, circle(R.id.lv_home_timer, 0));
        db = db();
        assertEquals(1, db.getListisTask(1));
        assertEquals(0, db.getListisTask(2));
        db.close();
        // Completing a note and adding one redraw the rows: every circle stays.
        row(R.id.lv_home_timer, 0).findViewById(R.id.hlv_iv_check).performClick();
        idle();
        addNote("C", "");
        click(R.id.home_rl_completed);
        // Two active rows and the completed one all still show their circle.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE),
                Arrays.asList(circle(R.id.lv_home_timer, 0), circle(R.id.lv_home_timer, 1), circle(R.id.lv_home_timer_completed, 0)));

        click(R.id.home_more);
        // On a task list the same row offers the way back to a normal list.
        assertEquals("Make this a normal list", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_more_tasklist)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_more_tasklist).performClick();
        // Adding a note redraws the rows, and they show no circles once the list is normal again.
        addNote("D", "");
        assertEquals(View.GONE, circle(R.id.lv_home_timer, 0));
        db = db();
        assertEquals(0, db.getListisTask(1));
        db.close();
    }

    @Test
    public void aboutShowsVersionAndStartsEachIntent() {
        launch();
        click(R.id.home_menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_menu_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 2.8.18", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // Parallel arrays: the intent started by the i-th button must end with the i-th expected
        // string.
        int[] ids = {R.id.about_share, R.id.about_privacypolicy, R.id.about_donate, R.id.about_rate,
                R.id.about_update, R.id.about_publisher, R.id.about_feedback};
        String[] expect = {Intent.ACTION_CHOOSER, "simplenotes.pdf", "donate.example/simplenotes",
                "market://details?id=com.soltavia.simplenotes", "market://details?id=com.soltavia.simplenotes",
                "market://search?q=pub:Sample Publisher", "mailto:"};
        for (int i = 0; i < ids.length; i++) {
            about.findViewById(ids[i]).performClick();
            Intent it = started();
            // The share button starts a chooser with no data URI, so only its action is checked;
            // the rest are checked by their data string.
            String got = i == 0 ? it.getAction() : it.getDataString();
            // Only the tail of each string is pinned; the message shows the actual value when it
            // fails.
            assertTrue(got, got.endsWith(expect[i]));
        }
    }
}
