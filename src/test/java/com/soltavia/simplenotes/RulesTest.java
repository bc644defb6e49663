/*
 * Checks the rules beneath the reminder and list jobs without any UI. ResetNotification's
 * decodeNotifRepeat and checkTextForFutureNotifs compute a reminder's next date and the repeat
 * text left after one step, AlarmSetter arms AlarmManager only for reminders that still lie ahead,
 * and DBAdapter returns the flat lists its callers index into. Reminder values go in as a
 * four-entry list of date, time, repeat text and "Never". Dates use the English "dd MMM yyyy" form
 * the app stores, and alarm tests build dates relative to today so they stay in the future.
 */
package com.soltavia.simplenotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The rules the reminder and list jobs rest on: repeat arithmetic, alarm setting, stored shapes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * English locale so month abbreviations format and parse the same whatever the default locale.
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Built with id 0 for the calls that take their values as arguments; the fired-reminder test
     * builds its own with a stored id.
     */
    private final ResetNotification rn = new ResetNotification(ctx, 0);
    /**
     * Taken once per test; day() works on a clone so it never moves.
     */
    private final Calendar today = Calendar.getInstance();

    private static ArrayList<String> values(String date, String time, String repeat) {
        return new ArrayList<>(Arrays.asList(date, time, repeat, "Never"));
    }

    /** decodeNotifRepeat with the note's date orig, as "date | repeat". */
    private String next(String date, String repeat, String orig) {
        // The time is fixed; orig is the note's date, which monthly and yearly steps use to get
        // back a day of the month clamped earlier. Only the date (0) and repeat text (2) are
        // compared.
        ArrayList<String> v = rn.decodeNotifRepeat(values(date, "09:00", repeat), orig);
        return v.get(0) + " | " + v.get(2);
    }

    private String next(String date, String repeat) {
        return next(date, repeat, date);
    }

    private String check(String date, String repeat) {
        // Midnight time and offset 0; checkTextForFutureNotifs moves a past reminder forward, as
        // in pastRepeatsAdvanceUntilNotPast.
        ArrayList<String> v = rn.checkTextForFutureNotifs(values(date, "00:00", repeat), date, 0);
        return v.get(0) + " | " + v.get(2);
    }

    private String day(int offset) {
        Calendar c = (Calendar) today.clone();
        c.add(Calendar.DATE, offset);
        return F.format(c.getTime());
    }

    private static long at(String date, String time) throws Exception {
        // Parsed in the default time zone, giving the same milliseconds as the shadow's
        // triggerAtTime.
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH).parse(date + " " + time).getTime();
    }

    /** A list, a note dated noteDate and one reminder on it; returns the reminder's id. */
    private int seed(String noteDate, String date, String time, String repeat) {
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        // insertList returns the new list id; the reminder is tied to the note just inserted
        // through getMaxRowId.
        int list = db.insertList("Notes");
        db.insertNote(list, "t", "d", noteDate, "c");
        db.insertNotification(list, db.getMaxRowId(), date, time, repeat, "Never");
        int id = db.getMaxRowIdNotif();
        db.close();
        return id;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void everyDayAndEveryNDays() {
        // Every day adds one day, across the year end; every 3 days from the 30th lands on the
        // 2nd.
        assertEquals("01 Jan 2027 | Every day", next("31 Dec 2026", "Every day"));
        assertEquals("02 Jan 2027 | Repeats every 3 days", next("30 Dec 2026", "Repeats every 3 days"));
    }

    @Test
    public void onceMovesTheDateThenEnds() {
        // A trailing "once" still takes the step, then the repeat becomes "Does not repeat";
        // weekly from the 28th gives the 4th.
        assertEquals("02 Jan 2027 | Does not repeat", next("30 Dec 2026", "Repeats every 3 days; once"));
        assertEquals("04 Jan 2027 | Does not repeat", next("28 Dec 2026", "Repeats weekly; once"));
        // The note's 31st brings a monthly step from the 28th of February back to the 31st of
        // March.
        assertEquals("31 Mar 2027 | Does not repeat", next("28 Feb 2027", "Repeats monthly; once", "31 Jan 2027"));
        // From a 29 February note, the annual step lands on the 28th of the next non-leap
        // February.
        assertEquals("28 Feb 2030 | Does not repeat", next("28 Feb 2029", "Repeats annually; once", "29 Feb 2028"));
    }

    @Test
    public void timesCountsDownToOnce() {
        // Each step lowers the count by one: 5 times becomes 4 times, and 2 times becomes once.
        assertEquals("31 Dec 2026 | Repeats daily; 4 times", next("30 Dec 2026", "Repeats daily; 5 times"));
        assertEquals("01 Jan 2027 | Repeats every 2 days; once", next("30 Dec 2026", "Repeats every 2 days; 2 times"));
        assertEquals("04 Jan 2027 | Repeats weekly; 2 times", next("28 Dec 2026", "Repeats weekly; 3 times"));
        // Two months on from the 31st of December is clamped to the 28th of February.
        assertEquals("28 Feb 2027 | Repeats every 2 months; 2 times", next("31 Dec 2026", "Repeats every 2 months; 3 times"));
        assertEquals("28 Feb 2029 | Repeats annually; 2 times", next("29 Feb 2028", "Repeats annually; 3 times"));
    }

    // The end date itself still fires; a step past it keeps the date and ends the repeat.
    @Test
    public void untilKeepsDatesUpToTheEndDate() {
        // The day before the end date steps onto it and the until clause stays.
        assertEquals("31 Dec 2026 | Repeats daily; until 31 Dec 2026", next("30 Dec 2026", "Repeats daily; until 31 Dec 2026"));
        // On the end date the next step would pass it, so the date is kept and the repeat ends.
        assertEquals("31 Dec 2026 | Does not repeat", next("31 Dec 2026", "Repeats daily; until 31 Dec 2026"));
        assertEquals("28 Dec 2026 | Does not repeat", next("28 Dec 2026", "Repeats weekly; until 03 Jan 2027"));
        // The clamped month end equals the end date, so it still counts.
        assertEquals("28 Feb 2027 | Repeats monthly; until 28 Feb 2027", next("31 Jan 2027", "Repeats monthly; until 28 Feb 2027"));
        assertEquals("31 Dec 2026 | Does not repeat", next("31 Dec 2026", "Repeats every 2 months; until 27 Feb 2027"));
        assertEquals("28 Feb 2029 | Repeats annually; until 28 Feb 2029", next("29 Feb 2028", "Repeats annually; until 28 Feb 2029"));
    }

    @Test
    public void everyWeekAndEveryNWeeks() {
        assertEquals("04 Jan 2027 | Every week", next("28 Dec 2026", "Every week"));
        // Every 2 weeks adds fourteen days; the weekday text stays as it was.
        assertEquals("11 Jan 2027 | Repeats every 2 weeks on Monday", next("28 Dec 2026", "Repeats every 2 weeks on Monday"));
    }

    // 28 Dec 2026 is a Monday: the next listed day of the week, then the first listed day of the next.
    @Test
    public void weeklyOnListedDays() {
        String r = "Repeats weekly on Mon, Wed, Fri";
        // From Monday the next listed day is Wednesday; from Wednesday, Friday; from Friday, the
        // next week's Monday.
        assertEquals("30 Dec 2026 | " + r, next("28 Dec 2026", r));
        assertEquals("01 Jan 2027 | " + r, next("30 Dec 2026", r));
        assertEquals("04 Jan 2027 | " + r, next("01 Jan 2027", r));
        // Sunday counts as the end of the week, so from Monday it comes six days on.
        assertEquals("03 Jan 2027 | Repeats weekly on Mon, Sun", next("28 Dec 2026", "Repeats weekly on Mon, Sun"));
        // Counted repeats on listed days lower the count once per occurrence.
        assertEquals("01 Jan 2027 | Repeats weekly on Mon, Fri; 3 times", next("28 Dec 2026", "Repeats weekly on Mon, Fri; 3 times"));
        assertEquals("04 Jan 2027 | Repeats weekly on Mon, Fri; 2 times", next("01 Jan 2027", "Repeats weekly on Mon, Fri; 3 times"));
        // With once left on listed days, the date stays and the repeat ends.
        assertEquals("01 Jan 2027 | Does not repeat", next("01 Jan 2027", "Repeats weekly on Mon, Fri; once"));
        // Within the week the next listed day is taken; after its last listed day two weeks are
        // skipped, landing on the Monday fourteen days after the week's Monday.
        assertEquals("01 Jan 2027 | Repeats every 2 weeks on Mon, Fri", next("28 Dec 2026", "Repeats every 2 weeks on Mon, Fri"));
        assertEquals("11 Jan 2027 | Repeats every 2 weeks on Mon, Fri", next("01 Jan 2027", "Repeats every 2 weeks on Mon, Fri"));
    }

    // A note on the 31st: clamped to the month's end, then back to the 31st through the note's date.
    @Test
    public void monthlyClampsToMonthEndAndReturnsToTheNoteDay() {
        assertEquals("28 Feb 2027 | Every month", next("31 Jan 2027", "Every month"));
        assertEquals("31 Mar 2027 | Every month", next("28 Feb 2027", "Every month", "31 Jan 2027"));
        assertEquals("30 Apr 2027 | Every month", next("31 Mar 2027", "Every month", "31 Jan 2027"));
        // A leap February has 29 days, so the 31st clamps to the 29th.
        assertEquals("29 Feb 2028 | Every month", next("31 Jan 2028", "Every month"));
        assertEquals("28 Feb 2027 | Repeats every 2 months", next("31 Dec 2026", "Repeats every 2 months"));
        // Two months on from the 28th of February, the 31st from the note clamps to the 30th of
        // April.
        assertEquals("30 Apr 2027 | Repeats every 2 months", next("28 Feb 2027", "Repeats every 2 months", "31 Dec 2026"));
    }

    // The Nth such weekday of the target month, or its last, whatever weekday the month starts on.
    @Test
    public void monthlyOnTheNthOrLastWeekday() {
        String r = "Repeats monthly (on every last Friday)";
        // The target is the last Friday of the next month, counted on that month's own calendar.
        assertEquals("29 Jan 2027 | " + r, next("25 Dec 2026", r));
        assertEquals("27 Feb 2026 | " + r, next("30 Jan 2026", r));
        assertEquals("26 Feb 2027 | Repeats every 2 months (on every last Friday)", next("25 Dec 2026", "Repeats every 2 months (on every last Friday)"));
        // Counted forms lower the count here as well: 2 times becomes once.
        assertEquals("29 Jan 2027 | " + r + "; once", next("25 Dec 2026", r + "; 2 times"));
        // The second Tuesday is found afresh in the next month.
        assertEquals("09 Mar 2027 | Repeats monthly (on every second Tuesday)", next("09 Feb 2027", "Repeats monthly (on every second Tuesday)"));
        assertEquals("07 Apr 2026 | Repeats monthly (on every first Tuesday); 2 times", next("03 Mar 2026", "Repeats monthly (on every first Tuesday); 3 times"));
        // April 2027 has five Fridays; the until form keeps the weekday, not the note's day of the month.
        assertEquals("30 Apr 2027 | " + r + "; until 31 Dec 2027", next("26 Mar 2027", r + "; until 31 Dec 2027"));
        String r2 = "Repeats every 2 months (on every first Tuesday)";
        // Every 2 months skips a month before taking its first Tuesday, with or without an until
        // clause.
        assertEquals("05 May 2026 | " + r2, next("03 Mar 2026", r2));
        assertEquals("05 May 2026 | " + r2 + "; until 31 Dec 2026", next("03 Mar 2026", r2 + "; until 31 Dec 2026"));
    }

    @Test
    public void yearlyKeeps29FebruaryForLeapYears() {
        // The plain and "Repeats" forms both clamp 29 February to the 28th in a non-leap year.
        assertEquals("28 Feb 2029 | Every year", next("29 Feb 2028", "Every year"));
        assertEquals("28 Feb 2029 | Repeats annually", next("29 Feb 2028", "Repeats annually"));
        // With the note's 29 February as origin, the day returns in the next leap year.
        assertEquals("29 Feb 2032 | Every year", next("28 Feb 2031", "Every year", "29 Feb 2028"));
        assertEquals("29 Feb 2032 | Repeats every 4 years", next("29 Feb 2028", "Repeats every 4 years"));
        // Two years on from a leap year is not a leap year, so the 28th is used.
        assertEquals("28 Feb 2030 | Repeats every 2 years", next("29 Feb 2028", "Repeats every 2 years"));
    }

    @Test
    public void pastRepeatsAdvanceUntilNotPast() {
        ArrayList<String> future = values(day(3), "10:00", "Every day");
        // A reminder still ahead comes back with the same values.
        assertEquals(values(day(3), "10:00", "Every day"), rn.checkTextForFutureNotifs(future, day(3), 0));
        // A past one-off keeps its date, as there is no later occurrence.
        assertEquals(day(-3) + " | Does not repeat", check(day(-3), "Does not repeat"));
        // Seventy days back, weekly: ten weeks reach today at 00:00, which is already past, so one
        // more week gives day 7.
        assertEquals(day(7) + " | Every week", check(day(-70), "Every week"));
        // Three daily steps from day -30 use up the count (3, 2, once), leaving day -27 and no
        // repeat.
        assertEquals(day(-27) + " | Does not repeat", check(day(-30), "Repeats daily; 3 times"));
    }

    // AlarmReceiver's path once a weekly reminder has fired.
    @Test
    public void firedReminderIsStoredOneStepOnAndRearmed() throws Exception {
        int id = seed(day(-7), day(-7), "00:00", "Every week");
        // Runs the fired path: the reminder is stored one week on, today, and the next alarm goes
        // after it.
        new ResetNotification(ctx, id).get_required_values();
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        assertEquals(values(day(0), "00:00", "Every week"), db.getAllDataFromNotifId(id));
        db.close();
        // Today at 00:00 has passed, so the alarm is set a week on.
        assertEquals(at(day(7), "00:00"), alarms().get(0).triggerAtTime);
    }

    @Test
    public void alarmSetOnlyForFutureParsableOneOffs() throws Exception {
        int past = seed(day(-3), day(-3), "10:00", "Does not repeat");
        // A date in the past arms nothing.
        new AlarmSetter(ctx, past, day(-3), "10:00", "Does not repeat", "Never");
        // An unparsable month name arms nothing; the id need not be stored, since the values are
        // passed in.
        new AlarmSetter(ctx, past + 1, "3 Smarch 2027", "10:00", "Does not repeat", "Never");
        new AlarmSetter(ctx, past + 2, day(3), "10:00", "Does not repeat", "Never");
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(at(day(3), "10:00"), alarms.get(0).triggerAtTime);
        // The pending intent carries the reminder id under "alr_ntf_id".
        assertEquals(past + 2, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("alr_ntf_id", -1));
    }

    // The last occurrence of a counted repeat, already stored one step on, still gets its alarm.
    @Test
    public void countedRepeatKeepsItsLastOccurrence() throws Exception {
        int id = seed(day(-2), day(-2), "10:00", "Repeats daily; once");
        // The date passed is already the stored next occurrence, one step past the seeded date.
        new AlarmSetter(ctx, id, day(1), "10:00", "Repeats daily; once", "Never");
        assertEquals(at(day(1), "10:00"), alarms().get(0).triggerAtTime);
    }

    // A reminder a year back on a 31st; each later month keeps its last day.
    @Test
    public void pastMonthlyReminderOnThe31stIsSetAtTheNextMonthEnd() throws Exception {
        Calendar c = (Calendar) today.clone();
        // A year back, then further back until the month has 31 days, then its 31st.
        c.add(Calendar.MONTH, -12);
        while (c.getActualMaximum(Calendar.DAY_OF_MONTH) < 31) c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 31);
        String d = F.format(c.getTime());
        int id = seed(d, d, "00:00", "Every month");
        // Captured before arming, so the loop below stops at the first month end after it.
        long now = System.currentTimeMillis();
        new AlarmSetter(ctx, id, d, "00:00", "Every month", "Never");
        long expected;
        do {
            // Setting day 1 before adding a month moves exactly one month; the last day is then
            // that month's actual maximum.
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, 1);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            expected = at(F.format(c.getTime()), "00:00");
        } while (expected <= now);
        // Compares only the calendar day of the expected and the set trigger time.
        assertEquals(F.format(new Date(expected)), F.format(new Date(alarms().get(0).triggerAtTime)));
    }

    @Test
    public void databaseShapesTheCallersRead() {
        DBAdapter db = new DBAdapter(ctx);
        db.open();
        int home = db.insertList("Home"), work = db.insertList("Work");
        db.insertNote(home, "Bob's list", "milk", "01 Jan 2027", "c1");
        int a = db.getMaxRowId();
        db.insertNote(home, "Bread", "", "", "c2");
        int b = db.getMaxRowId();
        db.insertNote(work, "Report", "BOB's draft", "", "c3");
        int c = db.getMaxRowId();
        db.insertNotification(home, a, "01 Jan 2027", "09:00", "Every day", "Never");
        int n1 = db.getMaxRowIdNotif();
        db.insertNotification(home, a, "02 Jan 2027", "10:00", "Every day", "Never");
        int n2 = db.getMaxRowIdNotif();
        db.insertNotification(work, c, "03 Jan 2027", "11:00", "Every week", "On 01 Feb 2027");
        int n3 = db.getMaxRowIdNotif();

        // Newest note first, seven entries each: id, title, description, date, the fifth insert
        // argument twice, and "0" until completed.
        assertEquals(Arrays.asList("" + b, "Bread", "", "", "c2", "c2", "0", "" + a, "Bob's list", "milk", "01 Jan 2027", "c1", "c1", "0"), db.getListData(home));
        // One list of reminder ids per note in the order asked, empty for a note without
        // reminders.
        assertEquals(Arrays.asList(Arrays.asList(n1, n2), Collections.emptyList()), db.getNotifIdListForList(new ArrayList<>(Arrays.asList(a, b))));
        // A note without a reminder yields "Does not repeat" and "Never".
        assertEquals(Arrays.asList("Does not repeat", "Never"), db.getNotifRepeatData(b, home));
        // Four entries per reminder, in the order of the ids passed.
        assertEquals(Arrays.asList("02 Jan 2027", "10:00", "Every day", "Never", "01 Jan 2027", "09:00", "Every day", "Never"),
                db.getCorrespondingDateTimeFromNotifId(new ArrayList<>(Arrays.asList(n2, n1))));

        db.completeNote(a);
        List<String> incomplete = db.getAllIncompleteNotifs();
        // Completing note a drops both of its reminders, leaving one reminder of nine entries.
        assertEquals(9, incomplete.size());
        // Index 0 is the reminder id; 3, 4, 7 and 8 hold its date, time, repeat text and end text.
        assertEquals(Arrays.asList("" + n3, "03 Jan 2027", "11:00", "Every week", "On 01 Feb 2027"),
                Arrays.asList(incomplete.get(0), incomplete.get(3), incomplete.get(4), incomplete.get(7), incomplete.get(8)));

        // Search ignores case and matches descriptions as well as titles, so the Work note with
        // "BOB's" in its description is found.
        ArrayList<DataSearchList> found = db.getSearchList("bob");
        assertEquals(2, found.size());
        assertEquals(Arrays.asList("Work", "Report", "Home", "Bob's list"),
                Arrays.asList(found.get(0).listName, found.get(0).item.title, found.get(1).listName, found.get(1).item.title));

        db.moveNoteToList(a, work);
        // Moving a note moves its reminders, whose repeat data is now found under the new list.
        assertEquals(Arrays.asList("Every day", "Never"), db.getNotifRepeatData(a, work));
        db.removeList(work);
        assertTrue(db.getListData(work).isEmpty());
        // Removing Work deleted its two notes; an empty search finds the one note left, Bread.
        assertEquals(1, db.getSearchList("").size());
        db.close();
    }
}
