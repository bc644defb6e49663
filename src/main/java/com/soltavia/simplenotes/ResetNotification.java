/*
 * Moves a stored reminder to its next occurrence. get_required_values loads the date, time and
 * repeat text for ntf_id through DBAdapter, passes them to decodeNotifRepeat, saves the result
 * under the same id and hands it to AlarmSetter. decodeNotifRepeat touches no database: it reads
 * the repeat description, moves the 'dd MMM yyyy' date by a day, week, month or year interval, and
 * rewrites counters such as '; 3 times' or sets 'Does not repeat' when the series ends.
 * checkTextForFutureNotifs calls decodeNotifRepeat repeatedly until the date is in the future or
 * the series stops, then saves it. The dbAdapter field is assigned only in get_required_values, so
 * the later method's database write is skipped by its catch unless get_required_values already ran
 * on the same instance.
 */
package com.soltavia.simplenotes;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// Computes the next occurrence of a repeating notification, stores it and re-sets its alarm.

public class ResetNotification {

    /**
     * Context handed to DBAdapter and AlarmSetter; it is stored by the constructor and not used
     * for anything else here.
     */
    private Context ctx;
    /**
     * Notification id used both to read the stored values and to write the advanced ones back, so
     * the update replaces the same record and AlarmSetter re-arms the same alarm id.
     */
    private int ntf_id;
    /**
     * Assigned only inside get_required_values. checkTextForFutureNotifs reopens this same
     * adapter, so on an instance where get_required_values never ran the field is null and that
     * method's database write is skipped by its empty catch.
     */
    private DBAdapter dbAdapter;

    /**
     * Date string of the note itself, fetched separately from the notification values. Only its
     * first two characters are used, as the day of month that month-based and year-based repeats
     * try to restore.
     */
    private String orig_date;

    /**
     * Holds the notification values between loading, decoding and saving within one
     * get_required_values call; it is replaced by a fresh list at the start of each call.
     */
    private ArrayList<String> notifValues;

    /**
     * Only stores the context and id; no database access or alarm work happens until
     * get_required_values is called.
     */
    public ResetNotification(Context context, int notifId) {
        super();
        ctx = context;
        ntf_id = notifId;
    }

    /**
     * Runs the whole reset for ntf_id in a fixed order: load values, load the note date, advance
     * them, write them back, then schedule the alarm from the written values. Any failing step
     * stops the remaining ones silently.
     */
    public void get_required_values() {

        notifValues = new ArrayList<String>();

        try {

            // A new adapter is created on every call and kept in the field; the finally block
            // closes it, and checkTextForFutureNotifs may open it again later.
            dbAdapter = new DBAdapter(ctx);

            dbAdapter.open();

            // The list is read by position: 0 the date in dd MMM yyyy form, 1 the time, 2 the
            // repeat text and 3 a fourth value passed through. decodeNotifRepeat and AlarmSetter
            // both depend on this order.
            notifValues = dbAdapter.getAllDataFromNotifId(ntf_id);

            // Fetched before decoding because the monthly and yearly branches read its day number
            // to undo the clamping Calendar applies when a shorter month cuts a date such as day
            // 31 down to day 30 or 28.
            orig_date = dbAdapter.getNoteDateFromNotifId(ntf_id);

            // Must run before the update and AlarmSetter call below, which both take the advanced
            // values. The returned list is the same object that was loaded, with entries 0 and 2
            // replaced.
            notifValues = decodeNotifRepeat(notifValues, orig_date);

            //Update notification inside the database using the original notification id
            dbAdapter.updateNotifFromNotifId(notifValues, ntf_id);

            //Reset alarm for the new repeat value
            new AlarmSetter(ctx, ntf_id, notifValues.get(0), notifValues.get(1), notifValues.get(2), notifValues.get(3));

        } catch (Exception e) {
            //Empty block
        } finally {
            //Don't forget to close database connection
            dbAdapter.close();
        }
    }

    //This function decodes the repetition string and returns the next notification's date and repetition details.
    @SuppressWarnings({"deprecation", "unused"})
    public ArrayList<String> decodeNotifRepeat (ArrayList<String> currentNotifValues, String orig_date)
    {
        // Index 0 must match the 'dd MMM yyyy' pattern of sdf1: a two-digit day, an English month
        // abbreviation and a four-digit year, separated by spaces.
        String date_in = currentNotifValues.get(0);
        // Index 1 is read only for symmetry with the other entries; the time is never changed here
        // and is passed through to the returned list as it came.
        String time_in = currentNotifValues.get(1);
        // The repeat text alone selects the branch below. Tests use exact text, prefixes and
        // substrings, so the order of the else-if chain decides the winner: exact 'Repeats weekly'
        // reaches the plain seven-day branch before the prefix test for the longer weekly forms.
        String repeat_in = currentNotifValues.get(2);
        String repeat_off_in = currentNotifValues.get(3);

        // Both results start as the inputs, so a text that matches no branch, or a branch that
        // sets only one of them, leaves the other entry unchanged in the returned list.
        String date_result = date_in;
        String repeat_result = repeat_in;

        // Locale.ENGLISH fixes the month abbreviations used for parsing and formatting, so stored
        // text reads the same whatever the device locale. Every parse and format in this method
        // uses this one pattern, which carries no time, so parsed dates fall at midnight.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        // A non-repeating notification skips every branch and is returned with its date and text
        // unchanged, which also stops the loop in checkTextForFutureNotifs.
        if (!repeat_in.equals("Does not repeat")) {

            // Plain 'Every day' has no count or end date, so only the date moves and the repeat
            // text is kept as it is for the next call.
            if (repeat_in.equals("Every day")) {

                //Find the next date by using the Calendar class
                Date updated_notif_date = null;
                try{
                    Date current_date = sdf1.parse(date_in);
                    Calendar notif_reset_date = Calendar.getInstance();
                    notif_reset_date.setTime(current_date);
                    // Adding to Calendar.DATE carries across month and year boundaries, so the
                    // last day of a month becomes the first day of the next one.
                    notif_reset_date.add(Calendar.DATE, 1);
                    updated_notif_date = notif_reset_date.getTime();
                }
                catch(Exception e){
                    //Empty block
                }

                // Formatting sits outside the try: if the parse above failed, updated_notif_date
                // is still null and this call throws out of decodeNotifRepeat, which
                // get_required_values and checkTextForFutureNotifs each catch.
                date_result = sdf1.format(updated_notif_date);

            } else if (repeat_in.startsWith("Repeats daily") || (repeat_in.startsWith("Repeats every") && repeat_in.contains(" days"))) {

                // Covers 'Repeats daily...' and 'Repeats every N days...' texts that carry no
                // until date; the once form, the counted form and the open-ended form are
                // separated below.
                if (!repeat_in.contains("; until")) {

                    // '; once' marks the last remaining occurrence: the date moves one interval
                    // and the text becomes 'Does not repeat', so a later call leaves the
                    // notification alone.
                    if (repeat_in.contains("; once")) {

                        //Find the next date by using the Calendar class
                        Date updated_notif_date = null;
                        try {
                            updated_notif_date = sdf1.parse(date_in);
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(updated_notif_date);
                            // substring(14) skips the 14 characters of 'Repeats every ', so the
                            // number before ' days' is read: 'Repeats every 3 days; once' adds 3
                            // days. Plain 'Repeats daily' texts add one day instead.
                            if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" days"))
                                notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" days")).trim()));
                            else
                                notif_reset_date.add(Calendar.DATE, 1);
                            updated_notif_date = notif_reset_date.getTime();
                        } catch (Exception e) {
                            //Empty block
                        }

                        date_result = sdf1.format(updated_notif_date);
                        // After this the notification no longer repeats, so
                        // checkTextForFutureNotifs stops looping on it even if the new date is
                        // still in the past.
                        repeat_result = "Does not repeat";

                    } else {

                        //Find the next date by using the Calendar class
                        Date updated_notif_date = null;
                        // Counted and open-ended daily texts move the date exactly as the once
                        // case does; only the handling of the repeat text after the try differs.
                        try {
                            updated_notif_date = sdf1.parse(date_in);
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(updated_notif_date);
                            if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" days"))
                                notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" days")).trim()));
                            else
                                notif_reset_date.add(Calendar.DATE, 1);
                            updated_notif_date = notif_reset_date.getTime();
                        } catch (Exception e) {
                            //Empty block
                        }

                        // As in the other daily cases, a failed parse leaves the date null and
                        // this format throws before the count is touched.
                        date_result = sdf1.format(updated_notif_date);

                        // The count sits between '; ' and ' times': 'Repeats daily; 4 times' gives
                        // 4 - 1 = 3. Texts without ' times', such as open-ended 'Repeats daily',
                        // give 0, which matches neither test below and keeps the text.
                        int days_remaining = repeat_in.endsWith(" times") ? Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1 : 0;

                        // The lowered count is written back using everything up to and including
                        // ';'. 3 gives 'Repeats daily; 3 times'; 1 gives 'Repeats daily; once',
                        // which the once branch ends on the next call. A count that drops to 0 or
                        // below leaves the old text.
                        if (days_remaining == 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                        else if (days_remaining > 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + days_remaining + " times";
                    }

                } else {

                    // Until form. Both dates are declared outside the try so they can be compared
                    // after it; if either parse fails, one stays null and the compareTo below
                    // throws out of the method.
                    Date updated_notif_date = null;
                    Date updated_until_date = null;

                    try {

                        //Find the next date by using the Calendar class
                        updated_notif_date = sdf1.parse(date_in);
                        // The next date is computed with the same one-day or N-day step as the
                        // other daily forms before it is tested against the end date.
                        Calendar notif_reset_date = Calendar.getInstance();
                        notif_reset_date.setTime(updated_notif_date);
                        if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" days"))
                            notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" days")).trim()));
                        else
                            notif_reset_date.add(Calendar.DATE, 1);
                        updated_notif_date = notif_reset_date.getTime();

                        //Compare to until date
                        updated_until_date = sdf1.parse(repeat_in.substring(repeat_in.indexOf("until ") + 6).trim());

                        // Both dates are midnight of their day, since sdf1 carries no time, so the
                        // comparison below works in whole days.
                        Calendar cal_until = Calendar.getInstance();
                        cal_until.setTime(updated_until_date);
                        updated_until_date = cal_until.getTime();

                    } catch (Exception e) {
                        //Empty block
                    }

                    // compareTo is negative when the until date is earlier than the next date and
                    // zero when both are the same day.
                    int compared_dates = updated_until_date.compareTo(updated_notif_date);

                    // A next date on or before the until date is kept. One past it ends the series
                    // and date_result stays at date_in. Example: every 2 days from day 9 with
                    // until day 10 gives day 11, so day 9 stays and the text becomes 'Does not
                    // repeat'.
                    if (compared_dates >= 0)
                        date_result = sdf1.format(updated_notif_date);
                    else
                        repeat_result = "Does not repeat";
                }

            } else if (repeat_in.equals("Every week") || repeat_in.equals("Repeats weekly")) {

                //Find the next date by using the Calendar class
                Date updated_notif_date = null;
                // 'Every week' and exact 'Repeats weekly' move seven days with no count or end
                // date, so only the date changes.
                try{
                    Date current_date = sdf1.parse(date_in);
                    Calendar notif_reset_date = Calendar.getInstance();
                    notif_reset_date.setTime(current_date);
                    notif_reset_date.add(Calendar.DATE, 7);
                    updated_notif_date = notif_reset_date.getTime();
                }
                catch(Exception e){
                    //Empty block
                }

                // Outside the try, so a failed parse makes this format throw out of the method, as
                // in the daily branches.
                date_result = sdf1.format(updated_notif_date);

            } else if (repeat_in.startsWith("Repeats weekly") || (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))) {

                // Weekly texts with a count or with no end; the until form is handled by the final
                // else of this branch. Any of them may list weekdays after ' on '.
                if (!repeat_in.contains("; until")) {

                    // Once form: the series ends after this step, either immediately or after the
                    // remaining listed weekdays of the current week.
                    if (repeat_in.contains("; once")) {

                        try {
                            Date current_date = sdf1.parse(date_in);
                            Calendar notif_reset_date = Calendar.getInstance();

                            // Text after " on " lists weekdays. A full weekday name means one
                            // day per week. Short names such as "Mon, Wed" mean several days in
                            // the week.
                            if (repeat_in.contains(" on ")) {
                                notif_reset_date.setTime(current_date);

                                // Full names are checked first because 'Monday' also contains
                                // 'Mon'; without this order a single full weekday name would be
                                // read as a short-name list.
                                if (!repeat_in.contains("Monday") && !repeat_in.contains("Tuesday") && !repeat_in.contains("Wednesday")
                                        && !repeat_in.contains("Thursday") && !repeat_in.contains("Friday")
                                        && !repeat_in.contains("Saturday") && !repeat_in.contains("Sunday")) {

                                    //Days of the week listed by their short names, as Calendar.DAY_OF_WEEK values
                                    ArrayList<Integer> reminder_weekdays = new ArrayList<Integer>();
                                    // The list is built in Sunday-to-Saturday order, matching the
                                    // rising Calendar constants, so the last element is the latest
                                    // listed weekday and index + 1 the next one. 'Mon, Wed, Fri'
                                    // gives MONDAY, WEDNESDAY, FRIDAY.
                                    if (repeat_in.contains("Sun"))
                                        reminder_weekdays.add(Calendar.SUNDAY);
                                    if (repeat_in.contains("Mon"))
                                        reminder_weekdays.add(Calendar.MONDAY);
                                    if (repeat_in.contains("Tue"))
                                        reminder_weekdays.add(Calendar.TUESDAY);
                                    if (repeat_in.contains("Wed"))
                                        reminder_weekdays.add(Calendar.WEDNESDAY);
                                    if (repeat_in.contains("Thu"))
                                        reminder_weekdays.add(Calendar.THURSDAY);
                                    if (repeat_in.contains("Fri"))
                                        reminder_weekdays.add(Calendar.FRIDAY);
                                    if (repeat_in.contains("Sat"))
                                        reminder_weekdays.add(Calendar.SATURDAY);

                                    // Reaching the last listed weekday ends the series: the date
                                    // stays as it is and only the text becomes 'Does not repeat'.
                                    // On an earlier listed day the date moves forward and '; once'
                                    // is kept.
                                    if (notif_reset_date.get(Calendar.DAY_OF_WEEK) == reminder_weekdays.get(reminder_weekdays.size() - 1).intValue()) {
                                        repeat_result = "Does not repeat";
                                    } else {
                                        //Move to the next listed day of the same week
                                        notif_reset_date.set(Calendar.DAY_OF_WEEK,
                                                reminder_weekdays.get(reminder_weekdays.indexOf(notif_reset_date.get(Calendar.DAY_OF_WEEK)) + 1).intValue());
                                        // Example: 'on Mon, Wed, Fri; once' on a Wednesday moves
                                        // to Friday of the same week; the next call, on that
                                        // Friday, ends the series.
                                        date_result = sdf1.format(notif_reset_date.getTime());
                                    }

                                } else {
                                    // One full weekday name: the interval is added once, then the
                                    // repeat ends.
                                    if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                        notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                    else
                                        notif_reset_date.add(Calendar.DATE, 7);
                                    // Example: 'Repeats every 2 weeks on Monday; once' adds 2 * 7
                                    // = 14 days, landing on the same weekday, and then the repeat
                                    // ends.
                                    date_result = sdf1.format(notif_reset_date.getTime());
                                    repeat_result = "Does not repeat";
                                }

                            } else {
                                // Without ' on ' there is no weekday list, so the date moves one
                                // interval and the series ends just as with a single full weekday
                                // name.
                                notif_reset_date.setTime(current_date);
                                if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                    notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                else
                                    notif_reset_date.add(Calendar.DATE, 7);
                                date_result = sdf1.format(notif_reset_date.getTime());
                                repeat_result = "Does not repeat";
                            }

                        } catch (Exception e) {
                            //Empty block
                        }

                    } else {

                        // Splits the counted form, which lowers its number, from the open-ended
                        // form, which only moves the date and keeps its text.
                        boolean ends_with_times = repeat_in.endsWith(" times");

                        try {
                            if (ends_with_times) {

                                Date current_date = sdf1.parse(date_in);
                                Calendar notif_reset_date = Calendar.getInstance();

                                // The weekday handling here mirrors the once case, but instead of
                                // ending the series the wrap to a new week consumes one count.
                                if (repeat_in.contains(" on ")) {
                                    notif_reset_date.setTime(current_date);

                                    if (!repeat_in.contains("Monday") && !repeat_in.contains("Tuesday") && !repeat_in.contains("Wednesday")
                                            && !repeat_in.contains("Thursday") && !repeat_in.contains("Friday")
                                            && !repeat_in.contains("Saturday") && !repeat_in.contains("Sunday")) {

                                        ArrayList<Integer> reminder_weekdays = new ArrayList<Integer>();
                                        if (repeat_in.contains("Sun"))
                                            reminder_weekdays.add(Calendar.SUNDAY);
                                        if (repeat_in.contains("Mon"))
                                            reminder_weekdays.add(Calendar.MONDAY);
                                        if (repeat_in.contains("Tue"))
                                            reminder_weekdays.add(Calendar.TUESDAY);
                                        if (repeat_in.contains("Wed"))
                                            reminder_weekdays.add(Calendar.WEDNESDAY);
                                        if (repeat_in.contains("Thu"))
                                            reminder_weekdays.add(Calendar.THURSDAY);
                                        if (repeat_in.contains("Fri"))
                                            reminder_weekdays.add(Calendar.FRIDAY);
                                        if (repeat_in.contains("Sat"))
                                            reminder_weekdays.add(Calendar.SATURDAY);

                                        // For counted multi-day texts the count is spent per week,
                                        // not per reminder: it is lowered only when the last
                                        // listed weekday wraps to the first listed one of the next
                                        // repetition week.
                                        if (notif_reset_date.get(Calendar.DAY_OF_WEEK) == reminder_weekdays.get(reminder_weekdays.size() - 1).intValue()) {
                                            //Last listed day reached: go to the first listed day of the next repetition week
                                            if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                                notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                            else
                                                notif_reset_date.add(Calendar.DATE, 7);
                                            // After adding whole weeks the weekday is still the
                                            // last listed one; setting DAY_OF_WEEK moves back to
                                            // the first listed day of that later week. Example:
                                            // every 2 weeks on Tue, Thu from a Thursday lands 14
                                            // days on, then on the Tuesday of that week.
                                            notif_reset_date.set(Calendar.DAY_OF_WEEK, reminder_weekdays.get(0).intValue());
                                            date_result = sdf1.format(notif_reset_date.getTime());

                                            // '; 3 times' gives 2 here; it is written back in the
                                            // same form as the daily count, and a count reaching 1
                                            // becomes '; once'.
                                            int weeks_remaining = Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1;

                                            if (weeks_remaining == 1)
                                                repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                                            else if (weeks_remaining > 1)
                                                repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + weeks_remaining + " times";
                                        } else {
                                            // Moving to the next listed weekday in the same week
                                            // leaves the count alone. If the current weekday is
                                            // not listed, indexOf returns -1 and index 0, the
                                            // first listed day, is used.
                                            notif_reset_date.set(Calendar.DAY_OF_WEEK,
                                                    reminder_weekdays.get(reminder_weekdays.indexOf(notif_reset_date.get(Calendar.DAY_OF_WEEK)) + 1).intValue());
                                            date_result = sdf1.format(notif_reset_date.getTime());
                                        }

                                    } else {
                                        // A single full weekday name: every call moves the date by
                                        // the whole interval and lowers the count by one.
                                        if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                            notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                        else
                                            notif_reset_date.add(Calendar.DATE, 7);
                                        date_result = sdf1.format(notif_reset_date.getTime());

                                        int weeks_remaining = Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1;

                                        if (weeks_remaining == 1)
                                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                                        else if (weeks_remaining > 1)
                                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + weeks_remaining + " times";
                                    }

                                } else {
                                    // No weekday list at all: the same interval step and count
                                    // decrement as for a single full weekday name.
                                    notif_reset_date.setTime(current_date);
                                    if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                        notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                    else
                                        notif_reset_date.add(Calendar.DATE, 7);
                                    date_result = sdf1.format(notif_reset_date.getTime());

                                    int weeks_remaining = Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1;

                                    if (weeks_remaining == 1)
                                        repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                                    else if (weeks_remaining > 1)
                                        repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + weeks_remaining + " times";
                                }

                            } else {

                                // Open-ended weekly text: the date advances by the same weekday
                                // and interval rules as the counted form, but repeat_result is
                                // never rewritten, so the text stays unchanged.
                                Date current_date = sdf1.parse(date_in);
                                Calendar notif_reset_date = Calendar.getInstance();

                                if (repeat_in.contains(" on ")) {
                                    notif_reset_date.setTime(current_date);

                                    if (!repeat_in.contains("Monday") && !repeat_in.contains("Tuesday") && !repeat_in.contains("Wednesday")
                                            && !repeat_in.contains("Thursday") && !repeat_in.contains("Friday")
                                            && !repeat_in.contains("Saturday") && !repeat_in.contains("Sunday")) {

                                        ArrayList<Integer> reminder_weekdays = new ArrayList<Integer>();
                                        if (repeat_in.contains("Sun"))
                                            reminder_weekdays.add(Calendar.SUNDAY);
                                        if (repeat_in.contains("Mon"))
                                            reminder_weekdays.add(Calendar.MONDAY);
                                        if (repeat_in.contains("Tue"))
                                            reminder_weekdays.add(Calendar.TUESDAY);
                                        if (repeat_in.contains("Wed"))
                                            reminder_weekdays.add(Calendar.WEDNESDAY);
                                        if (repeat_in.contains("Thu"))
                                            reminder_weekdays.add(Calendar.THURSDAY);
                                        if (repeat_in.contains("Fri"))
                                            reminder_weekdays.add(Calendar.FRIDAY);
                                        if (repeat_in.contains("Sat"))
                                            reminder_weekdays.add(Calendar.SATURDAY);

                                        // Wrapping past the last listed weekday adds the interval
                                        // and picks the first listed day, with no count to lower.
                                        if (notif_reset_date.get(Calendar.DAY_OF_WEEK) == reminder_weekdays.get(reminder_weekdays.size() - 1).intValue()) {
                                            if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                                notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                            else
                                                notif_reset_date.add(Calendar.DATE, 7);
                                            notif_reset_date.set(Calendar.DAY_OF_WEEK, reminder_weekdays.get(0).intValue());
                                        } else {
                                            notif_reset_date.set(Calendar.DAY_OF_WEEK,
                                                    reminder_weekdays.get(reminder_weekdays.indexOf(notif_reset_date.get(Calendar.DAY_OF_WEEK)) + 1).intValue());
                                        }

                                    } else if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks")) {
                                        // Full weekday name with an every-N-weeks prefix: the
                                        // number between 'Repeats every ' and ' weeks' is
                                        // multiplied by 7.
                                        notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                    } else {
                                        notif_reset_date.add(Calendar.DATE, 7);
                                    }

                                } else {
                                    notif_reset_date.setTime(current_date);
                                    if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                        notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                    else
                                        notif_reset_date.add(Calendar.DATE, 7);
                                }

                                // Unlike the daily branches, this format sits inside the try, so a
                                // failed parse is swallowed and date_result keeps date_in.
                                date_result = sdf1.format(notif_reset_date.getTime());
                            }

                        } catch (Exception e) {
                            //Empty block
                        }
                    }

                } else {

                    // Weekly form with an end date; the next date is checked against it after the
                    // try, as in the daily until branch.
                    Date updated_notif_date = null;
                    Date updated_until_date = null;

                    try {

                        //Find the next date by using the Calendar class
                        updated_notif_date = sdf1.parse(date_in);
                        Calendar notif_reset_date = Calendar.getInstance();

                        // The next date uses the same weekday-list and interval rules as the
                        // open-ended weekly form; only the until check afterwards differs.
                        if (repeat_in.contains(" on ")) {
                            notif_reset_date.setTime(updated_notif_date);

                            if (!repeat_in.contains("Monday") && !repeat_in.contains("Tuesday") && !repeat_in.contains("Wednesday")
                                    && !repeat_in.contains("Thursday") && !repeat_in.contains("Friday")
                                    && !repeat_in.contains("Saturday") && !repeat_in.contains("Sunday")) {

                                ArrayList<Integer> reminder_weekdays = new ArrayList<Integer>();
                                if (repeat_in.contains("Sun"))
                                    reminder_weekdays.add(Calendar.SUNDAY);
                                if (repeat_in.contains("Mon"))
                                    reminder_weekdays.add(Calendar.MONDAY);
                                if (repeat_in.contains("Tue"))
                                    reminder_weekdays.add(Calendar.TUESDAY);
                                if (repeat_in.contains("Wed"))
                                    reminder_weekdays.add(Calendar.WEDNESDAY);
                                if (repeat_in.contains("Thu"))
                                    reminder_weekdays.add(Calendar.THURSDAY);
                                if (repeat_in.contains("Fri"))
                                    reminder_weekdays.add(Calendar.FRIDAY);
                                if (repeat_in.contains("Sat"))
                                    reminder_weekdays.add(Calendar.SATURDAY);

                                if (notif_reset_date.get(Calendar.DAY_OF_WEEK) == reminder_weekdays.get(reminder_weekdays.size() - 1).intValue()) {
                                    if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                        notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                                    else
                                        notif_reset_date.add(Calendar.DATE, 7);
                                    notif_reset_date.set(Calendar.DAY_OF_WEEK, reminder_weekdays.get(0).intValue());
                                } else {
                                    notif_reset_date.set(Calendar.DAY_OF_WEEK,
                                            reminder_weekdays.get(reminder_weekdays.indexOf(notif_reset_date.get(Calendar.DAY_OF_WEEK)) + 1).intValue());
                                }

                            } else if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks")) {
                                notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                            } else {
                                notif_reset_date.add(Calendar.DATE, 7);
                            }

                            // The advanced date is read back here so the until comparison sees the
                            // moved date rather than date_in.
                            updated_notif_date = notif_reset_date.getTime();

                        } else {
                            notif_reset_date.setTime(updated_notif_date);
                            if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" weeks"))
                                notif_reset_date.add(Calendar.DATE, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" weeks")).trim()) * 7);
                            else
                                notif_reset_date.add(Calendar.DATE, 7);
                            updated_notif_date = notif_reset_date.getTime();
                        }

                        //Compare to until date
                        updated_until_date = sdf1.parse(repeat_in.substring(repeat_in.indexOf("until ") + 6).trim());

                        // The until date is whatever follows 'until ' in the text, trimmed, and it
                        // must match the dd MMM yyyy pattern or the comparison below throws.
                        Calendar cal_until = Calendar.getInstance();
                        cal_until.setTime(updated_until_date);
                        updated_until_date = cal_until.getTime();

                    } catch (Exception e) {
                        //Empty block
                    }

                    // Same rule as the daily until form: the next date is kept when it falls on or
                    // before the until date, otherwise the series ends and the date stays.
                    int compared_dates = updated_until_date.compareTo(updated_notif_date);

                    if (compared_dates >= 0)
                        date_result = sdf1.format(updated_notif_date);
                    else
                        repeat_result = "Does not repeat";
                }

            } else if (repeat_in.equals("Every month") || repeat_in.equals("Repeats monthly")) {

                //Find the next date by using the Calendar class

                Date one_month_later = null;
                Date updated_notif_date = null; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.
                try {
                    Date current_date = sdf1.parse(date_in);
                    Calendar notif_reset_date = Calendar.getInstance();
                    notif_reset_date.setTime(current_date);
                    // Calendar clamps a day that does not exist in the next month to that month's
                    // last day, so day 31 followed by a 30-day month gives day 30; this clamped
                    // result is one_month_later.
                    notif_reset_date.add(Calendar.MONTH, 1);
                    one_month_later = notif_reset_date.getTime();
                    updated_notif_date = one_month_later;

                    //Get the saved notification date to preserve notification's proper date for comparison purposes.
                    notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                    // Setting the original day on the advanced calendar restores it when the month
                    // has room: a date clamped to day 28 earlier in the series returns to day 31
                    // in a 31-day month. In a shorter month the lenient Calendar rolls into the
                    // following month instead.
                    updated_notif_date = notif_reset_date.getTime();

                    // Date.toString starts with a three-letter weekday and a space, so characters
                    // 4 to 7 are the month abbreviation. A different month means the restored day
                    // overflowed past the month's end.
                    if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                        // Each one-day step back tries to return to the target month. Example:
                        // original day 30 in a 28-day February gives day 2 of March, then day 1,
                        // then February 28, which matches and is kept.
                        notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                        updated_notif_date = notif_reset_date.getTime();
                        if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one month later's month
                            notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                            updated_notif_date = notif_reset_date.getTime();
                            if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one month later's month
                                // Overflow of three days, such as original day 31 in a 28-day
                                // February, is not undone by two steps, so the clamped
                                // one_month_later date is used instead.
                                updated_notif_date = one_month_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                            }
                        }
                    }

                } catch (Exception e) {
                    //Empty block
                }

                // Outside the try, so a failed parse makes this format throw out of the method.
                date_result = sdf1.format(updated_notif_date);

            } else if (repeat_in.startsWith("Repeats monthly")) {

                //If repeats monthly on a particular weekday of the month
                if (repeat_in.contains("(on every ")) {

                    // Ordinal weekday form with an end date: the month advances by one, the
                    // ordinal and weekday are applied, then the result is checked against the
                    // until date.
                    if (repeat_in.contains("); until")) {

                        Date updated_notif_date = null;
                        Date updated_until_date = null;

                        try {

                            Date current_date = sdf1.parse(date_in);
                            updated_notif_date = current_date;
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(current_date);
                            // Advancing the month first and then setting DAY_OF_WEEK_IN_MONTH and
                            // DAY_OF_WEEK lets Calendar recompute the day within the new month
                            // from those fields, so '(on every second Tuesday)' picks the second
                            // Tuesday of the month after date_in.
                            notif_reset_date.add(Calendar.MONTH, 1);

                            // "first" to "fourth" pick the Nth such weekday of the month and "last"
                            // the last one; the weekday is set below. The checks run in this order,
                            // so a text holding several of these words uses the first matching ordinal.
                            if (repeat_in.contains("first")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
                            } else if (repeat_in.contains("second")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
                            } else if (repeat_in.contains("third")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
                            } else if (repeat_in.contains("fourth")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
                            } else if (repeat_in.contains("last")) {
                                // -1 counts from the end of the month, so 'last Friday' gives the
                                // final Friday whether the month holds four or five of them.
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                            }

                            // Weekday by full name as a DAY_OF_WEEK value. If no name matches, the
                            // weekday of the current date is kept.
                            if (repeat_in.contains("Monday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            } else if (repeat_in.contains("Tuesday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            } else if (repeat_in.contains("Wednesday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            } else if (repeat_in.contains("Thursday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            } else if (repeat_in.contains("Friday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            } else if (repeat_in.contains("Saturday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            } else if (repeat_in.contains("Sunday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            }

                            // Reading the time back forces Calendar to resolve the ordinal and
                            // weekday fields into a concrete day before the comparison.
                            updated_notif_date = notif_reset_date.getTime();

                            //Compare to until date
                            updated_until_date = sdf1.parse(repeat_in.substring(repeat_in.indexOf("until ") + 6).trim());

                            Calendar cal_until = Calendar.getInstance();
                            cal_until.setTime(updated_until_date);
                            updated_until_date = cal_until.getTime();

                        } catch (Exception e) {
                            //Empty block
                        }

                        // Same rule as the other until forms: a result past the until date ends
                        // the series and leaves date_in.
                        int compared_dates = updated_until_date.compareTo(updated_notif_date);

                        if (compared_dates >= 0)
                            date_result = sdf1.format(updated_notif_date);
                        else
                            repeat_result = "Does not repeat";

                    } else {

                        //Find the next date by using the Calendar class

                        Date updated_notif_date = null;
                        // Ordinal weekday form without an end date: the same month-plus-ordinal
                        // step, followed by the once or count handling.
                        try {
                            Date current_date = sdf1.parse(date_in);
                            updated_notif_date = current_date;
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(current_date);
                            // One month ahead of date_in; the ordinal and weekday fields set next
                            // replace the day of month, so clamping at this step does not affect
                            // the result.
                            notif_reset_date.add(Calendar.MONTH, 1);

                            if (repeat_in.contains("first")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
                            } else if (repeat_in.contains("second")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
                            } else if (repeat_in.contains("third")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
                            } else if (repeat_in.contains("fourth")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
                            } else if (repeat_in.contains("last")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                            }

                            if (repeat_in.contains("Monday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            } else if (repeat_in.contains("Tuesday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            } else if (repeat_in.contains("Wednesday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            } else if (repeat_in.contains("Thursday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            } else if (repeat_in.contains("Friday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            } else if (repeat_in.contains("Saturday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            } else if (repeat_in.contains("Sunday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            }

                            // The resolved ordinal weekday becomes the next date; if parsing
                            // failed it is still null and the format below throws.
                            updated_notif_date = notif_reset_date.getTime();

                        } catch (Exception e) {
                            //Empty block
                        }

                        date_result = sdf1.format(updated_notif_date);

                        // 'once' ends the series after this move, 'times' lowers the count as in
                        // the other branches, and any other ending keeps the text as it is.
                        if (repeat_in.endsWith("once")) {
                            repeat_result = "Does not repeat";
                        } else if (repeat_in.endsWith("times")) {
                            // 'Repeats monthly (on every first Monday); 3 times' gives 3 - 1 = 2,
                            // written back as the text up to ';' followed by ' 2 times'.
                            int months_remaining = Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1;

                            if (months_remaining == 1)
                                repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                            else if (months_remaining > 1)
                                repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + months_remaining + " times";
                        }
                    }

                } else if (repeat_in.contains("; until")) {

                    // Plain 'Repeats monthly; until ...'. The until date is read with
                    // substring(23), which skips exactly the 23 characters of 'Repeats monthly;
                    // until ', so this branch depends on that exact prefix rather than searching
                    // for 'until '.
                    Date updated_until_date = null;
                    Date updated_notif_date = null;
                    try {
                        //Find the next date by using the Calendar class
                        updated_notif_date = sdf1.parse(date_in);
                        Calendar notif_reset_date = Calendar.getInstance();
                        notif_reset_date.setTime(updated_notif_date);
                        // The same day-restoring month step as the plain monthly branch follows,
                        // so a day cut short by one month returns in a later, longer month.
                        notif_reset_date.add(Calendar.MONTH, 1);

                        Date one_month_later = notif_reset_date.getTime();

                        updated_notif_date = one_month_later; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.

                        //Get the saved notification date to preserve notification's proper date for comparison purposes.
                        notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                        updated_notif_date = notif_reset_date.getTime();

                        if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                            notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                            updated_notif_date = notif_reset_date.getTime();
                            if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one month later's month
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one month later's month
                                    updated_notif_date = one_month_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                }
                            }
                        }

                        //Compare to until date
                        updated_until_date = sdf1.parse(repeat_in.substring(23));

                        Calendar cal_until = Calendar.getInstance();
                        cal_until.setTime(updated_until_date);
                        updated_until_date = cal_until.getTime();

                    } catch (Exception e) {
                        //Empty block
                    }

                    // A next date past the until date ends the series; otherwise it is kept.
                    int compared_dates = updated_until_date.compareTo(updated_notif_date);

                    if (compared_dates >= 0) {
                        date_result = sdf1.format(updated_notif_date);
                    } else {
                        repeat_result = "Does not repeat";
                    }

                } else {

                    //Find the next date by using the Calendar class
                    Date updated_notif_date = null; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.
                    // Remaining 'Repeats monthly' forms: a count, once, or no end. The date step
                    // is the same day-restoring month step as above.
                    try {
                        updated_notif_date = sdf1.parse(date_in);
                        Calendar notif_reset_date = Calendar.getInstance();
                        notif_reset_date.setTime(updated_notif_date);
                        notif_reset_date.add(Calendar.MONTH, 1);

                        Date one_month_later = notif_reset_date.getTime();
                        updated_notif_date = one_month_later;

                        //Get the saved notification date to preserve notification's proper date for comparison purposes.
                        notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                        updated_notif_date = notif_reset_date.getTime();

                        if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                            notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                            updated_notif_date = notif_reset_date.getTime();
                            if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one month later's month
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!one_month_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one month later's month
                                    updated_notif_date = one_month_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                }
                            }
                        }

                    } catch (Exception e) {
                        //Empty block
                    }

                    // Format sits outside the try, so a failed parse throws here before the text
                    // is touched.
                    date_result = sdf1.format(updated_notif_date);

                    // '; once' ends the series after this final move; ' times' lowers the count;
                    // any other text, such as an open-ended one, stays.
                    if (repeat_in.endsWith("; once")) {
                        repeat_result = "Does not repeat";
                    } else if (repeat_in.endsWith(" times")) {
                        // 'Repeats monthly; 2 times' gives 1, written back as 'Repeats monthly;
                        // once' so the next call ends the series.
                        int months_remaining = Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1;

                        if (months_remaining == 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                        else if (months_remaining > 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + months_remaining + " times";
                    }
                }

            } else if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" months")) {

                //The next date is computed the same way whether the repetition ends after one more time, after a count or never
                if (!repeat_in.contains("; until")) {

                    // Every-N-months texts without an end date. The date step is shared; the once,
                    // count and open-ended cases differ only after the try.
                    Date updated_notif_date = null;
                    try {
                        Date current_date = sdf1.parse(date_in);
                        updated_notif_date = current_date;
                        Calendar notif_reset_date = Calendar.getInstance();

                        // The ordinal weekday form moves N months and then applies the same
                        // ordinal weekday placement as the monthly case.
                        if (repeat_in.contains("(on every ")) {
                            // Ordinal weekday form: the month advances by N, then the ordinal and
                            // weekday fields choose the day, as in the monthly branch.
                            notif_reset_date.setTime(current_date);
                            // The month count sits between 'Repeats every ' and ' months':
                            // 'Repeats every 3 months (on every last Friday)' adds 3.
                            notif_reset_date.add(Calendar.MONTH, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" months")).trim()));

                            if (repeat_in.contains("first")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
                            } else if (repeat_in.contains("second")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
                            } else if (repeat_in.contains("third")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
                            } else if (repeat_in.contains("fourth")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
                            } else if (repeat_in.contains("last")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                            }

                            if (repeat_in.contains("Monday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            } else if (repeat_in.contains("Tuesday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            } else if (repeat_in.contains("Wednesday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            } else if (repeat_in.contains("Thursday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            } else if (repeat_in.contains("Friday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            } else if (repeat_in.contains("Saturday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            } else if (repeat_in.contains("Sunday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            }

                            updated_notif_date = notif_reset_date.getTime();

                        } else {
                            notif_reset_date.setTime(current_date);
                            // Day-of-month form: the month advances by N, which may clamp the day;
                            // the restore steps below use the original day from orig_date.
                            notif_reset_date.add(Calendar.MONTH, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" months")).trim()));

                            Date months_later = notif_reset_date.getTime();
                            updated_notif_date = months_later;

                            //Get the saved notification date to preserve notification's proper date for comparison purposes.
                            notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                            // Restoring the original day works as in the monthly branch: a day
                            // that overflows by one or two is pulled back into the target month,
                            // larger overflow falls back to months_later.
                            updated_notif_date = notif_reset_date.getTime();

                            if (!months_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!months_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                    notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                    updated_notif_date = notif_reset_date.getTime();
                                    if (!months_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                        updated_notif_date = months_later;
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        //Empty block
                    }

                    // All three endings format the same next date; only the repeat text handling
                    // differs. A null date from a failed parse throws in whichever format call
                    // runs.
                    if (repeat_in.contains("; once")) {

                        date_result = sdf1.format(updated_notif_date);
                        repeat_result = "Does not repeat";

                    } else if (repeat_in.endsWith("times")) {

                        // Counted form: the date moves and the count drops by one, turning into ';
                        // once' when it reaches 1.
                        date_result = sdf1.format(updated_notif_date);

                        int months_remaining = Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1;

                        if (months_remaining == 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                        else if (months_remaining > 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + months_remaining + " times";

                    } else {

                        // Open-ended every-N-months text: only the date changes.
                        date_result = sdf1.format(updated_notif_date);
                    }

                } else {

                    // Every-N-months with an end date: the next date is found by either the
                    // day-restoring or the ordinal rule, then checked against the until date.
                    Date updated_until_date = null;
                    Date updated_notif_date = null;
                    try {
                        //Find the next date by using the Calendar class
                        Date current_date = sdf1.parse(date_in);
                        Calendar notif_reset_date = Calendar.getInstance();

                        // Day-of-month form first, ordinal weekday form in the else; both set
                        // updated_notif_date before the until date is parsed.
                        if (!repeat_in.contains("(on every ")) {
                            notif_reset_date.setTime(current_date);
                            notif_reset_date.add(Calendar.MONTH, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" months")).trim()));

                            Date months_later = notif_reset_date.getTime();
                            updated_notif_date = months_later;

                            //Get the saved notification date to preserve notification's proper date for comparison purposes.
                            notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                            updated_notif_date = notif_reset_date.getTime();

                            if (!months_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!months_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                    notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                    updated_notif_date = notif_reset_date.getTime();
                                    if (!months_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                        updated_notif_date = months_later;
                                    }
                                }
                            }

                        } else {
                            // Ordinal weekday form: N months ahead, then the ordinal and weekday
                            // fields pick the day.
                            notif_reset_date.setTime(current_date);
                            notif_reset_date.add(Calendar.MONTH, Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" months")).trim()));

                            if (repeat_in.contains("first")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
                            } else if (repeat_in.contains("second")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
                            } else if (repeat_in.contains("third")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
                            } else if (repeat_in.contains("fourth")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
                            } else if (repeat_in.contains("last")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                            }

                            if (repeat_in.contains("Monday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            } else if (repeat_in.contains("Tuesday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            } else if (repeat_in.contains("Wednesday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            } else if (repeat_in.contains("Thursday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            } else if (repeat_in.contains("Friday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            } else if (repeat_in.contains("Saturday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            } else if (repeat_in.contains("Sunday")) {
                                notif_reset_date.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            }

                            // The resolved ordinal weekday becomes the candidate date for the
                            // until check below.
                            updated_notif_date = notif_reset_date.getTime();
                        }

                        //Compare to until date
                        updated_until_date = sdf1.parse(repeat_in.substring(repeat_in.indexOf("until ") + 6).trim());

                        Calendar cal_until = Calendar.getInstance();
                        cal_until.setTime(updated_until_date);
                        updated_until_date = cal_until.getTime();

                    } catch (Exception e) {
                        //Empty block
                    }

                    // As in the other until forms, a next date past the until date ends the series
                    // and date_result keeps date_in.
                    int compared_dates = updated_until_date.compareTo(updated_notif_date);

                    if (compared_dates >= 0) {
                        date_result = sdf1.format(updated_notif_date);
                    } else {
                        repeat_result = "Does not repeat";
                    }
                }

            } else if (repeat_in.equals("Every year") || repeat_in.equals("Repeats annually")) {

                //Find the next date by using the Calendar class

                Date one_year_later = null;
                Date updated_notif_date = null; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.
                try {
                    Date current_date = sdf1.parse(date_in);
                    Calendar notif_reset_date = Calendar.getInstance();
                    notif_reset_date.setTime(current_date);
                    // Adding a year clamps February 29 to February 28 in a non-leap year. The
                    // restore step below then tries day 29 again: in a non-leap year it overflows
                    // to March 1 and one step back gives the 28th; in a leap year the 29th fits
                    // and is kept.
                    notif_reset_date.add(Calendar.YEAR, 1);
                    one_year_later = notif_reset_date.getTime();
                    updated_notif_date = one_year_later;

                    //Get the saved notification date to preserve notification's proper date for comparison purposes.
                    notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                    // The restored day replaces the clamped one only when it stays in the same
                    // month, checked by the month abbreviation test below.
                    updated_notif_date = notif_reset_date.getTime();

                    // The month text of one_year_later and of the restored date are compared
                    // exactly as in the monthly branch.
                    if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                        notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                        updated_notif_date = notif_reset_date.getTime();
                        if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one year later's month
                            notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                            updated_notif_date = notif_reset_date.getTime();
                            if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one year later's month
                                updated_notif_date = one_year_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                            }
                        }
                    }

                } catch (Exception e) {
                    //Empty block
                }

                // Outside the try, so a failed parse throws here; the repeat text of these plain
                // yearly forms is left unchanged.
                date_result = sdf1.format(updated_notif_date);

            } else if (repeat_in.startsWith("Repeats annually")) {

                // Counted or once yearly texts; the until form is handled by the final else of
                // this branch.
                if (!repeat_in.contains("; until")) {

                    if (repeat_in.contains("; once")) {
                        //Find the next date by using the Calendar class

                        Date one_year_later = null;
                        // Once form: one year ahead with the original day restored where the month
                        // allows, then the series ends.
                        Date updated_notif_date = null; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.
                        try {
                            updated_notif_date = sdf1.parse(date_in);
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(updated_notif_date);
                            notif_reset_date.add(Calendar.YEAR, 1);
                            one_year_later = notif_reset_date.getTime();
                            updated_notif_date = one_year_later;

                            //Get the saved notification date to preserve notification's proper date for comparison purposes.
                            notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                            updated_notif_date = notif_reset_date.getTime();

                            if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one year later's month
                                    notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                    updated_notif_date = notif_reset_date.getTime();
                                    if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one year later's month
                                        updated_notif_date = one_year_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                    }
                                }
                            }

                        } catch (Exception e) {
                            //Empty block
                        }

                        date_result = sdf1.format(updated_notif_date);
                        // After this the notification no longer repeats, so no further yearly step
                        // is taken.
                        repeat_result = "Does not repeat";

                    } else if (repeat_in.endsWith(" times")) {

                        // Counted yearly form: the same one-year step, then the count drops by
                        // one.
                        Date one_year_later = null;
                        Date updated_notif_date = null; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.
                        try {
                            updated_notif_date = sdf1.parse(date_in);
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(updated_notif_date);
                            notif_reset_date.add(Calendar.YEAR, 1);
                            one_year_later = notif_reset_date.getTime();
                            updated_notif_date = one_year_later;

                            //Get the saved notification date to preserve notification's proper date for comparison purposes.
                            notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                            updated_notif_date = notif_reset_date.getTime();

                            if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one year later's month
                                    notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                    updated_notif_date = notif_reset_date.getTime();
                                    if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one year later's month
                                        updated_notif_date = one_year_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                    }
                                }
                            }

                        } catch (Exception e) {
                            //Empty block
                        }

                        // A failed parse leaves the date null and this format throws before the
                        // count is rewritten.
                        date_result = sdf1.format(updated_notif_date);

                        // 'Repeats annually; 3 times' gives 2, written back as 'Repeats annually;
                        // 2 times'; a result of 1 becomes '; once'.
                        int years_remaining = Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1;

                        if (years_remaining == 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                        else if (years_remaining > 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + years_remaining + " times";

                    }

                } else {

                    // Yearly form with an end date: the day-restoring one-year step, then a
                    // comparison against the date after 'until '.
                    Date updated_until_date = null;
                    Date updated_notif_date = null;
                    try {
                        //Find the next date by using the Calendar class
                        updated_notif_date = sdf1.parse(date_in);
                        Calendar notif_reset_date = Calendar.getInstance();
                        notif_reset_date.setTime(updated_notif_date);
                        notif_reset_date.add(Calendar.YEAR, 1);

                        Date one_year_later = notif_reset_date.getTime();

                        updated_notif_date = one_year_later; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.

                        //Get the saved notification date to preserve notification's proper date for comparison purposes.
                        notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                        updated_notif_date = notif_reset_date.getTime();

                        if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                            notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                            updated_notif_date = notif_reset_date.getTime();
                            if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one year later's month
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!one_year_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //Compare month with one year later's month
                                    updated_notif_date = one_year_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                }
                            }
                        }

                        //Compare to until date
                        updated_until_date = sdf1.parse(repeat_in.substring(repeat_in.indexOf("until ") + 6).trim());

                        Calendar cal_until = Calendar.getInstance();
                        cal_until.setTime(updated_until_date);
                        updated_until_date = cal_until.getTime();

                    } catch (Exception e) {
                        //Empty block
                    }

                    // A next date past the until date ends the series and leaves date_in.
                    int compared_dates = updated_until_date.compareTo(updated_notif_date);

                    if (compared_dates >= 0) {
                        date_result = sdf1.format(updated_notif_date);
                    } else {
                        repeat_result = "Does not repeat";
                    }

                }
            } else if (repeat_in.startsWith("Repeats every") && repeat_in.contains(" years")) {

                // Every-N-years texts without an end date: once, counted and open-ended forms each
                // use the same N-year step.
                if (!repeat_in.contains("; until")) {

                    if (repeat_in.contains("; once")) {

                        //Find the next date by using the Calendar class

                        Date updated_notif_date = null; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.
                        try {
                            updated_notif_date = sdf1.parse(date_in);
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(updated_notif_date);

                            // The year count is read between 'Repeats every ' and ' year', which
                            // also finds the start of ' years'; 'Repeats every 2 years; once' adds
                            // 2.
                            int years_int = Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" year")).trim());
                            notif_reset_date.add(Calendar.YEAR, years_int);

                            Date years_later = notif_reset_date.getTime();
                            updated_notif_date = years_later;

                            //Get the saved notification date to preserve notification's proper date for comparison purposes.
                            notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                            updated_notif_date = notif_reset_date.getTime();

                            if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                    notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                    updated_notif_date = notif_reset_date.getTime();
                                    if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                        updated_notif_date = years_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                    }
                                }
                            }

                        } catch (Exception e) {
                            //Empty block
                        }

                        // Formatted outside the try, then the series ends.
                        date_result = sdf1.format(updated_notif_date);
                        repeat_result = "Does not repeat";

                    } else if (repeat_in.endsWith(" times")) {

                        //Find the next date by using the Calendar class

                        Date updated_notif_date = null; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.
                        try {
                            updated_notif_date = sdf1.parse(date_in);
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(updated_notif_date);

                            // The count of years is read between 'Repeats every ' and ' years';
                            // 'Repeats every 4 years; 3 times' adds 4.
                            int years_int = Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" years")).trim());
                            notif_reset_date.add(Calendar.YEAR, years_int);

                            Date years_later = notif_reset_date.getTime();
                            updated_notif_date = years_later;

                            //Get the saved notification date to preserve notification's proper date for comparison purposes.
                            notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                            updated_notif_date = notif_reset_date.getTime();

                            if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                    notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                    updated_notif_date = notif_reset_date.getTime();
                                    if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                        updated_notif_date = years_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                    }
                                }
                            }

                        } catch (Exception e) {
                            //Empty block
                        }

                        date_result = sdf1.format(updated_notif_date);

                        // The remaining count is lowered and written back as in the other counted
                        // forms.
                        int years_remaining = Integer.parseInt(repeat_in.substring(repeat_in.indexOf(";") + 2, repeat_in.indexOf(" times"))) - 1;

                        if (years_remaining == 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " once";
                        else if (years_remaining > 1)
                            repeat_result = repeat_in.substring(0, repeat_in.indexOf(";") + 1) + " " + years_remaining + " times";

                    } else {

                        //Find the next date by using the Calendar class
                        Date updated_notif_date = null; //This Date object is updated to ensure a note's date is not smaller than one month later, notably for February.

                        // Open-ended every-N-years text: the date moves, the text stays.
                        try {
                            updated_notif_date = sdf1.parse(date_in);
                            Calendar notif_reset_date = Calendar.getInstance();
                            notif_reset_date.setTime(updated_notif_date);

                            // Same N-year step and day restoring as the once and counted forms.
                            int years_int = Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" years")).trim());
                            notif_reset_date.add(Calendar.YEAR, years_int);

                            Date years_later = notif_reset_date.getTime();
                            updated_notif_date = years_later;

                            //Get the saved notification date to preserve notification's proper date for comparison purposes.
                            notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                            updated_notif_date = notif_reset_date.getTime();

                            if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                    notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                    updated_notif_date = notif_reset_date.getTime();
                                    if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                        updated_notif_date = years_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                    }
                                }
                            }

                        } catch (Exception e) {
                            //Empty block
                        }

                        // Outside the try, so a failed parse makes this format throw out of the
                        // method.
                        date_result = sdf1.format(updated_notif_date);
                    }

                } else {

                    // Every-N-years with an end date: the N-year step, then the until check after
                    // the try.
                    Date updated_until_date = null;
                    Date updated_notif_date = null;
                    try {
                        //Find the next date by using the Calendar class
                        updated_notif_date = sdf1.parse(date_in);
                        Calendar notif_reset_date = Calendar.getInstance();
                        notif_reset_date.setTime(updated_notif_date);

                        // The year count is read the same way as in the other every-N-years forms.
                        int years_int = Integer.parseInt(repeat_in.substring(14, repeat_in.indexOf(" years")).trim());
                        notif_reset_date.add(Calendar.YEAR, years_int);

                        Date years_later = notif_reset_date.getTime();
                        updated_notif_date = years_later;

                        //Get the saved notification date to preserve notification's proper date for comparison purposes.
                        notif_reset_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(orig_date.substring(0, 2)));
                        updated_notif_date = notif_reset_date.getTime();

                        if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) { //A month with fewer days apparently
                            notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                            updated_notif_date = notif_reset_date.getTime();
                            if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                notif_reset_date.add(Calendar.DAY_OF_MONTH, -1);
                                updated_notif_date = notif_reset_date.getTime();
                                if (!years_later.toString().substring(4,7).equals(updated_notif_date.toString().substring(4,7))) {
                                    updated_notif_date = years_later; //By default since notification's original date is 31st, 30th or 28th day of the month.
                                }
                            }
                        }

                        //Compare to until date
                        updated_until_date = sdf1.parse(repeat_in.substring(repeat_in.indexOf("until ") + 6).trim());

                        Calendar cal_until = Calendar.getInstance();
                        cal_until.setTime(updated_until_date);
                        updated_until_date = cal_until.getTime();

                    } catch (Exception e) {
                        //Empty block
                    }

                    // A next date past the until date ends the series and leaves date_in, as in
                    // every until form above.
                    int compared_dates = updated_until_date.compareTo(updated_notif_date);

                    if (compared_dates >= 0) {
                        date_result = sdf1.format(updated_notif_date);
                    } else {
                        repeat_result = "Does not repeat";
                    }

                }

            }
        }

        // Only entries 0 and 2 are overwritten; the time at index 1 and the value at index 3 pass
        // through untouched. The caller's list is changed in place and that same list is returned.
        currentNotifValues.set(0, date_result);
        currentNotifValues.set(2, repeat_result);
        return currentNotifValues;

    }

    /**
     * Brings a notification whose date and time have already passed forward by applying
     * decodeNotifRepeat until the result lies in the future or the series ends, then stores it
     * under currentNotifId through the dbAdapter field.
     */
    public ArrayList<String> checkTextForFutureNotifs (ArrayList<String> currentNotifValues, String orig_date, int currentNotifId)
    {
        ArrayList<String> updatedNotifValues;

        // The stored date, time and repeat text are read by the same positions decodeNotifRepeat
        // uses.
        String ntf_date = currentNotifValues.get(0);
        String ntf_time = currentNotifValues.get(1);
        String ntf_repeat = currentNotifValues.get(2);
        String ntf_repeat_continue = currentNotifValues.get(3);

        Date ntf_datetime = null;

        // Unlike sdf1 this pattern includes the hour and minute, so the comparison with the
        // current clock is to the minute.
        SimpleDateFormat sdf_datetime = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);

        try {
            // Date and time are joined with one space to match the pattern, e.g. a date text
            // followed by ' 14:30'. On failure ntf_datetime stays null.
            ntf_datetime = sdf_datetime.parse(currentNotifValues.get(0).concat(" ".concat(currentNotifValues.get(1))));
        }
        catch (Exception e) {
            //Empty block
        }

        try {

            // A date equal to or after now is kept as it is, as is any non-repeating notification.
            // A null ntf_datetime throws here and the catch below returns the input unchanged.
            if (ntf_datetime.getTime() >= System.currentTimeMillis() || ntf_repeat.equals("Does not repeat"))
                return currentNotifValues; //Current date is valid

            // decodeNotifRepeat writes into the list it is given and returns that same list, so
            // updatedNotifValues and currentNotifValues refer to one object from here on.
            updatedNotifValues = decodeNotifRepeat(currentNotifValues, orig_date);

            // Keep repeating unless date is valid
            while (!updatedNotifValues.get(2).equals("Does not repeat")
                    && sdf_datetime.parse(updatedNotifValues.get(0)
                    .concat(" ".concat(updatedNotifValues.get(1)))).getTime() < System.currentTimeMillis()) {
                // Each pass moves one interval. The loop stops when the date reaches the future or
                // the text becomes 'Does not repeat'; in the second case the date can still be in
                // the past.
                updatedNotifValues = decodeNotifRepeat(updatedNotifValues, orig_date);
            }

        } catch (Exception e) {
            // Because the list was changed in place, values returned here already include any
            // steps taken before the exception.
            return currentNotifValues; //Encountered an error
        }

        //Update notification
        try {
            // Reuses the adapter created by get_required_values; if that method never ran on this
            // instance, the field is null and the catch skips the write.
            dbAdapter.open();
            dbAdapter.updateNotifFromNotifId(updatedNotifValues, currentNotifId);
            dbAdapter.close();
        } catch (Exception e) {
            //Empty block
        }

        // The advanced values are returned whether or not the database write succeeded.
        return updatedNotifValues;
    }

}
