/*
 * Robolectric tests that drive EditActivity as a user would and then check three things: the
 * views, the rows DBAdapter reads back, and the alarms held by the shadow AlarmManager. Each test
 * calls seed, which fills a fresh database and starts MainActivity. open taps the first home row
 * and builds EditActivity from the intent MainActivity started, and back hands the editor's result
 * to MainActivity so the home list refreshes. Dialogs are found by view id among the shown ones,
 * and each click runs the main looper until idle so posted work finishes before any assertion.
 * Dates are worked out from today, so the same checks hold on any run day.
 */
package com.soltavia.simplenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Function;

/** Jobs 3-7, 16 and 17 of JOBS.md through EditActivity opened from the home list, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {
    /**
     * db() opens a new DBAdapter on this application each time, so every read sees what the
     * activities have written so far.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity main;
    /**
     * Kept so that back and the delete test can pass the editor's result to MainActivity under the
     * same intent.
     */
    private Intent started;

    // A zone with daylight saving, so reminder dates and labels are checked across a clock change; real
    // spinner selection calls onItemSelected after layout with the row view, as a device does.
    @Before
    public void zoneWithDaylightSaving() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void zone() {
        // Undoes both settings so later test classes run with the default zone and spinner
        // behaviour.
        TimeZone.setDefault(zone);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void editNoteShowsNewTextAndEditedTime() {
        // insertNote sets date_edited to the creation text "01 Jan 2020 10:00:00", which is why
        // the label reads "Edited Jan '20" before any edit.
        seed(f(day(60)));
        EditActivity e = open();
        TextView edited = e.findViewById(R.id.edit_tv_lastedited_date);
        assertEquals("Edited Jan '20", edited.getText().toString());
        ((EditText) e.findViewById(R.id.edit_et_title)).setText("Oat milk ");
        ((EditText) e.findViewById(R.id.edit_et_description)).setText("1 litre");
        back(e);
        List<String> note = db(d -> d.getListData(1));
        // The title was typed with a trailing space, and this expects it stored without one;
        // entries 1 and 2 of getListData's 7-entry row are the title and description.
        assertEquals(Arrays.asList("Oat milk", "1 litre"), note.subList(1, 3));
        assertEquals("Oat milk", row(R.id.hlv_tv_value));
        assertEquals("1 litre", row(R.id.hlv_tv_value_desc));
        // Entry 5 is date_edited, so the save must have stamped today's date in "dd MMM yyyy"
        // form.
        assertTrue(note.get(5).startsWith(f(day(0))));
        // In the "dd MMM yyyy HH:mm:ss" form, characters 12 to 16 are the time: "01 Jan 2020
        // 10:00:00" gives "10:00". An edit made today is therefore labelled with its time.
        assertEquals("Edited " + note.get(5).substring(12, 17), edited.getText().toString());
    }

    @Test
    public void noteDateSetMovesRemindersAndRemoveDropsThem() {
        seed(f(day(60)));
        EditActivity e = withReminder();
        Calendar d1 = day(70);
        e.findViewById(R.id.edit_iv_date).performClick();
        pickDate(d1);
        TextView date = e.findViewById(R.id.edit_tv_date);
        assertEquals(f(d1), date.getText().toString());
        // Entry 3 of the note row is its date, and entries 3 and 4 of the single reminder row are
        // its date and time: the reminder follows the note to the new day.
        assertEquals(f(d1), db(d -> d.getListData(1)).get(3));
        assertEquals(Arrays.asList(f(d1), "09:00"), db(d -> d.getNotifData(1, 1)).subList(3, 5));
        assertEquals(at(d1, 9, 0), alarms().get(0).getTriggerAtMs());

        // Tapping the date row is what reveals the remove option, so the option is checked for
        // visibility before it is clicked.
        e.findViewById(R.id.edit_ll_date).performClick();
        assertEquals(View.VISIBLE, e.findViewById(R.id.edit_rl_remove_date).getVisibility());
        e.findViewById(R.id.edit_rl_remove_date).performClick();
        assertEquals(View.GONE, e.findViewById(R.id.edit_ll_date).getVisibility());
        // Removing the date leaves "" in the note and removes the reminder rows and their alarms
        // too.
        assertEquals("", db(d -> d.getListData(1)).get(3));
        assertEquals(0, db(d -> d.getNotifData(1, 1)).size());
        assertEquals(0, alarms().size());
    }

    @Test
    public void deleteNoteWithDontAskAgain() {
        seed(f(day(60)));
        EditActivity e = withReminder();
        e.findViewById(R.id.edit_iv_delete).performClick();
        assertEquals("Are you sure you want to delete this note?", text(R.id.ddp_tv_prompt));
        ((Checkable) dlg(R.id.ddp_cb_not_again).findViewById(R.id.ddp_cb_not_again)).setChecked(true);
        click(R.id.ddp_delete);
        // Robolectric does not deliver activity results by itself, so the result the editor set is
        // handed to MainActivity here.
        shadowOf(main).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        // Ticking the box and deleting stores 0 under this preference key.
        assertEquals(0, Utility.fetchIntPref(app, "KEY_DELETEDIALOG_SINGLE"));
        assertEquals(0, db(d -> d.getListData(1)).size());
        assertEquals(0, db(d -> d.getNotifData(1, 1)).size());
        assertEquals(0, alarms().size());
        // The empty-list view shows because the only note in list 1 is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_notimer).getVisibility());
    }

    // The editor's last toolbar button fits a 320 dp screen.
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    @Test
    public void shareFromEditor() {
        seed(f(day(60)));
        EditActivity e = open();
        int[] xy = new int[2];
        // The delete button's right edge must fall inside the window width, so the toolbar is not
        // clipped.
        e.findViewById(R.id.edit_iv_delete).getLocationInWindow(xy);
        assertTrue(xy[0] + e.findViewById(R.id.edit_iv_delete).getWidth() <= e.getWindow().getDecorView().getWidth());
        e.findViewById(R.id.edit_iv_share).performClick();
        Intent chooser = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, the description, and " - " followed by the note date, one
        // per line.
        assertEquals("Milk\n2 litres\n - " + f(day(60)), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moveNoteToOtherList() {
        seed(f(day(60)));
        EditActivity e = withReminder();
        e.findViewById(R.id.edit_iv_move).performClick();
        ListView lv = dlg(R.id.lv_mtl).findViewById(R.id.lv_mtl);
        // Row 1 is the second list, "Work"; the row view is built from the adapter because the
        // list in a dialog is not laid out.
        View work = lv.getAdapter().getView(1, null, lv);
        assertEquals("Work", ((TextView) work.findViewById(R.id.mtl_tv)).getText().toString());
        work.findViewById(R.id.mtl_rl).performClick();
        assertEquals(0, db(d -> d.getListData(1)).size());
        assertEquals("Milk", db(d -> d.getListData(2)).get(1));
        // moveNoteToList sets list_id on the notifications as well, so the reminder is now found
        // under list 2.
        assertEquals(5, db(d -> d.getNotifData(1, 2)).size()); // one reminder row
        back(e);
        // Once back on the home screen, list 1 is shown empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_notimer).getVisibility());
    }

    @Test
    public void remindersAddedListedAlarmedRemovedAtMostFive() {
        Calendar d0 = day(60);
        seed(f(d0));
        EditActivity e = withReminder();
        click(R.id.dln_add);
        click(R.id.dan_tdba9);
        click(R.id.dln_add);
        // The "on the day" preset is already used, so the add dialog hides it.
        assertEquals(View.GONE, dlg(R.id.dan_otda9).findViewById(R.id.dan_otda9).getVisibility());
        click(R.id.dan_2wba9);
        click(R.id.dln_add); // all presets used: the custom dialog opens directly
        customReminder("5", false);
        click(R.id.dln_add);
        customReminder("10", false);
        assertEquals(Arrays.asList("On the day at 09:00", "The day before at 09:00", "2 weeks before at 09:00",
                "5 days before at 09:00", "10 days before at 09:00"), labels());
        List<String> rows = db(d -> d.getNotifData(1, 1));
        // Row k starts at entry 5k and its date is entry 5k+3; for a note on day 60 the reminders
        // fall on days 60, 59 (day before), 46 (two weeks), 55 and 50.
        assertEquals(Arrays.asList(f(d0), f(day(59)), f(day(46)), f(day(55)), f(day(50))),
                Arrays.asList(rows.get(3), rows.get(8), rows.get(13), rows.get(18), rows.get(23)));
        assertEquals(5, alarms().size());
        // With five reminders the add button is hidden.
        assertEquals(View.GONE, dlg(R.id.dln_add).findViewById(R.id.dln_add).getVisibility());

        ListView lv = dlg(R.id.dln_lv_notif).findViewById(R.id.dln_lv_notif);
        // Removes the second reminder, "The day before at 09:00".
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.enlv_iv_remove).performClick();
        assertEquals(4, labels().size());
        // Four rows of 5 entries each make 20.
        assertEquals(20, db(d -> d.getNotifData(1, 1)).size());
        assertEquals(4, alarms().size());
        assertEquals("Add another notification", text(R.id.dln_add));
    }

    @Test
    public void repeatPresetAndCustomStoredAndRead() {
        // A Sunday at least 20 days ago, so a reminder at 09:00 on that day is already past.
        Calendar d0 = sunday(-20);
        seed(f(d0));
        EditActivity e = withReminder();
        assertEquals(0, alarms().size()); // the reminder is past and does not repeat
        click(R.id.dln_repeat);
        // This row of the repeat dialog is the "Every day" choice, as the next assertion shows.
        click(R.id.drn_ed_rl);
        assertEquals(Arrays.asList("Every day", "Never"), db(d -> d.getNotifRepeatData(1, 1)));
        assertEquals("Every day", text(R.id.dln_repeat));
        long next = at(day(0), 9, 0);
        // A daily repeat next fires at 09:00 today, or, if that has passed, 86400000 ms (one day)
        // later.
        assertEquals(next < System.currentTimeMillis() ? next + 86400000L : next, alarms().get(0).getTriggerAtMs());

        Dialog c = customRepeat();
        // Spinner position 1 is weeks, as the stored text "every 2 weeks" shows.
        every(c, "2", 1);
        // Only Monday is tapped, yet the text names Sunday too; the note's date is a Sunday.
        c.findViewById(R.id.drnc_cv_monday).performClick();
        c.findViewById(R.id.drnc_rb3_occurrences).performClick();
        ((EditText) c.findViewById(R.id.drnc_et_occurrences)).setText("3");
        click(R.id.drnc_done);
        String weekly = "Repeats every 2 weeks on Mon, Sun; 3 times";
        assertEquals(Arrays.asList(weekly, "After 3 occurrences"), db(d -> d.getNotifRepeatData(1, 1)));
        assertEquals(weekly, text(R.id.dln_repeat));

        c = customRepeat();
        assertEquals("2", text(R.id.drnc_et_repeat_every));
        assertEquals(1, ((Spinner) c.findViewById(R.id.drnc_spinner_repeat_every)).getSelectedItemPosition());
        // A selected weekday is drawn in white text, so the colours show which days the dialog
        // restored from the stored text.
        assertEquals(Color.WHITE, ((TextView) c.findViewById(R.id.drnc_tv_monday)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) c.findViewById(R.id.drnc_tv_sunday)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) c.findViewById(R.id.drnc_tv_tuesday)).getCurrentTextColor());
        assertTrue(((Checkable) c.findViewById(R.id.drnc_rb3_occurrences)).isChecked());
        assertEquals("3", text(R.id.drnc_et_occurrences));

        c.dismiss();
        click(R.id.dln_repeat);
        click(R.id.drn_ed_rl);
        // After switching back to "Every day", the custom dialog reopens with Never checked and
        // not the old count of occurrences.
        assertTrue(((Checkable) customRepeat().findViewById(R.id.drnc_rb1_never)).isChecked());
    }

    // createNotificationText / notificationDateFromText: a custom reminder is stored at its date and time and reopens with its label.
    @Test
    public void customReminderLabelsSurviveReopening() {
        // 5 April: 3 weeks before lies before the clocks go forward at the end of March.
        Calendar d0 = day(60), d3 = day(0), d7 = day(0), d21 = day(0);
        while (d0.get(Calendar.MONTH) != Calendar.APRIL || d0.get(Calendar.DAY_OF_MONTH) != 5) d0.add(Calendar.DATE, 1);
        // d3, d21 and d7 are copies of d0 moved back 3, 21 and 7 days; d21 lands before the clock
        // change and d0 after it.
        d3.setTime(d0.getTime());
        d3.add(Calendar.DATE, -3);
        d21.setTime(d0.getTime());
        d21.add(Calendar.DATE, -21);
        d7.setTime(d0.getTime());
        d7.add(Calendar.DATE, -7);
        seed(f(d0));
        EditActivity e = open();
        e.findViewById(R.id.edit_iv_notif).performClick();
        click(R.id.dan_custom);
        at1030();
        // The arguments mean 3 days before; the next two calls mean 3 weeks and 1 week before, all
        // at 10:30.
        customReminder("3", false);
        click(R.id.dln_add);
        click(R.id.dan_custom);
        at1030();
        customReminder("3", true);
        click(R.id.dln_add);
        click(R.id.dan_custom);
        at1030();
        customReminder("1", true);
        List<String> rows = db(d -> d.getNotifData(1, 1));
        assertEquals(Arrays.asList(f(d3), "10:30"), rows.subList(3, 5));
        assertEquals(Arrays.asList(f(d21), "10:30"), rows.subList(8, 10));
        // Sorted triggers run earliest first. at() builds 10:30 local time on each day, so the
        // offset change between d21 and d3 is counted.
        assertEquals(Arrays.asList(at(d21, 10, 30), at(d7, 10, 30), at(d3, 10, 30)), triggers());
        back(e);
        // Reopening the editor rebuilds the labels from the stored dates and times, not from what
        // the dialog last showed.
        e = open();
        e.findViewById(R.id.edit_iv_notif).performClick();
        assertEquals(Arrays.asList("3 days before at 10:30", "3 weeks before at 10:30", "1 week before at 10:30"), labels());
        click(R.id.dln_add);
        click(R.id.dan_custom);
        at1030();
        customReminder("0", false);
        // Zero days before is labelled as the day itself.
        assertEquals("On the day at 10:30", labels().get(3));
    }

    // The custom repeat dialog builds the text, stores it, and reading it back then Done keeps it.
    @Test
    public void customRepeatTextFormsReadBack() {
        Calendar d0 = sunday(60);
        seed(f(d0));
        withReminder();
        // Repeat end 30 days after the note date.
        Calendar end = (Calendar) d0.clone();
        end.add(Calendar.DATE, 30);
        Dialog c = customRepeat();
        // Spinner position 0 is days.
        every(c, "3", 0);
        // Tapping this field opens the date picker that pickDate then works.
        c.findViewById(R.id.drnc_et_on).performClick();
        pickDate(end);
        click(R.id.drnc_done);
        readBack("Repeats every 3 days; until " + f(end), "On " + f(end));

        c = customRepeat();
        // Position 2 is months; choice 1 of the monthly spinner is "Monthly on the <nth>
        // <weekday>", as the last test reads it.
        every(c, "1", 2);
        ((Spinner) c.findViewById(R.id.drnc_spinner_repeat_monthly_on)).setSelection(1);
        c.findViewById(R.id.drnc_rb1_never).performClick();
        click(R.id.drnc_done);
        String monthly = db(d -> d.getNotifRepeatData(1, 1)).get(0);
        // Which week of the month the Sunday falls in depends on today, so any ordinal is
        // accepted.
        assertTrue(monthly, monthly.matches("Repeats monthly \\(on every (first|second|third|fourth|last) Sunday\\)"));
        readBack(monthly, "Never");

        c = customRepeat();
        // Position 3 is years; one occurrence is written as "once" and "After 1 occurrence".
        every(c, "2", 3);
        c.findViewById(R.id.drnc_rb3_occurrences).performClick();
        ((EditText) c.findViewById(R.id.drnc_et_occurrences)).setText("1");
        click(R.id.drnc_done);
        readBack("Repeats every 2 years; once", "After 1 occurrence");

        c = customRepeat();
        every(c, "2", 1);
        // With Sunday tapped on this Sunday note, the stored text names no day at all.
        c.findViewById(R.id.drnc_cv_sunday).performClick();
        c.findViewById(R.id.drnc_rb1_never).performClick();
        click(R.id.drnc_done);
        assertEquals(Arrays.asList("Repeats every 2 weeks", "Never"), db(d -> d.getNotifRepeatData(1, 1)));
    }

    // InputFilterMinMax in the custom reminder dialog: days 0-28, weeks 0-4.
    @Test
    public void customReminderRangeRefusesOutOfRange() {
        seed(f(day(60)));
        EditActivity e = open();
        e.findViewById(R.id.edit_iv_notif).performClick();
        click(R.id.dan_custom);
        // The days field takes 0 to 28, as its hint says.
        EditText before = dlg(R.id.danc_et_before).findViewById(R.id.danc_et_before);
        assertEquals("Range: 0 - 28", before.getHint().toString());
        before.getText().clear();
        // type feeds one key at a time: "2" is kept, then "29" is over 28 and InputFilterMinMax
        // refuses the "9".
        type(before, "29");
        assertEquals("2", before.getText().toString());
        type(before, "8");
        assertEquals("28", before.getText().toString());
        click(R.id.danc_rl_weeksbefore);
        // Switching to weeks leaves 4 where 28 was, matching the week range of 0 to 4.
        assertEquals("4", before.getText().toString());
        before.getText().clear();
        type(before, "5");
        // "5" alone is over 4, so the field stays empty.
        assertEquals("", before.getText().toString());
        type(before, "3");
        assertEquals("3", before.getText().toString());
    }

    // Done with an empty interval is refused: nothing stored, the dialog stays. 14 Sep 2026 is the
    // second Monday of its month, and the monthly choice names it so.
    @Test
    public void customRepeatDoneRefusedWithEmptyInterval() {
        // A fixed date, so the weekday ordinal in the monthly choice is known.
        seed("14 Sep 2026");
        withReminder();
        Dialog c = customRepeat();
        assertEquals("Monthly on the second Monday", ((Spinner) c.findViewById(R.id.drnc_spinner_repeat_monthly_on)).getItemAtPosition(1));
        ((EditText) c.findViewById(R.id.drnc_et_repeat_every)).setText("");
        click(R.id.drnc_done);
        // The dialog still shows, and the repeat stays at its default.
        assertTrue(c.isShowing());
        assertEquals(Arrays.asList("Does not repeat", "Never"), db(d -> d.getNotifRepeatData(1, 1)));
        assertEquals("Does not repeat", text(R.id.dln_repeat));
    }

    // ---- helpers ----

    /** Lists "Notes" (1) and "Work" (2), note 1 in "Notes", then the launcher start of MainActivity. */
    private void seed(String date) {
        // On a fresh database the lists get ids 1 and 2 and the note id 1, which the tests use as
        // constants.
        db(d -> {
            d.insertList("Notes");
            d.insertList("Work");
            d.insertNote(1, "Milk", "2 litres", date, "01 Jan 2020 10:00:00");
            // A Function must return something; nothing is needed from this call.
            return null;
        });
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, as a launch from the launcher
        // would.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Taps the first home row and starts the editor with the intent MainActivity sent. */
    private EditActivity open() {
        ListView lv = main.findViewById(R.id.lv_home_timer);
        // Clicks position 0 without a row view; MainActivity is expected to start the editor for a
        // result.
        lv.performItemClick(null, 0, 0);
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditActivity.class, started).setup().get();
    }

    /** Opens the note, taps the bell and adds "On the day at 09:00" from the add dialog that opens. */
    private EditActivity withReminder() {
        EditActivity e = open();
        e.findViewById(R.id.edit_iv_notif).performClick();
        // Runs posted work so the add dialog the bell opens is showing before its preset is looked
        // up.
        idle();
        click(R.id.dan_otda9);
        return e;
    }

    private void back(EditActivity e) {
        e.findViewById(R.id.edit_iv_back).performClick();
        shadowOf(main).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    private String row(int id) {
        ListView lv = main.findViewById(R.id.lv_home_timer);
        // Builds a new row view from the adapter, so it shows the adapter's current data.
        return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
    }

    private List<String> labels() {
        ListView lv = dlg(R.id.dln_lv_notif).findViewById(R.id.dln_lv_notif);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.enlv_tv_value)).getText().toString());
        return l;
    }

    /** In the open custom reminder dialog: n days (or weeks) before, then Done. */
    private void customReminder(String n, boolean weeks) {
        // Weeks is chosen before the number is typed, since the switch itself changes the field's
        // text.
        if (weeks) click(R.id.danc_rl_weeksbefore);
        ((EditText) dlg(R.id.danc_et_before).findViewById(R.id.danc_et_before)).setText(n);
        click(R.id.danc_done);
    }

    /** Sets "At 10:30" through the custom reminder dialog's time picker. */
    private void at1030() {
        click(R.id.danc_attime);
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(10, 30);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Dialog customRepeat() {
        click(R.id.dln_repeat);
        click(R.id.drn_custom_rl);
        // The dialog that holds the Done button is the custom repeat dialog.
        return dlg(R.id.drnc_done);
    }

    private void every(Dialog c, String n, int unit) {
        ((EditText) c.findViewById(R.id.drnc_et_repeat_every)).setText(n);
        ((Spinner) c.findViewById(R.id.drnc_spinner_repeat_every)).setSelection(unit);
        // Runs the looper so the real spinner selection calls onItemSelected before the caller
        // goes on.
        idle();
    }

    /** The text is stored and shown; reopening the custom dialog and pressing Done keeps it. */
    private void readBack(String repeat, String end) {
        assertEquals(Arrays.asList(repeat, end), db(d -> d.getNotifRepeatData(1, 1)));
        assertEquals(repeat, text(R.id.dln_repeat));
        customRepeat();
        // Done without changes must store the same text, so parsing the text back into the dialog
        // and rebuilding it loses nothing.
        click(R.id.drnc_done);
        assertEquals(Arrays.asList(repeat, end), db(d -> d.getNotifRepeatData(1, 1)));
    }

    private void pickDate(Calendar c) {
        // The picker opened by the previous click only shows after the looper runs.
        idle();
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(EditText et, String keys) {
        // Appending one character at a time sends each keystroke through the field's filters, as
        // typing would; setText would pass the whole string at once.
        for (char k : keys.toCharArray()) et.getText().append(k);
    }

    /** The latest shown dialog holding the view id. */
    private static Dialog dlg(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dismissed dialogs, so once a dialog closes the same id
        // resolves to the one beneath it.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        throw new AssertionError("no dialog with " + id);
    }

    private static void click(int id) {
        dlg(id).findViewById(id).performClick();
        // Lets the click's posted work run, such as showing the next dialog.
        idle();
    }

    private static String text(int id) {
        return ((TextView) dlg(id).findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T db(Function<DBAdapter, T> f) {
        DBAdapter d = new DBAdapter(app);
        d.open();
        try {
            return f.apply(d);
        } finally {
            // Closes this adapter's own helper, so other adapters stay open.
            d.close();
        }
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private List<Long> triggers() {
        List<Long> t = new ArrayList<>();
        for (ScheduledAlarm a : alarms()) t.add(a.getTriggerAtMs());
        // The shadow lists alarms in the order they were scheduled; sort(null) orders the trigger
        // times by natural order, earliest first.
        t.sort(null);
        return t;
    }

    private static Calendar day(int offset) {
        // Keeps the current time of day; f() prints only the date, and at() sets the time itself.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c;
    }

    /** The first Sunday from today + offset on a day of month up to 28 (so it has a "Monthly on the ..." choice). */
    private static Calendar sunday(int offset) {
        Calendar c = day(offset);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY || c.get(Calendar.DAY_OF_MONTH) > 28) c.add(Calendar.DATE, 1);
        return c;
    }

    private static String f(Calendar c) {
        // English month names match the stored form, such as "Jan", whatever the default locale
        // is.
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(c.getTime());
    }

    private static long at(Calendar day, int h, int m) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Milliseconds in the default zone, Berlin during the tests, so the same 10:30 gives a
        // different UTC hour on either side of a clock change.
        return c.getTimeInMillis();
    }
}
