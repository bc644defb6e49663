/*
 * Edits one stored note: its title, description, optional date and list, plus reminder
 * notifications that share one repeat rule. onCreate reads the note from the launching intent and
 * its reminders from DBAdapter into six parallel lists, which every add, remove and date change
 * keeps aligned by index. Text edits reach the database through updateToDB, which runs on pause,
 * on back and on date changes, and writes only when the title, description or date differ from the
 * last saved values. Reminders are stored as labels such as "2 weeks before at 09:00" and turned
 * into dates against the note date. Alarms are set through AlarmSetter only while isCompleted is
 * 0, and the result goes back to the caller through setResult.
 */
package com.soltavia.simplenotes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The two interface methods, onNotifRemoveClick and onMoveToListClick, are the entry points for
 * row clicks in the reminder list and in the move-to-list dialog. Both adapters are built with
 * this activity.
 */
public class EditActivity extends AppCompatActivity implements OnNotificationRemoveClick, OnMoveToListItemClick {

    // SHARED PREFERENCES
    private final String PrefName = "myNotesPref";
    private final String PrefNamePrivacy = "myNotesPrefPrivacy";
    private final String sp_privacy_biometrics = "KEY_BIOMETRICS";
    private final String sp_privacy_biometrics_timeout = "KEY_BIOMETRICS_TIMEOUT";
    private final String sp_privacy_biometrics_last_access = "KEY_BIOMETRICS_LAST_ACCESS";
    /**
     * Set in onStop and cleared in onResume, so controller.onActivityResumed runs only when the
     * activity returns after being stopped. It does not run after a plain pause, such as one
     * caused by an overlay.
     */
    private boolean checkBiometricOnResume = false;
    /**
     * Read with Utility.fetchIntPref in onCreate: 1 selects AppTheme_Dark and any other value
     * selects AppTheme_Light.
     */
    private final String sp_theme = "KEY_LIGHTTHEME";
    /**
     * A stored 0 makes delete_this_note skip its confirmation dialog. The dialog's checkbox writes
     * that 0.
     */
    private final String sp_delete_dialog_single = "KEY_DELETEDIALOG_SINGLE";
    private final String sp_delete_dialog_multiple = "KEY_DELETEDIALOG_MULTIPLE";
    private final String sp_delete_dialog_completed = "KEY_DELETEDIALOG_COMPLETED";
    private final String sp_delete_dialog_list = "KEY_DELETEDIALOG_LIST";

    /**
     * A stored 0 hides the last-edited label in onCreate. setLastEditedDate checks the same key
     * before it writes the label.
     */
    private final String sp_show_last_edited_edit_page = "KEY_SHOW_LAST_EDITED_EDIT_PAGE";

    private ImageView iv_back, iv_share, iv_date, iv_delete, iv_move, iv_notif;
    private EditText et_title, et_desc;
    private TextView tv_date, tv_lastedited_date;
    /**
     * Note date as "dd MMM yyyy" text, or empty when the note has none. The same text is shown in
     * tv_date, and every reminder date is computed from it.
     */
    private String date_selected = "";
    /**
     * Last-edited timestamp in "dd MMM yyyy HH:mm:ss" form. It comes from the intent at first,
     * updateToDB replaces it on each real write, and the back handler returns it to the caller.
     */
    private String date_lastedited = "";
    /**
     * End rule shared by all of the note's reminders: "Never", "On " plus a date, or "After N
     * occurrence(s)". It is read from the database in onCreate, rewritten by the repeat dialogs
     * and passed to every AlarmSetter.
     */
    private String repeat_end;
    private DBAdapter db;
    /**
     * noteid and listid key every database call. listid changes when the note is moved, while
     * orig_listid keeps the list it was opened from so the back handler can report whether the
     * note left it.
     */
    private int noteid = -1;
    private int listid = -1;
    private int orig_listid = -1;
    /**
     * Parallel lists with one entry per reminder at the same index: notification row id, note id,
     * list id, date, time and display label. Adds, removes and clears always touch all six
     * together, and onNotifRemoveClick depends on the adapter index matching them.
     */
    private ArrayList<Integer> al_ntid, al_nid, al_lid;
    private ArrayList<String> al_nt_date, al_nt_time, al_nt_text;
    private SpecialHeightListView lv_notifs_diag;
    private AdapterEditNotifListView enlv_adapter_diag;
    /**
     * Completion state from the intent. Alarms are dropped and set again only when it is 0, both
     * after date changes and when a reminder is added.
     */
    private int isCompleted = -1;
    /**
     * Readable repeat rule: either a preset label or a composed string such as "Repeats every 3
     * weeks on Mon, Wed; 5 times". repeat_notif_custom_click parses this text back to restore its
     * controls, so both directions must agree on the wording.
     */
    private String repeat_text;
    private AppController controller;
    /**
     * Set by remove_date_click. The next date_click with no date set only clears it, instead of
     * opening the picker.
     */
    private boolean after_long_click_date = false;


    /**
     * Last saved title, description and date. updateToDB compares the current values with these to
     * skip writes when nothing changed, and it refreshes them after a successful write.
     */
    private String initialTitle = null;
    private String initialDesc = null;
    private String initialDate = null;

    @Override
    protected void onStart() {
        // AppController is told about each lifecycle step directly from these callbacks, before or
        // after the superclass call as shown.
        controller.onActivityStarted(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        checkBiometricOnResume = true;
        controller.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The resume callback fires only after a stop, because onStop set the flag. Clearing it
        // here makes the next pause-resume cycle skip the call.
        if (checkBiometricOnResume) {
            controller.onActivityResumed(this);
            checkBiometricOnResume = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saves pending edits whenever the activity leaves the foreground. updateToDB returns at
        // once if nothing changed, so repeated pauses cost no writes.
        updateToDB();
        controller.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView inflates the layout; otherwise the views
        // take their attributes from the manifest theme.
        if (Utility.fetchIntPref(this, sp_theme) == 1) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme_Light);
        }

        // The application object is cast to AppController, which receives this activity's
        // lifecycle events.
        controller = ((AppController) getApplicationContext());
        setContentView(R.layout.activity_edit);

        // One DBAdapter serves the whole activity. Each access opens it and closes it in a finally
        // block or right after the call.
        db = new DBAdapter(this);

        al_ntid = new ArrayList<>();
        al_nid = new ArrayList<>();
        al_lid = new ArrayList<>();
        al_nt_date = new ArrayList<>();
        al_nt_time = new ArrayList<>();
        al_nt_text = new ArrayList<>();

        iv_back = findViewById(R.id.edit_iv_back);
        iv_share = findViewById(R.id.edit_iv_share);
        iv_date = findViewById(R.id.edit_iv_date);
        iv_delete = findViewById(R.id.edit_iv_delete);
        iv_move = findViewById(R.id.edit_iv_move);
        iv_notif = findViewById(R.id.edit_iv_notif);
        tv_date = findViewById(R.id.edit_tv_date);
        et_title = findViewById(R.id.edit_et_title);
        et_desc = findViewById(R.id.edit_et_description);
        tv_lastedited_date = findViewById(R.id.edit_tv_lastedited_date);

        // The extras carry the note as the caller saw it. value_desc and value_date are read with
        // equals, so they must be present; an empty string means none.
        et_title.setText(getIntent().getStringExtra("value_title"));
        noteid = getIntent().getIntExtra("value_dbrow", -1);
        date_lastedited = getIntent().getStringExtra("value_date_edited");
        listid = getIntent().getIntExtra("value_listid", -1);
        orig_listid = listid;
        isCompleted = getIntent().getIntExtra("value_completed", -1);
        if (!getIntent().getStringExtra("value_desc").equals("")) {
            et_desc.setText(getIntent().getStringExtra("value_desc"));
        }
        // With no date, the whole date row is hidden. Picking a date later in date_click makes it
        // visible again.
        if (!getIntent().getStringExtra("value_date").equals("")) {

            date_selected = getIntent().getStringExtra("value_date");

            // tv_date must hold the note date before the reminder loop below, because
            // createNotificationText parses it as the base for each label.
            tv_date.setText(date_selected);
        } else {

            findViewById(R.id.edit_ll_date).setVisibility(View.GONE);

        }

        // The raw intent values become the baseline for updateToDB's change check.
        initialTitle = getIntent().getStringExtra("value_title");
        initialDesc = getIntent().getStringExtra("value_desc");
        initialDate = getIntent().getStringExtra("value_date");

        if (Utility.fetchIntPref(this, sp_show_last_edited_edit_page) == 0) {
            tv_lastedited_date.setVisibility(View.GONE);
        } else {
            setLastEditedDate(date_lastedited);
        }

        ArrayList<String> al_notif_data = new ArrayList<>();
        ArrayList<String> al_repeat_data = new ArrayList<>();

        // Reminder rows come back as one flat list and the repeat rule as a two-item list. If the
        // read fails, the empty lists created above stay in place.
        try {

            db.open();

            al_notif_data = db.getNotifData(noteid, listid);

            al_repeat_data = db.getNotifRepeatData(noteid, listid);

        } catch (Exception e) {

        } finally {

            db.close();

        }

        // Each reminder takes five consecutive strings: notification id, note id, list id, date
        // and time. A flat list of ten entries yields two reminders, read at offsets 0 and 5.
        for (int i = 0; i < al_notif_data.size(); i += 5) {

            al_ntid.add(Integer.parseInt(al_notif_data.get(i)));
            al_nid.add(Integer.parseInt(al_notif_data.get(i + 1)));
            al_lid.add(Integer.parseInt(al_notif_data.get(i + 2)));

            al_nt_date.add(al_notif_data.get(i + 3));

            al_nt_time.add(al_notif_data.get(i + 4));

            al_nt_text.add(createNotificationText(al_notif_data.get(i + 3), al_notif_data.get(i + 4)));

        }

        // Index 0 is the repeat text and index 1 the end rule. Both apply to all reminders of the
        // note.
        repeat_text = al_repeat_data.get(0);
        repeat_end = al_repeat_data.get(1);

        // ON MAIN GUI //////////////////

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A note with no text in either field after trimming is deleted instead of saved,
                // so a new note left empty is removed from the database.
                if (et_title.getText().toString().trim().length() == 0 && et_desc.getText().toString().trim().length() == 0) {

                    perform_delete();

                } else {

                    // Saving first makes the returned extras match what is now stored, including
                    // the timestamp refreshed by updateToDB.
                    updateToDB();

                    Intent returnIntent = new Intent();
                    // Compares the current list with the one the note was opened from;
                    // onMoveToListClick changes listid when the note is moved.
                    if (orig_listid == listid) {
                        returnIntent.putExtra("value_survive", 1); // still in the list it was opened from
                    } else {
                        returnIntent.putExtra("value_survive", 0); // moved to another list
                    }
                    // value_position echoes the row index the caller passed in, and
                    // value_notifs_id hands back the current reminder ids.
                    returnIntent.putExtra("value_position", getIntent().getIntExtra("value_pos", -1));
                    returnIntent.putExtra("value_title", et_title.getText().toString().trim());
                    returnIntent.putExtra("value_desc", et_desc.getText().toString().trim());
                    returnIntent.putExtra("value_date", date_selected);
                    returnIntent.putExtra("value_date_edited", date_lastedited);
                    returnIntent.putIntegerArrayListExtra("value_notifs_id", al_ntid);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();

                }

            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared text joins the trimmed title, the trimmed description and " - " plus
                // the date, each only if present, then trims the whole. A note with only a title
                // shares just that title.
                String shareBody = "";
                if (!et_title.getText().toString().trim().equals(""))
                    shareBody += et_title.getText().toString().trim() + "\n";
                if (!et_desc.getText().toString().trim().equals(""))
                    shareBody += et_desc.getText().toString().trim() + "\n";
                if (!date_selected.equals(""))
                    shareBody += " - " + date_selected;
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody.trim());
                sharingIntent.setType("text/plain");
                Intent chooser = Intent.createChooser(sharingIntent, "Share with");
                startActivity(chooser);

            }
        });
        iv_delete.setOnClickListener( view -> {

            delete_this_note();

        });
        iv_move.setOnClickListener(note_move_click);
        iv_date.setOnClickListener(date_click);

        // removeFocusses makes both fields non-focusable to keep the keyboard away. A touch makes
        // the field focusable again and returns false, so the EditText still handles the touch and
        // places its cursor.
        et_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_title.setFocusable(true);
                et_title.setFocusableInTouchMode(true);
                return false;
            }
        });
        et_desc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_desc.setFocusable(true);
                et_desc.setFocusableInTouchMode(true);
                return false;
            }
        });

        ////////////////////////////////////

        findViewById(R.id.edit_rl_edit_date).setOnClickListener(date_click);
        // Tapping the date row shows or hides the edit and remove controls as a pair.
        findViewById(R.id.edit_ll_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggle_date_functions();

            }
        });
        // Flips the edit and remove controls once at start, so they begin in the opposite state to
        // their layout visibility.
        toggle_date_functions();
        findViewById(R.id.edit_rl_remove_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                remove_date_click();

            }
        });
        iv_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notifDiag();

            }
        });

        // Taps on the background containers drop focus and hide the keyboard.
        findViewById(R.id.edit_sv_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFocusses();
            }
        });
        findViewById(R.id.edit_ll_parent_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFocusses();
            }
        });
        findViewById(R.id.edit_ll_parent_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFocusses();
            }
        });

        // A new note opens with the cursor in the title and the keyboard requested. An existing
        // note opens with both fields unfocused, so no keyboard appears.
        if (getIntent().getBooleanExtra("is_new_note", false)) {

            et_title.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_title, InputMethodManager.SHOW_IMPLICIT);

        } else {

            removeFocusses();

        }

    }

    /**
     * Formats a "dd MMM yyyy HH:mm:ss" timestamp relative to now. Characters 0–10 are the date,
     * 7–10 the year and 12–16 the hour and minute. On the same date it shows "Edited HH:mm"; in
     * the same year it shows "Edited dd MMM" from characters 0–5. Otherwise it shows "Edited MMM
     * 'yy" from characters 3–6, which include the trailing space, and the last two year digits at
     * 9–10.
     */
    private void setLastEditedDate (String dt) {

        // The preference is checked again here because updateToDB also calls this method, not only
        // onCreate.
        if (Utility.fetchIntPref(this, sp_show_last_edited_edit_page) != 0) {

            String todaysDate = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
            // Today's timestamp uses the same pattern and English locale, so equal prefixes mean
            // the same day, and equal characters 7–10 mean the same year.
            if (dt.substring(0,11).equals(todaysDate.substring(0,11))) {

                // TODAY

                tv_lastedited_date.setText("Edited " + dt.substring(12,17));

            } else if (dt.substring(7,11).equals(todaysDate.substring(7,11))) {

                // THIS YEAR

                tv_lastedited_date.setText("Edited " + dt.substring(0,6));

            } else {

                // OTHER

                tv_lastedited_date.setText("Edited " + dt.substring(3,7) + "'" + dt.substring(9,11));

            }

        }

    }

    /**
     * The remove control follows the edit control, so the pair always shares one visibility.
     */
    private void toggle_date_functions() {

        if (findViewById(R.id.edit_rl_edit_date).getVisibility() == View.VISIBLE) {

            findViewById(R.id.edit_rl_edit_date).setVisibility(View.INVISIBLE);
            findViewById(R.id.edit_rl_remove_date).setVisibility(View.INVISIBLE);

        } else {

            findViewById(R.id.edit_rl_edit_date).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_rl_remove_date).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Asks before deleting unless the single-delete preference is 0. The delete itself always goes
     * through perform_delete.
     */
    private void delete_this_note() {

        if (Utility.fetchIntPref(this, sp_delete_dialog_single) != 0) {

            Dialog diag = new Dialog(this);
            diag.setContentView(R.layout.dialog_delete_prompt);
            diag.setCanceledOnTouchOutside(true);
            diag.setOnDismissListener(DialogInterface::dismiss);

            TextView tv_prompt = diag.findViewById(R.id.ddp_tv_prompt);
            CheckBox cb_not_again = diag.findViewById(R.id.ddp_cb_not_again);
            TextView tv_delete = diag.findViewById(R.id.ddp_delete);

            // This listener replaces the one set above, because a Dialog holds a single dismiss
            // listener. It stores 0 under the single-delete key when the box is ticked, whichever
            // way the dialog closes.
            diag.setOnDismissListener((di) -> {

                if (cb_not_again.isChecked())
                    Utility.saveIntPref(this, sp_delete_dialog_single, 0);

            });

            tv_prompt.setText("Are you sure you want to delete this note?");
            tv_delete.setOnClickListener((v) -> {

                diag.dismiss();

                perform_delete();

            });

            diag.show();

            // The size is set after show, at 95% of the screen width with wrapped height. On a
            // 1080-pixel-wide screen the dialog is 1026 pixels wide. The transparent window
            // background leaves only the layout's own background drawn.
            Window window = diag.getWindow();
            window.setLayout((int)
                    (getScreenWidth(this) * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } else {

            perform_delete();

        }

    }

    /**
     * Removes the note, its reminders and their alarms, then reports value_survive 0 with the
     * caller's position so the caller drops that row.
     */
    private void perform_delete() {

        removeFromDB();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("value_survive", 0);
        returnIntent.putExtra("value_position", getIntent().getIntExtra("value_pos", -1));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    /**
     * Builds the reminder dialog and stores its add label, repeat label and list view in fields.
     * add_notif, onNotifRemoveClick and the repeat dialogs update those views after the dialog is
     * shown.
     */
    private void notifDiag() {

        Dialog diag_notifs = new Dialog(this);
        diag_notifs.setContentView(R.layout.dialog_layout_notification);
        diag_notifs.setCanceledOnTouchOutside(true);
        diag_notifs.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                dialogInterface.dismiss();

            }
        });

        tv_add_notif_diag = diag_notifs.findViewById(R.id.dln_add);
        tv_repeat_notif_diag = diag_notifs.findViewById(R.id.dln_repeat);
        tv_add_notif_diag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                add_notif_click();

            }
        });
        tv_repeat_notif_diag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                repeat_notif_click();

            }
        });
        lv_notifs_diag = diag_notifs.findViewById(R.id.dln_lv_notif);
        enlv_adapter_diag = new AdapterEditNotifListView(this, this, al_ntid, al_nt_text);
        // The adapter is attached only when there are reminders. add_notif attaches it on insert,
        // and onNotifRemoveClick detaches it when the last reminder goes.
        if (al_ntid.size() > 0) {

            lv_notifs_diag.setAdapter(enlv_adapter_diag);

        }
        tv_repeat_notif_diag.setText(repeat_text);
        checkAddMoreNotifications(tv_add_notif_diag);

        diag_notifs.show();

        Window window = diag_notifs.getWindow();
        window.setLayout((int)
                (getScreenWidth(this) * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With no reminders yet, the add chooser opens straight away on top of this dialog.
        if (al_ntid.size() == 0) {

            add_notif_click();

        }

    }

    /**
     * Writes the title, description, date, a fresh "dd MMM yyyy HH:mm:ss" timestamp and the
     * completion state for noteid. It returns early when all three values equal the last saved
     * ones, so repeated onPause calls write nothing.
     */
    private void updateToDB() {
        String title = et_title.getText().toString().trim();
        String desc = et_desc.getText().toString().trim();
        String date = date_selected;

        if ((initialTitle.equals(title) && (initialDesc.equals(desc)) && (initialDate.equals(date)))) {
            return;
        }
        String todaysDate = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
        // date_lastedited takes the new timestamp before the write, and the back handler returns
        // that value to the caller.
        date_lastedited = todaysDate;

        try {

            db.open();
            db.updateNote(noteid, title, desc, date_selected, todaysDate, isCompleted);
            db.close();

            setLastEditedDate(todaysDate);

            // The baseline moves only after a successful write. If the write throws, the old
            // baseline stays and the next call tries again.
            initialTitle = title;
            initialDesc = desc;
            initialDate = date;

        } catch (Exception ignored) {

        }

    }

    /**
     * Recomputes every reminder date from its label against the date now in tv_date, so callers
     * must set tv_date first. A "The day before at 09:00" reminder follows a moved note date and
     * lands one day before the new one. It returns at once when there are no reminders.
     */
    private void updateNotifsToNewDate() {

        if (al_ntid.size() == 0)
            return;

        for (int i = 0; i < al_ntid.size(); i++) {

            // Only the dates change. The labels stay the same, because they are offsets from the
            // note date.
            al_nt_date.set(i, notificationDateFromText(al_nt_text.get(i)));

        }

        try {

            db.open();
            db.updateDateChangeAllNotifsOfANote(al_ntid, al_nt_date);

            // Each alarm is cancelled and set again with its new date, its own time and the shared
            // repeat rule and end.
            if (isCompleted == 0) {

                for (int i = 0; i < al_ntid.size(); i++) {

                    new AlarmDropper(this, al_ntid.get(i));

                    new AlarmSetter(this, al_ntid.get(i), al_nt_date.get(i), al_nt_time.get(i), repeat_text, repeat_end);

                }

            }

        } catch (Exception ignored) {

        } finally {

            db.close();

        }

    }

    /**
     * Deletes the note row, then its reminder rows if any, then cancels each reminder's alarm by
     * id. The database is closed in every case.
     */
    private void removeFromDB() {

        try {

            db.open();
            db.removeNote(noteid);
            if (al_ntid.size() > 0) {
                db.removeAllNotificationsFromNote(noteid);
            }
            // With no reminders, this loop and the reminder delete above are both skipped.
            for (int i = 0; i < al_ntid.size(); i++) {
                new AlarmDropper(this, al_ntid.get(i));
            }

        } catch (Exception ignored) {

        } finally {

            db.close();

        }

    }

    ///// ON NOTIF DIALOG //////////

    private TextView tv_add_notif_diag, tv_repeat_notif_diag;

    private ArrayList<String> al_selected_weekdays;
    private int spinner_pos_repeat_every = -1;
    private String sNoteWeekday = "";

    /**
     * System back takes the same path as the back arrow, so it also saves, or deletes an empty
     * note, and sets the result.
     */
    @Override
    public void onBackPressed() {

        iv_back.performClick();

    }

    /**
     * Fills the move-to-list dialog from getAllListsDetails, a flat list of name and id pairs, so
     * entry 2k is a name and entry 2k+1 its id. The current listid goes to the adapter, and the
     * chosen row comes back through onMoveToListClick.
     */
    View.OnClickListener note_move_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ///// MAKE A NEW DIALOG - MOVE TO LIST DIALOG - AND SHOW AVAILABLE LISTS AND ENABLE CHOOSING

            dialog_move_to_list = new Dialog(EditActivity.this);
            dialog_move_to_list.setContentView(R.layout.dialog_move_to_list);
            dialog_move_to_list.setCanceledOnTouchOutside(true);
            dialog_move_to_list.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    dialogInterface.dismiss();

                }
            });

            lv_mtl = dialog_move_to_list.findViewById(R.id.lv_mtl);

            // LOAD THE ITEMS INTO AN ARRAYLIST

            al_mtl_names = new ArrayList<>();
            al_mtl_ids = new ArrayList<>();

            try {

                db.open();
                ArrayList<String> al_temp_lists = db.getAllListsDetails();

                // Names and ids are split into two lists with the same index. The dialog's row
                // positions index both, so they must stay aligned.
                for (int i = 0; i < al_temp_lists.size(); i += 2) {

                    al_mtl_names.add(al_temp_lists.get(i));
                    al_mtl_ids.add(Integer.parseInt(al_temp_lists.get(i + 1)));

                }

            } catch (Exception ignored) {

            } finally {

                db.close();

            }

            // The adapter receives this activity and the current listid together with the two
            // lists.
            adapter_mtl = new AdapterMoveToListView(EditActivity.this, EditActivity.this, al_mtl_ids, al_mtl_names, listid);
            lv_mtl.setAdapter(adapter_mtl);

            dialog_move_to_list.show();

            Window window = dialog_move_to_list.getWindow();
            window.setLayout((int)
                    (getScreenWidth(EditActivity.this) * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
    };
    private Dialog dialog_move_to_list;
    private SpecialHeightListView lv_mtl;
    private ArrayList<Integer> al_mtl_ids;
    private ArrayList<String> al_mtl_names;
    private AdapterMoveToListView adapter_mtl;

    /**
     * The new listid is what add_notif and the repeat dialogs then pass to the database, and what
     * the back handler compares with orig_listid to report the move.
     */
    @Override
    public void onMoveToListClick(int position) {

        try {

            db.open();
            // position is a row in the move dialog, translated here to the list id at that
            // position.
            listid = al_mtl_ids.get(position);
            db.moveNoteToList(noteid, listid);

        } catch (Exception e) {

        } finally {

            db.close();

        }

        // The dialog closes after the attempt, whether or not the database call succeeded.
        dialog_move_to_list.dismiss();

    }

    /**
     * Clears the note date, shows "Date" in tv_date, hides the date row and saves the note.
     * Reminder dates are offsets from the note date, so when any reminders exist they and their
     * alarms are removed and the six parallel lists are emptied.
     */
    private void remove_date_click() {

        date_selected = "";
        tv_date.setText("Date");
        after_long_click_date = true;

        // The row is hidden before updateToDB runs, and updateToDB stores the now empty date.
        findViewById(R.id.edit_ll_date).setVisibility(View.GONE);

        // REMOVE DATE

        updateToDB(); // remove date

        // REMOVE NOTIFICATIONS

        if (al_ntid.size() > 0) {

            // Database rows go in one call by note id, while alarms are cancelled one by one
            // through the ids still held in al_ntid.
            try {

                db.open();
                db.removeAllNotificationsFromNote(noteid);

                for (int i = 0; i < al_ntid.size(); i++) {
                    new AlarmDropper(this, al_ntid.get(i));
                }

            } catch (Exception e) {

            } finally {

                db.close();

            }

            // All six lists are cleared together so they stay index-aligned, which the next
            // notifDiag needs for an empty reminder list.
            al_ntid.clear();
            al_nid.clear();
            al_lid.clear();

            al_nt_date.clear();
            al_nt_time.clear();
            al_nt_text.clear();

        }

    }

    /**
     * Opens a date picker seeded with today. A chosen date is stored as "dd MMM yyyy", shown,
     * saved, and used to shift every reminder date. tv_date is set before updateNotifsToNewDate
     * because that method reads it.
     */
    View.OnClickListener date_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            removeFocusses();

            // right after the date was removed, a click without a date only clears the flag
            if (!after_long_click_date || !date_selected.equals("")) {

                // The picker opens on today's date, not on the date already set for the note.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(EditActivity.this, R.style.DatePickerStyle,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar myCalendar = Calendar.getInstance();
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

                                // The English locale keeps month abbreviations in the form every
                                // other parser here expects.
                                date_selected = sdf.format(myCalendar.getTime());
                                tv_date.setText(date_selected);
                                updateToDB();

                                updateNotifsToNewDate();

                                findViewById(R.id.edit_ll_date).setVisibility(View.VISIBLE);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }

            // The flag is cleared on every click, so only the first click after removing the date
            // is swallowed.
            after_long_click_date = false;

        }
    };

    /**
     * Turns a reminder date and time into its label from the whole-day gap to the note date in
     * tv_date. A gap of 0 gives "On the day at", 7 gives "1 week before at", other multiples of 7
     * give "N weeks before at", 1 gives "The day before at", and any other gap gives "N days
     * before at". A 14-day gap gives "2 weeks before at 09:00", and a 10-day gap gives "10 days
     * before at 09:00".
     */
    private String createNotificationText(String date, String time) {

        long notifTimeInMilliseconds = 0;
        long noteTimeInMilliseconds = 0;

        try {

            SimpleDateFormat mdfy = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            notifTimeInMilliseconds = mdfy.parse(date).getTime();

            noteTimeInMilliseconds = mdfy.parse(tv_date.getText().toString()).getTime();

        } catch (Exception e) {
        }

        // diff is the note date minus the notification date, in milliseconds, rounded to whole days
        // so that a daylight-saving change between them does not count. 86,400,000 ms is one
        // day and 604,800,000 ms is one week. If either parse fails it stays at 0, and the label
        // becomes "On the day at".
        long diff = Math.round((noteTimeInMilliseconds - notifTimeInMilliseconds) / 86400000.0) * 86400000;

        String result = "";
        // The same date on both sides rounds to a diff of 0, which gives the on-the-day label.
        if (diff == 0) {
            result += "On the day at ";
        } else if (diff == 604800000) {
            result += "1 week before at ";
        } else if (diff % 7 == 0) {
            result += (diff / 604800000) + " weeks before at ";
        } else if (diff / 86400000 == 1) {
            result += "The day before at ";
        } else {
            result += (diff / 86400000) + " days before at ";
        }
        result += time;
        return result;

    }

    /**
     * Reverses createNotificationText: it reads the offset from the label and subtracts it from
     * the note date in tv_date. Labels are matched by prefix and keyword, with "The day before"
     * tested before "days". If parsing fails, the result stays as tv_date's text.
     */
    private String notificationDateFromText(String text) {

        String dbitem_date_string = tv_date.getText().toString();
        long timeInMilliseconds = 0;

        try {

            SimpleDateFormat mdfy = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            // Noon of the note date, so whole days taken off below land on the right date across a
            // daylight-saving change.
            timeInMilliseconds = mdfy.parse(dbitem_date_string).getTime() + 43200000;

        } catch (Exception ignored) {
        }

        Calendar calendar = Calendar.getInstance();

        try {
            // "On the day" leaves the result as the note date text itself.
            if (text.startsWith("On the day")) {

                // the notification falls on the note's date

            } else if (text.startsWith("The day before")) {

                calendar.setTimeInMillis(timeInMilliseconds - 86400000);
                dbitem_date_string = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(calendar.getTime());

            } else if (text.contains("days")) {

                // The day count is the text before the first space, so "3 days before at 09:00"
                // subtracts 3 × 86,400,000 ms from noon of the note date.
                calendar.setTimeInMillis(timeInMilliseconds - ((Long.parseLong(text.substring(0, text.indexOf(" ")))) * 24 * 60 * 60 * 1000));
                dbitem_date_string = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(calendar.getTime());

            } else if (text.contains("week")) {

                // Only the first character is read as the week count, which covers the 0–4 weeks
                // the custom dialog allows. "2 weeks before at 09:00" subtracts 14 days.
                calendar.setTimeInMillis(timeInMilliseconds - ((Long.parseLong(text.charAt(0) + "")) * 24 * 60 * 60 * 1000) * 7);
                dbitem_date_string = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(calendar.getTime());

            }
        } catch (Exception e) {
        }

        return dbitem_date_string;

    }

    /**
     * Splits a label into its date and time. The time is the last five characters, so labels must
     * end in "HH:mm": "...at 09:00" gives "09:00".
     */
    private ArrayList<String> reverseCreateNotificationText(String str) {

        ArrayList<String> date_time_pair = new ArrayList<>();

        // 0 - date; 1 - time

        date_time_pair.add(notificationDateFromText(str));
        date_time_pair.add(str.substring(str.length() - 5));

        return date_time_pair;

    }

    /**
     * Builds the custom repeat editor, restores its controls from repeat_text and repeat_end, and
     * on Done composes new values for both and saves them for the note. Throughout, spinner
     * positions of the repeat unit mean 0 days, 1 weeks, 2 months and 3 years.
     */
    private void repeat_notif_custom_click() {

        Dialog dialog_repeat_custom = new Dialog(this);
        dialog_repeat_custom.setContentView(R.layout.dialog_layout_repeat_notification_custom);
        dialog_repeat_custom.setCanceledOnTouchOutside(true);
        dialog_repeat_custom.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        // cardTitleColor is a color value taken from the theme and otherBackgroundId a resource
        // id. The weekday cards use both for their unselected look.
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = getTheme();

        theme.resolveAttribute(R.attr.ColorCardTitle, outValue, true);
        final int cardTitleColor = outValue.data;

        theme.resolveAttribute(R.attr.ColorCardBackground, outValue, true);

        theme.resolveAttribute(R.attr.ColorOtherBackground, outValue, true);
        final int otherBackgroundId = outValue.resourceId;

        // finding ids

        al_selected_weekdays = new ArrayList<>();

        LinearLayout ll_weekdays = dialog_repeat_custom.findViewById(R.id.drnc_ll_weekdays);

        CardView cv_monday, cv_tuesday, cv_wednesday, cv_thursday, cv_friday, cv_saturday, cv_sunday;
        cv_monday = dialog_repeat_custom.findViewById(R.id.drnc_cv_monday);
        final TextView      tv_monday    = dialog_repeat_custom.findViewById(R.id.drnc_tv_monday);
        cv_tuesday = dialog_repeat_custom.findViewById(R.id.drnc_cv_tuesday);
        final TextView      tv_tuesday   = dialog_repeat_custom.findViewById(R.id.drnc_tv_tuesday);
        cv_wednesday = dialog_repeat_custom.findViewById(R.id.drnc_cv_wednesday);
        final TextView      tv_wednesday = dialog_repeat_custom.findViewById(R.id.drnc_tv_wednesday);
        cv_thursday = dialog_repeat_custom.findViewById(R.id.drnc_cv_thursday);
        final TextView      tv_thursday  = dialog_repeat_custom.findViewById(R.id.drnc_tv_thursday);
        cv_friday = dialog_repeat_custom.findViewById(R.id.drnc_cv_friday);
        final TextView      tv_friday    = dialog_repeat_custom.findViewById(R.id.drnc_tv_friday);
        cv_saturday = dialog_repeat_custom.findViewById(R.id.drnc_cv_saturday);
        final TextView      tv_saturday  = dialog_repeat_custom.findViewById(R.id.drnc_tv_saturday);
        cv_sunday = dialog_repeat_custom.findViewById(R.id.drnc_cv_sunday);
        final TextView      tv_sunday    = dialog_repeat_custom.findViewById(R.id.drnc_tv_sunday);

        // Exactly one of the three end options is checked, chosen from repeat_end's prefix:
        // "Never", "On" or "After".
        RadioButton rb1_never = dialog_repeat_custom.findViewById(R.id.drnc_rb1_never);
        RadioButton rb2_date  = dialog_repeat_custom.findViewById(R.id.drnc_rb2_date);
        RadioButton rb3_occurrences = dialog_repeat_custom.findViewById(R.id.drnc_rb3_occurrences);

        // SET PRESETS OR CHECK REPEAT TYPE

        if (repeat_end.startsWith("Never")) {

            rb1_never.setChecked(true);

        } else if (repeat_end.startsWith("On")) {

            rb2_date.setChecked(true);

        } else if (repeat_end.startsWith("After")) {

            rb3_occurrences.setChecked(true);

        }

        final Spinner spinner_repeat_monthly_on = dialog_repeat_custom.findViewById(R.id.drnc_spinner_repeat_monthly_on);

        {

            // MONTHLY

            ArrayList<String> monthly_dates = new ArrayList<>();

            // The day number is the text before the first space of tv_date with one leading zero
            // dropped, so day "05" becomes "Monthly on day 5".
            String date_day = tv_date.getText().toString().substring(0, tv_date.getText().toString().indexOf(" "));
            monthly_dates.add("Monthly on day " + date_day.replaceFirst("^0", ""));

            try {

                Date myDate;
                SimpleDateFormat simpledateformat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                try {
                    myDate = simpledateformat.parse(tv_date.getText().toString());
                } catch (Exception e) {
                    myDate = null;
                }
                // The same formatter switches to "EEEE" to get the English weekday name, the form
                // the weekday cards and the Done logic compare against.
                simpledateformat.applyPattern("EEEE");
                sNoteWeekday = simpledateformat.format(myDate);

                // The note's own weekday starts selected, so switching the unit to weeks shows it
                // highlighted.
                al_selected_weekdays.add(sNoteWeekday);

                Calendar c = Calendar.getInstance();
                c.setTime(myDate);
                // DAY_OF_WEEK_IN_MONTH, which such weekday of the month the date is, selects the
                // ordinal phrase. The fourth offers both "fourth" and "last", so later code that
                // restores "last" checks index 1 before it falls back to index 2.
                int weekOfMonth = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);

                // The value is the week count within the month: days 1–7 give 1, days 8–14 give 2,
                // and days 29–31 give 5.
                if (weekOfMonth == 1) {

                    monthly_dates.add("Monthly on the first " + this.sNoteWeekday);

                } else if (weekOfMonth == 2) {

                    monthly_dates.add("Monthly on the second " + this.sNoteWeekday);

                } else if (weekOfMonth == 3) {

                    monthly_dates.add("Monthly on the third " + this.sNoteWeekday);

                } else if (weekOfMonth == 4) {

                    monthly_dates.add("Monthly on the fourth " + this.sNoteWeekday);
                    monthly_dates.add("Monthly on the last " + this.sNoteWeekday);

                } else if (weekOfMonth == 5) {

                    monthly_dates.add("Monthly on the last " + this.sNoteWeekday);

                }

            } catch (Exception e) {
            }

            // Item 0 is always the day-of-month rule, and items 1 onward are weekday rules. The
            // Done and restore logic rely on that order.
            ArrayAdapter<String> adapter_repeat_monthly_dates = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, monthly_dates);
            spinner_repeat_monthly_on.setAdapter(adapter_repeat_monthly_dates);

        }

        final EditText et_repeat_every = dialog_repeat_custom.findViewById(R.id.drnc_et_repeat_every);
        final Spinner spinner_repeat_every = dialog_repeat_custom.findViewById(R.id.drnc_spinner_repeat_every);

        {

            //// REPEAT EVERY

            final ArrayList<String> al_repeat_every = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.repeat_every)));

            final ArrayAdapter<String> adapter_repeat_every = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, al_repeat_every);
            spinner_repeat_every.setAdapter(adapter_repeat_every);
            // The unit starts on the last spinner item. spinner_pos_repeat_every mirrors the
            // selection, because the Done handler and the plural switching read the field rather
            // than the spinner.
            spinner_repeat_every.setSelection(adapter_repeat_every.getCount() - 1);
            spinner_pos_repeat_every = adapter_repeat_every.getCount() - 1;

            // Weeks shows the weekday cards, months shows the monthly choice, and days and years
            // hide both along with the separator view.
            spinner_repeat_every.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    spinner_pos_repeat_every = i;
                    if (i == 1) {

                        // weeks

                        spinner_repeat_monthly_on.setVisibility(View.GONE);

                        dialog_repeat_custom.findViewById(R.id.drnc_v_below_wdmd).setVisibility(View.VISIBLE);


                        // display day of the week selection

                        ll_weekdays.setVisibility(View.VISIBLE);

                        // Each weekday already in the list is taken out and its card clicked, so
                        // the card's handler adds it back and paints it as selected.
                        for (int  j = 0; j < al_selected_weekdays.size(); j++) {

                            switch (al_selected_weekdays.get(j)) {

                                case "Monday":
                                    al_selected_weekdays.remove(al_selected_weekdays.get(j));
                                    cv_monday.performClick();
                                    break;

                                case "Tuesday":
                                    al_selected_weekdays.remove(al_selected_weekdays.get(j));
                                    cv_tuesday.performClick();
                                    break;

                                case "Wednesday":
                                    al_selected_weekdays.remove(al_selected_weekdays.get(j));
                                    cv_wednesday.performClick();
                                    break;

                                case "Thursday":
                                    al_selected_weekdays.remove(al_selected_weekdays.get(j));
                                    cv_thursday.performClick();
                                    break;

                                case "Friday":
                                    al_selected_weekdays.remove(al_selected_weekdays.get(j));
                                    cv_friday.performClick();
                                    break;

                                case "Saturday":
                                    al_selected_weekdays.remove(al_selected_weekdays.get(j));
                                    cv_saturday.performClick();
                                    break;

                                case "Sunday":
                                    al_selected_weekdays.remove(al_selected_weekdays.get(j));
                                    cv_sunday.performClick();
                                    break;

                            }

                        }


                    } else if (i == 2) {

                        // months

                        spinner_repeat_monthly_on.setVisibility(View.VISIBLE);

                        ll_weekdays.setVisibility(View.GONE);

                        dialog_repeat_custom.findViewById(R.id.drnc_v_below_wdmd).setVisibility(View.VISIBLE);

                    } else {

                        // days, years

                        spinner_repeat_monthly_on.setVisibility(View.GONE);

                        ll_weekdays.setVisibility(View.GONE);

                        dialog_repeat_custom.findViewById(R.id.drnc_v_below_wdmd).setVisibility(View.GONE);

                    }
                    // The selected row's text is repainted in the theme's card title color each
                    // time a row is chosen.
                    if (view != null) ((TextView) view).setTextColor(cardTitleColor);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Puts the cursor after any existing count.
            et_repeat_every.setSelection(et_repeat_every.getText().length());
            et_repeat_every.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Keeps the unit labels in step with the count: empty or 1 strips the trailing
                    // "s" from every item, and 2–99 adds one. A typed 0 becomes 1 and anything
                    // over 99 becomes 99. Those setText calls run this watcher again with the
                    // corrected value.
                    if (charSequence.toString().equals("")) {

                        // day, week, month, year

                        if (al_repeat_every.get(0).endsWith("s")) {

                            // plural to singular

                            for (int j = 0; j < al_repeat_every.size(); j++) {

                                al_repeat_every.set(j, al_repeat_every.get(j).substring(0, al_repeat_every.get(j).length() - 1));

                            }
                            // Selecting the stored position again redraws the chosen label in its
                            // new form after the data change.
                            adapter_repeat_every.notifyDataSetChanged();
                            spinner_repeat_every.setSelection(spinner_pos_repeat_every);

                        }

                    } else if (charSequence.toString().equals("0")) {

                        et_repeat_every.setText("1");
                        et_repeat_every.setSelection(et_repeat_every.getText().length());

                    } else {

                        int inputted_value = Integer.parseInt(charSequence.toString());

                        if (inputted_value > 99) {

                            et_repeat_every.setText("99");
                            et_repeat_every.setSelection(et_repeat_every.getText().length());

                        } else if (inputted_value == 1) {

                            // singular

                            if (al_repeat_every.get(0).endsWith("s")) {

                                // plural to singular

                                for (int j = 0; j < al_repeat_every.size(); j++) {

                                    al_repeat_every.set(j, al_repeat_every.get(j).substring(0, al_repeat_every.get(j).length() - 1));

                                }
                                adapter_repeat_every.notifyDataSetChanged();
                                spinner_repeat_every.setSelection(spinner_pos_repeat_every);

                            }

                        } else {

                            // plural

                            if (!al_repeat_every.get(0).endsWith("s")) {

                                // singular to plural

                                for (int j = 0; j < al_repeat_every.size(); j++) {

                                    al_repeat_every.set(j, al_repeat_every.get(j) + "s");

                                }
                                adapter_repeat_every.notifyDataSetChanged();
                                spinner_repeat_every.setSelection(spinner_pos_repeat_every);

                            }

                        }

                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }

        ///////////// WEEKDAY SELECTION ///////////////////////////////////

        // day of the week click

        cv_monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each weekday card toggles its name in al_selected_weekdays. When selected it is
                // painted with the accent tint and white text; when not, with the theme's
                // background and title colors. The other six cards below follow the same pattern.
                if (al_selected_weekdays.contains("Monday")) {

                    // remove

                    al_selected_weekdays.remove("Monday");
                    cv_monday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, otherBackgroundId));
                    tv_monday.setTextColor(cardTitleColor);

                } else {

                    // add

                    al_selected_weekdays.add("Monday");
                    cv_monday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, R.color.colorAccent));
                    tv_monday.setTextColor(Color.WHITE);

                }

            }
        });

        cv_tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (al_selected_weekdays.contains("Tuesday")) {

                    // remove

                    al_selected_weekdays.remove("Tuesday");
                    cv_tuesday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, otherBackgroundId));
                    tv_tuesday.setTextColor(cardTitleColor);

                } else {

                    // add

                    al_selected_weekdays.add("Tuesday");
                    cv_tuesday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, R.color.colorAccent));
                    tv_tuesday.setTextColor(Color.WHITE);

                }

            }
        });

        cv_wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (al_selected_weekdays.contains("Wednesday")) {

                    // remove

                    al_selected_weekdays.remove("Wednesday");
                    cv_wednesday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, otherBackgroundId));
                    tv_wednesday.setTextColor(cardTitleColor);

                } else {

                    // add

                    al_selected_weekdays.add("Wednesday");
                    cv_wednesday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, R.color.colorAccent));
                    tv_wednesday.setTextColor(Color.WHITE);

                }

            }
        });

        cv_thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (al_selected_weekdays.contains("Thursday")) {

                    // remove

                    al_selected_weekdays.remove("Thursday");
                    cv_thursday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, otherBackgroundId));
                    tv_thursday.setTextColor(cardTitleColor);

                } else {

                    // add

                    al_selected_weekdays.add("Thursday");
                    cv_thursday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, R.color.colorAccent));
                    tv_thursday.setTextColor(Color.WHITE);

                }

            }
        });

        cv_friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (al_selected_weekdays.contains("Friday")) {

                    // remove

                    al_selected_weekdays.remove("Friday");
                    cv_friday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, otherBackgroundId));
                    tv_friday.setTextColor(cardTitleColor);

                } else {

                    // add

                    al_selected_weekdays.add("Friday");
                    cv_friday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, R.color.colorAccent));
                    tv_friday.setTextColor(Color.WHITE);

                }

            }
        });

        cv_saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (al_selected_weekdays.contains("Saturday")) {

                    // remove

                    al_selected_weekdays.remove("Saturday");
                    cv_saturday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, otherBackgroundId));
                    tv_saturday.setTextColor(cardTitleColor);

                } else {

                    // add

                    al_selected_weekdays.add("Saturday");
                    cv_saturday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, R.color.colorAccent));
                    tv_saturday.setTextColor(Color.WHITE);

                }

            }
        });

        cv_sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (al_selected_weekdays.contains("Sunday")) {

                    // remove

                    al_selected_weekdays.remove("Sunday");
                    cv_sunday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, otherBackgroundId));
                    tv_sunday.setTextColor(cardTitleColor);

                } else {

                    // add

                    al_selected_weekdays.add("Sunday");
                    cv_sunday.setBackgroundTintList(ContextCompat.getColorStateList(EditActivity.this, R.color.colorAccent));
                    tv_sunday.setTextColor(Color.WHITE);

                }

            }
        });

        // SELECT ENDS BEHAVIOR

        //////////////////////////////

        final EditText et_ends_date = dialog_repeat_custom.findViewById(R.id.drnc_et_on);
        // Tapping the "on" label selects the end-date option.
        TextView tv_on = dialog_repeat_custom.findViewById(R.id.drnc_tv_on);
        tv_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rb2_date.setChecked(true);

            }
        });
        // The end date field starts at the note date. The picker below opens on whatever date the
        // field holds.
        et_ends_date.setText(date_selected); // set date text
        et_ends_date.setOnClickListener(new View.OnClickListener() {

            int mYear, mMonth, mDay;

            @Override
            public void onClick(View v) {

                rb2_date.setChecked(true);

                final Calendar c = Calendar.getInstance();
                try {
                    // If the field does not parse as "dd MMM yyyy", the calendar keeps today and
                    // the picker opens there.
                    c.setTime(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(et_ends_date.getText().toString()));
                } catch (Exception e) {

                }
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(EditActivity.this, R.style.DatePickerStyle,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar myCalendar = Calendar.getInstance();
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                                et_ends_date.setText(sdf.format(myCalendar.getTime()));

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });
        final EditText et_occurrence = dialog_repeat_custom.findViewById(R.id.drnc_et_occurrences);
        final TextView tv_occurrence = dialog_repeat_custom.findViewById(R.id.drnc_tv_occurrences2);
        TextView tv_occurrence1 = dialog_repeat_custom.findViewById(R.id.drnc_tv_occurrences1);

        // Tapping or touching any part of the occurrences row selects that end option. The touch
        // listener returns false, so the field still takes focus.
        et_occurrence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rb3_occurrences.setChecked(true);

            }
        });
        et_occurrence.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                rb3_occurrences.setChecked(true);

                return false;
            }
        });
        tv_occurrence1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rb3_occurrences.setChecked(true);

            }
        });
        tv_occurrence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rb3_occurrences.setChecked(true);

            }
        });

        // Keeps the count between 1 and 730 and switches the label after it between "occurrence"
        // and "occurrences". Empty text shows the singular.
        et_occurrence.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.toString().equals("")) {

                    tv_occurrence.setText("occurrence");

                } else if (charSequence.toString().equals("0")) {

                    et_occurrence.setText("1");
                    et_occurrence.setSelection(et_occurrence.getText().length());

                } else {

                    int inputted_value = Integer.parseInt(charSequence.toString());

                    if (inputted_value > 730) {

                        et_occurrence.setText("730");
                        et_occurrence.setSelection(et_occurrence.getText().length());

                    } else if (inputted_value == 1) {

                        tv_occurrence.setText("occurrence");

                    } else {

                        tv_occurrence.setText("occurrences");

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each end option, once checked, unchecks the other two, so exactly one stays on.
        rb1_never.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {

                    rb1_never.setChecked(true);
                    rb2_date.setChecked(false);
                    rb3_occurrences.setChecked(false);

                }

            }
        });

        rb2_date.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {

                    rb1_never.setChecked(false);
                    rb2_date.setChecked(true);
                    rb3_occurrences.setChecked(false);

                }

            }
        });

        rb3_occurrences.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {

                    rb1_never.setChecked(false);
                    rb2_date.setChecked(false);
                    rb3_occurrences.setChecked(true);

                }

            }
        });

        ///// DONE CLICK STARTS /////////

        dialog_repeat_custom.findViewById(R.id.drnc_done).setOnClickListener(new View.OnClickListener() {
            // Done only moves focus while the repeat count is empty, or while the occurrence count
            // is empty with that end option checked.
            @Override
            public void onClick(View view) {

                String str_repeat_every = et_repeat_every.getText().toString();

                if (str_repeat_every.equals("")) {

                    et_repeat_every.requestFocus();

                } else {

                    if (rb3_occurrences.isChecked() && et_occurrence.getText().toString().equals("")) {

                        et_occurrence.requestFocus();

                    } else {

                        // ends on

                        if (rb1_never.isChecked()) {

                            // repeat_end is written first. With "After", it joins the count and
                            // the label, for example "After 5 occurrences".
                            repeat_end = "Never";

                        } else if (rb2_date.isChecked()) {

                            repeat_end = "On " + et_ends_date.getText().toString();

                        } else if (rb3_occurrences.isChecked()) {

                            repeat_end = "After " + et_occurrence.getText().toString() + " " + tv_occurrence.getText().toString();

                        }

                        // With a count of 1 and no end, simple rules collapse to the labels "Every
                        // day", "Every week", "Every month" or "Every year". Weekly applies only
                        // when the single selected day is the note's own weekday, and monthly only
                        // when monthly option 0 is chosen.
                        if (str_repeat_every.equals("1") && spinner_pos_repeat_every == 0 && rb1_never.isChecked()) {

                            repeat_text = "Every day";

                        } else if (str_repeat_every.equals("1") && spinner_pos_repeat_every == 1 && al_selected_weekdays.size() == 1 && al_selected_weekdays.get(0).equals(sNoteWeekday) && rb1_never.isChecked()) {

                            // every week

                            repeat_text = "Every week";

                        } else if (str_repeat_every.equals("1") && spinner_pos_repeat_every == 2 && spinner_repeat_monthly_on.getSelectedItemPosition() == 0 && rb1_never.isChecked()) {

                            // every month

                            repeat_text = "Every month";

                        } else if (str_repeat_every.equals("1") && spinner_pos_repeat_every == 3 && rb1_never.isChecked()) {

                            // every year

                            repeat_text = "Every year";

                        } else {

                            // create text

                            // first part of repeat text

                            if (str_repeat_every.equals("1") && spinner_pos_repeat_every == 0)
                            {

                                repeat_text = "Repeats daily; ";

                            } else if (spinner_pos_repeat_every == 0) {
                                repeat_text = "Repeats every ";

                                repeat_text += str_repeat_every + " days; ";
                            } else if (str_repeat_every.equals("1") && spinner_pos_repeat_every == 1)
                            {

                                // Weekly text depends on how many days are selected: none adds no
                                // day list, and one adds its full name.
                                if (al_selected_weekdays.size() == 0) {
                                    repeat_text = "Repeats weekly; ";
                                } else if (al_selected_weekdays.size() == 1) {
                                    repeat_text = "Repeats weekly on ";
                                    repeat_text += al_selected_weekdays.get(0) + "; ";
                                } else {
                                    // With several days, they are listed in Monday-to-Sunday order
                                    // as three-letter forms, and the final ", " is cut. Wednesday
                                    // and Monday selected give "Repeats weekly on Mon, Wed; ".
                                    repeat_text = "Repeats weekly on ";

                                    ArrayList<String> weekdays = new ArrayList<>();
                                    weekdays.add("Monday");
                                    weekdays.add("Tuesday");
                                    weekdays.add("Wednesday");
                                    weekdays.add("Thursday");
                                    weekdays.add("Friday");
                                    weekdays.add("Saturday");
                                    weekdays.add("Sunday");

                                    for (int i = 0; i < weekdays.size(); i++) {

                                        if (al_selected_weekdays.contains(weekdays.get(i))) {
                                            repeat_text += weekdays.get(i).substring(0, 3) + ", ";
                                        }

                                    }

                                    repeat_text = repeat_text.substring(0, repeat_text.length() - 2);
                                    repeat_text += "; ";

                                }

                            } else if (spinner_pos_repeat_every == 1) {
                                repeat_text = "Repeats every ";

                                if (al_selected_weekdays.size() == 0) {
                                    repeat_text += str_repeat_every + " weeks; ";
                                } else if (al_selected_weekdays.size() == 1) {
                                    repeat_text += str_repeat_every + " weeks on ";
                                    repeat_text += al_selected_weekdays.get(0) + "; ";
                                } else {
                                    repeat_text += str_repeat_every + " weeks on ";

                                    ArrayList<String> weekdays = new ArrayList<>();
                                    weekdays.add("Monday");
                                    weekdays.add("Tuesday");
                                    weekdays.add("Wednesday");
                                    weekdays.add("Thursday");
                                    weekdays.add("Friday");
                                    weekdays.add("Saturday");
                                    weekdays.add("Sunday");

                                    for (int i = 0; i < weekdays.size(); i++) {

                                        if (al_selected_weekdays.contains(weekdays.get(i))) {
                                            repeat_text += weekdays.get(i).substring(0, 3) + ", ";
                                        }

                                    }

                                    repeat_text = repeat_text.substring(0, repeat_text.length() - 2);
                                    repeat_text += "; ";

                                }

                            } else if (str_repeat_every.equals("1") && spinner_pos_repeat_every == 2)
                            {

                                if (spinner_repeat_monthly_on.getSelectedItemPosition() == 0) {

                                    repeat_text = "Repeats monthly; ";

                                } else {

                                    // Characters from 15 onward drop "Monthly on the ", so
                                    // "Monthly on the last Friday" gives "Repeats monthly (on
                                    // every last Friday); ".
                                    repeat_text = "Repeats monthly (on every " + spinner_repeat_monthly_on.getSelectedItem().toString().substring(15) + "); ";

                                }

                            } else if (spinner_pos_repeat_every == 2) {
                                repeat_text = "Repeats every ";

                                if (spinner_repeat_monthly_on.getSelectedItemPosition() == 0) {

                                    repeat_text += str_repeat_every + " months; ";

                                } else {

                                    repeat_text += str_repeat_every + " months (on every " + spinner_repeat_monthly_on.getSelectedItem().toString().substring(15) + "); ";

                                }

                            } else if (str_repeat_every.equals("1") && spinner_pos_repeat_every == 3)
                            {

                                repeat_text = "Repeats annually; ";

                            } else if (spinner_pos_repeat_every == 3) {
                                repeat_text = "Repeats every ";

                                repeat_text += str_repeat_every + " years; ";
                            }

                            // ends on
                            if (rb2_date.isChecked()) { // until
                                // The end clause follows the "; ": "until" plus the end date,
                                // "once" for one occurrence, or "N times". With no end, the
                                // trailing semicolon is cut below, so "Repeats every 3 days; "
                                // becomes "Repeats every 3 days".
                                repeat_text += "until " + et_ends_date.getText().toString();
                            } else if (rb3_occurrences.isChecked() && et_occurrence.getText().toString().equals("1")) {
                                repeat_text += "once";
                            } else if (rb3_occurrences.isChecked()) {
                                repeat_text += (et_occurrence.getText().toString() + " times");
                            }

                            repeat_text = repeat_text.trim();

                            if (repeat_text.endsWith(";")) {
                                repeat_text = repeat_text.substring(0, repeat_text.length() - 1);
                            }

                        }

                        try {

                            // Reminder dates are recomputed before the rule is stored. The dialog
                            // closes and the repeat label updates only if setNotifRepeat does not
                            // throw.
                            updateNotifsToNewDate();

                            db.open();
                            db.setNotifRepeat(noteid, listid, repeat_text, repeat_end);
                            dialog_repeat_custom.dismiss();
                            tv_repeat_notif_diag.setText(repeat_text);

                        } catch (Exception e) {

                        } finally {

                            db.close();

                        }

                    }

                }

            }
        });

        ////// DONE CLICK ENDS /////

        if (repeat_end.startsWith("Never")) {

            // The end option is checked again now that the exclusivity listeners are attached.
            rb1_never.setChecked(true);

        } else if (repeat_end.startsWith("On")) {

            rb2_date.setChecked(true);

        } else if (repeat_end.startsWith("After")) {

            rb3_occurrences.setChecked(true);

        }

        // From here repeat_text is parsed back into the controls, one branch for each form the
        // Done handler and the presets produce. "Does not repeat" leaves the defaults.
        if (repeat_text.equals("Does not repeat")) {

        } else if (repeat_text.equals("Every day") || repeat_text.startsWith("Repeats daily; until")) {

            et_repeat_every.setText("1");
            spinner_pos_repeat_every = 0;
            spinner_repeat_every.setSelection(0);

        } else if (repeat_text.equals("Repeats daily; once")) {

            et_repeat_every.setText("1");
            spinner_pos_repeat_every = 0;
            spinner_repeat_every.setSelection(0);
            et_occurrence.setText("1");

        } else if (repeat_text.startsWith("Repeats daily; ") && repeat_text.endsWith(" times")) {

            et_repeat_every.setText("1");
            spinner_pos_repeat_every = 0;
            spinner_repeat_every.setSelection(0);
            // The occurrence count is the text between "; " and "times", so "Repeats daily; 5
            // times" gives "5".
            et_occurrence.setText(repeat_text.substring(repeat_text.indexOf("; ") + 2, repeat_text.indexOf("times")).trim());

        } else if (repeat_text.equals("Every week")) {

            et_repeat_every.setText("1");
            spinner_pos_repeat_every = 1;
            spinner_repeat_every.setSelection(1);

        } else if (repeat_text.equals("Every month")) {

            et_repeat_every.setText("1");
            spinner_pos_repeat_every = 2;
            spinner_repeat_every.setSelection(2);
            spinner_repeat_monthly_on.setSelection(0);

        } else if (repeat_text.equals("Every year") || repeat_text.startsWith("Repeats annually; until")) {

            et_repeat_every.setText("1");
            spinner_pos_repeat_every = 3;
            spinner_repeat_every.setSelection(3);

        } else {

            // 14 - length of "Repeats every "

            if (repeat_text.startsWith("Repeats every") && repeat_text.contains(" days")) {

                // Characters from 14 onward skip "Repeats every ", so "Repeats every 3 days; 4
                // times" gives "3".
                et_repeat_every.setText(repeat_text.substring(14, repeat_text.indexOf(" days")).trim());
                spinner_pos_repeat_every = 0;
                spinner_repeat_every.setSelection(0);

            } else if (repeat_text.contains("week")) {

                spinner_pos_repeat_every = 1;
                spinner_repeat_every.setSelection(1);

                if (repeat_text.startsWith("Repeats weekly")) {

                    et_repeat_every.setText("1");

                } else if (repeat_text.startsWith("Repeats every")) {

                    et_repeat_every.setText(repeat_text.substring(14, repeat_text.indexOf(" weeks")).trim());

                }

                // Weekday names appear only in text with " on ", as composed by the Done handler.
                if (repeat_text.contains(" on ")) {

                    // The card of the first selected day is clicked to unselect and repaint it,
                    // and the list is cleared. Then each day named in the text, in full or
                    // three-letter form, is clicked on.
                    switch (al_selected_weekdays.get(0)) {

                        case "Monday":
                            cv_monday.performClick();
                            break;

                        case "Tuesday":
                            cv_tuesday.performClick();
                            break;

                        case "Wednesday":
                            cv_wednesday.performClick();
                            break;

                        case "Thursday":
                            cv_thursday.performClick();
                            break;

                        case "Friday":
                            cv_friday.performClick();
                            break;

                        case "Saturday":
                            cv_saturday.performClick();
                            break;

                        case "Sunday":
                            cv_sunday.performClick();
                            break;

                    }

                    al_selected_weekdays.clear();

                    if (repeat_text.contains("Monday") || (repeat_text.contains("Mon"))) {
                        cv_monday.performClick();
                    }
                    if (repeat_text.contains("Tuesday") || (repeat_text.contains("Tue"))) {
                        cv_tuesday.performClick();
                    }
                    if (repeat_text.contains("Wednesday") || (repeat_text.contains("Wed"))) {
                        cv_wednesday.performClick();
                    }
                    if (repeat_text.contains("Thursday") || (repeat_text.contains("Thu"))) {
                        cv_thursday.performClick();
                    }
                    if (repeat_text.contains("Friday") || (repeat_text.contains("Fri"))) {
                        cv_friday.performClick();
                    }
                    if (repeat_text.contains("Saturday") || (repeat_text.contains("Sat"))) {
                        cv_saturday.performClick();
                    }
                    if (repeat_text.contains("Sunday") || (repeat_text.contains("Sun"))) {
                        cv_sunday.performClick();
                    }

                }

            } else if (repeat_text.contains("month")) {

                spinner_pos_repeat_every = 2;
                spinner_repeat_every.setSelection(2);

                if (repeat_text.startsWith("Repeats monthly")) {

                    et_repeat_every.setText("1");

                } else if (repeat_text.startsWith("Repeats every")) {

                    et_repeat_every.setText(repeat_text.substring(14, repeat_text.indexOf(" months")).trim());

                }

                // A "last" rule selects whichever of items 1 and 2 says "last", because a fourth
                // weekday lists both "fourth" and "last". Any other ordinal selects item 1.
                if (repeat_text.contains("(on every")) {
                    if (repeat_text.contains("last")) {
                        if (spinner_repeat_monthly_on.getItemAtPosition(1).toString().contains("last")) {
                            spinner_repeat_monthly_on.setSelection(1);
                        } else {
                            spinner_repeat_monthly_on.setSelection(2);
                        }
                    } else {
                        spinner_repeat_monthly_on.setSelection(1);
                    }

                }

            } else if (repeat_text.startsWith("Repeats every") && repeat_text.contains(" years")) {

                et_repeat_every.setText(repeat_text.substring(14, repeat_text.indexOf(" years")).trim());
                spinner_pos_repeat_every = 3;
                spinner_repeat_every.setSelection(3);

            }

        }

        if (repeat_text.contains("until")) {

            // The end date is everything after "until ", which the Done handler always places at
            // the end.
            et_ends_date.setText(repeat_text.substring(repeat_text.indexOf("until ") + 6).trim()); // 6 - until{space}

        } else if (repeat_text.contains("; once")) {

            et_occurrence.setText("1");

        } else if (repeat_text.endsWith("times")) {

            et_occurrence.setText(repeat_text.substring(repeat_text.indexOf("; ") + 2, repeat_text.indexOf("times")).trim());

        }

        // Moves the cursor after the restored count.
        et_repeat_every.setSelection(et_repeat_every.getText().length());

        dialog_repeat_custom.show();

        Window window = dialog_repeat_custom.getWindow();
        window.setLayout((int)
                (getScreenWidth(this) * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    //////// NOTIF REPEAT FUNCTION STARTS //////

    private void repeat_notif_click() {

        // Offers the preset repeat rules plus a row for the current custom rule. Each preset row
        // stores its own label as repeat_text, updates the reminder dialog, recomputes dates and
        // saves. All rows except the custom-rule row reset repeat_end to "Never", and the Custom
        // row opens repeat_notif_custom_click instead.
        Dialog dialog_repeat = new Dialog(this);
        dialog_repeat.setContentView(R.layout.dialog_layout_repeat_notification);
        dialog_repeat.setCanceledOnTouchOutside(true);
        dialog_repeat.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        final TextView tv_special_custom = dialog_repeat.findViewById(R.id.drn_special_custom_tv);
        RelativeLayout rl_special_custom = dialog_repeat.findViewById(R.id.drn_special_custom_rl);
        final ImageView iv_special_custom = dialog_repeat.findViewById(R.id.drn_special_custom_iv);

        rl_special_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This row keeps the current repeat_end, since it reuses the rule built in the
                // custom editor together with its end.
                repeat_text = tv_special_custom.getText().toString();
                tv_repeat_notif_diag.setText(repeat_text);

                dialog_repeat.dismiss();

                try {

                    updateNotifsToNewDate();

                    db.open();
                    db.setNotifRepeat(noteid, listid, repeat_text, repeat_end);

                } catch (Exception e) {

                } finally {

                    db.close();

                }

            }
        });

        final TextView tv_dnr = dialog_repeat.findViewById(R.id.drn_dnr_tv);
        RelativeLayout rl_dnr = dialog_repeat.findViewById(R.id.drn_dnr_rl);
        final ImageView iv_dnr = dialog_repeat.findViewById(R.id.drn_dnr_iv);

        rl_dnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                repeat_text = tv_dnr.getText().toString();
                tv_repeat_notif_diag.setText(repeat_text);

                dialog_repeat.dismiss();

                try {

                    updateNotifsToNewDate();

                    db.open();
                    // repeat_end is assigned "Never" inside the call, so the field and the stored
                    // row change together.
                    db.setNotifRepeat(noteid, listid, repeat_text, repeat_end = "Never");

                } catch (Exception e) {

                } finally {

                    db.close();

                }

            }
        });

        final TextView tv_ed = dialog_repeat.findViewById(R.id.drn_ed_tv);
        RelativeLayout rl_ed = dialog_repeat.findViewById(R.id.drn_ed_rl);
        final ImageView iv_ed = dialog_repeat.findViewById(R.id.drn_ed_iv);

        rl_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                repeat_text = tv_ed.getText().toString();
                tv_repeat_notif_diag.setText(repeat_text);

                dialog_repeat.dismiss();

                try {

                    updateNotifsToNewDate();

                    db.open();
                    db.setNotifRepeat(noteid, listid, repeat_text, repeat_end = "Never");

                } catch (Exception e) {

                } finally {

                    db.close();

                }

            }
        });

        final TextView tv_ew = dialog_repeat.findViewById(R.id.drn_ew_tv);
        RelativeLayout rl_ew = dialog_repeat.findViewById(R.id.drn_ew_rl);
        final ImageView iv_ew = dialog_repeat.findViewById(R.id.drn_ew_iv);

        rl_ew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                repeat_text = tv_ew.getText().toString();
                tv_repeat_notif_diag.setText(repeat_text);

                dialog_repeat.dismiss();

                try {

                    updateNotifsToNewDate();

                    db.open();
                    db.setNotifRepeat(noteid, listid, repeat_text, repeat_end = "Never");

                } catch (Exception e) {

                } finally {

                    db.close();

                }

            }
        });

        final TextView tv_em = dialog_repeat.findViewById(R.id.drn_em_tv);
        RelativeLayout rl_em = dialog_repeat.findViewById(R.id.drn_em_rl);
        final ImageView iv_em = dialog_repeat.findViewById(R.id.drn_em_iv);

        rl_em.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                repeat_text = tv_em.getText().toString();
                tv_repeat_notif_diag.setText(repeat_text);

                dialog_repeat.dismiss();

                try {

                    updateNotifsToNewDate();

                    db.open();
                    db.setNotifRepeat(noteid, listid, repeat_text, repeat_end = "Never");

                } catch (Exception e) {

                } finally {

                    db.close();

                }

            }
        });

        final TextView tv_ey = dialog_repeat.findViewById(R.id.drn_ey_tv);
        RelativeLayout rl_ey = dialog_repeat.findViewById(R.id.drn_ey_rl);
        final ImageView iv_ey = dialog_repeat.findViewById(R.id.drn_ey_iv);

        rl_ey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                repeat_text = tv_ey.getText().toString();
                tv_repeat_notif_diag.setText(repeat_text);

                dialog_repeat.dismiss();

                try {

                    updateNotifsToNewDate();

                    db.open();
                    db.setNotifRepeat(noteid, listid, repeat_text, repeat_end = "Never");

                } catch (Exception e) {

                } finally {

                    db.close();

                }

            }
        });

        final TextView tv_custom = dialog_repeat.findViewById(R.id.drn_custom_tv);
        RelativeLayout rl_custom = dialog_repeat.findViewById(R.id.drn_custom_rl);
        final ImageView iv_custom = dialog_repeat.findViewById(R.id.drn_custom_iv);

        rl_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog_repeat.dismiss();

                repeat_notif_custom_click();

            }
        });

        // highlight the current repeat option

        if (repeat_text.equals(tv_special_custom.getText().toString())) {

            // Only the row whose label equals repeat_text gets the check icon and accent color.
            // When a preset matches, the special row is hidden.
            iv_special_custom.setVisibility(View.VISIBLE);
            tv_special_custom.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));

        } else if (repeat_text.equals(tv_dnr.getText().toString())) {

            iv_special_custom.setVisibility(View.GONE);
            tv_special_custom.setVisibility(View.GONE);
            iv_dnr.setVisibility(View.VISIBLE);
            tv_dnr.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));

        } else if (repeat_text.equals(tv_ed.getText().toString())) {

            iv_special_custom.setVisibility(View.GONE);
            tv_special_custom.setVisibility(View.GONE);
            iv_ed.setVisibility(View.VISIBLE);
            tv_ed.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));

        } else if (repeat_text.equals(tv_ew.getText().toString())) {

            iv_special_custom.setVisibility(View.GONE);
            tv_special_custom.setVisibility(View.GONE);
            iv_ew.setVisibility(View.VISIBLE);
            tv_ew.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));

        } else if (repeat_text.equals(tv_em.getText().toString())) {

            iv_special_custom.setVisibility(View.GONE);
            tv_special_custom.setVisibility(View.GONE);
            iv_em.setVisibility(View.VISIBLE);
            tv_em.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));

        } else if (repeat_text.equals(tv_ey.getText().toString())) {

            iv_special_custom.setVisibility(View.GONE);
            tv_special_custom.setVisibility(View.GONE);
            iv_ey.setVisibility(View.VISIBLE);
            tv_ey.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));

        } else {

            // A rule that matches no preset is written into the special row, which becomes the
            // highlighted entry.
            tv_special_custom.setText(repeat_text);
            iv_special_custom.setVisibility(View.VISIBLE);
            tv_special_custom.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));

        }

        dialog_repeat.show();

        Window window = dialog_repeat.getWindow();
        window.setLayout((int)
                (getScreenWidth(this) * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /////////// NOTIF REPEAT FUNCTION ENDS //////

    ///////// +ADD NOTIF FUNCTION STARTS (ON NOTIF DIALOG) /////////////////////

    private void add_notif_click() {

        // Offers three preset reminders from the layout plus Custom. Presets already in al_nt_text
        // are hidden, and when all three are hidden the custom editor opens directly instead of an
        // empty chooser.
        Dialog add_notif_diag = new Dialog(this);
        add_notif_diag.setContentView(R.layout.dialog_layout_add_notification);
        add_notif_diag.setCanceledOnTouchOutside(true);
        add_notif_diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        final TextView tv_otda9 = add_notif_diag.findViewById(R.id.dan_otda9);
        tv_otda9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The preset row's text is itself the reminder label, so it must follow a form
                // notificationDateFromText recognises and end in "HH:mm".
                add_notif(tv_otda9.getText().toString());

                add_notif_diag.dismiss();

            }
        });
        final TextView tv_tdba9 = add_notif_diag.findViewById(R.id.dan_tdba9);
        tv_tdba9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                add_notif(tv_tdba9.getText().toString());

                add_notif_diag.dismiss();

            }
        });
        final TextView tv_2wba9 = add_notif_diag.findViewById(R.id.dan_2wba9);
        tv_2wba9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                add_notif(tv_2wba9.getText().toString());

                add_notif_diag.dismiss();

            }
        });

        add_notif_diag.findViewById(R.id.dan_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                add_notif_diag.dismiss();

                add_notif_custom_click();

            }
        });

        // hide presets that are already set

        if (al_nt_text.contains(tv_otda9.getText().toString())) {

            tv_otda9.setVisibility(View.GONE);

        }

        if (al_nt_text.contains(tv_tdba9.getText().toString())) {

            tv_tdba9.setVisibility(View.GONE);

        }

        if (al_nt_text.contains(tv_2wba9.getText().toString())) {

            tv_2wba9.setVisibility(View.GONE);

        }

        // The chooser is shown only if at least one preset is still available.
        if (tv_otda9.getVisibility() == View.VISIBLE || tv_tdba9.getVisibility() == View.VISIBLE || tv_2wba9.getVisibility() == View.VISIBLE) {

            add_notif_diag.show();

            Window window = add_notif_diag.getWindow();
            window.setLayout((int)
                    (getScreenWidth(this) * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } else {

            add_notif_custom_click();

        }

    }

    /**
     * Lets the user pick a count, a unit of days or weeks, and a time. The chosen unit is tracked
     * only by which check icon is visible, and Done reads that back.
     */
    private void add_notif_custom_click() {

        Dialog add_notif_diag_custom = new Dialog(this);
        add_notif_diag_custom.setContentView(R.layout.dialog_layout_add_notification_custom);
        add_notif_diag_custom.setCanceledOnTouchOutside(true);
        add_notif_diag_custom.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });

        add_notif_diag_custom.show();

        Window window = add_notif_diag_custom.getWindow();
        window.setLayout((int)
                (getScreenWidth(this) * 0.95), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText et_before = add_notif_diag_custom.findViewById(R.id.danc_et_before);
        TextView tv_daysbefore = add_notif_diag_custom.findViewById(R.id.danc_daysbefore);
        ImageView iv_daysbefore = add_notif_diag_custom.findViewById(R.id.danc_daysbefore_check);
        TextView tv_weeksbefore = add_notif_diag_custom.findViewById(R.id.danc_weeksbefore);
        ImageView iv_weeksbefore = add_notif_diag_custom.findViewById(R.id.danc_weeksbefore_check);
        TextView tv_attime = add_notif_diag_custom.findViewById(R.id.danc_attime);

        add_notif_diag_custom.findViewById(R.id.danc_rl_daysbefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) EditActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                et_title.setFocusable(false);

                // Days use an InputFilterMinMax with bounds "0" and "28", and the hint shows that
                // range.
                et_before.setHint("Range: 0 - 28");
                InputFilterMinMax i = new InputFilterMinMax("0", "28");
                et_before.setFilters(new InputFilter[] { i });

                tv_daysbefore.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));
                iv_daysbefore.setVisibility(View.VISIBLE);
                tv_weeksbefore.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.BattleshipGray));
                iv_weeksbefore.setVisibility(View.INVISIBLE);
            }
        });

        add_notif_diag_custom.findViewById(R.id.danc_rl_weeksbefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) EditActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                et_title.setFocusable(false);

                // Switching to weeks clamps any value above 4 to 4 before the narrower filter is
                // installed.
                et_before.setHint("Range: 0 - 4");

                if (!et_before.getText().toString().equals("")) {
                    if (Integer.parseInt(et_before.getText().toString()) > 4) {
                        et_before.setText("4");
                    }
                }

                InputFilterMinMax i = new InputFilterMinMax("0", "4");
                et_before.setFilters(new InputFilter[] { i });

                tv_daysbefore.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.BattleshipGray));
                iv_daysbefore.setVisibility(View.INVISIBLE);
                tv_weeksbefore.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.colorAccent));
                iv_weeksbefore.setVisibility(View.VISIBLE);
            }
        });

        add_notif_diag_custom.findViewById(R.id.danc_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leading zeros are stripped but a lone zero is kept, so "007" becomes "7" and
                // "00" becomes "0". A count of 0 means the note's own date.
                if (et_before.getText().toString().startsWith("0")) {
                    et_before.setText(et_before.getText().toString().replaceFirst("^0+(?!$)", ""));
                }
                if (et_before.getText().toString().equals("")) {

                    et_before.requestFocus();

                } else {

                    if (et_before.getText().toString().equals("0")) {

                        // tv_attime reads "At HH:mm", so this builds "On the day at 09:00".
                        add_notif("On the day " + tv_attime.getText().toString().toLowerCase());

                    } else {

                        if (iv_daysbefore.getVisibility() == View.VISIBLE) {

                            // This builds a label such as "3 days before at 09:00" from the row
                            // text in lower case. notificationDateFromText and the time parsing depend on this
                            // exact wording.
                            add_notif(et_before.getText().toString() + " " + tv_daysbefore.getText().toString().toLowerCase() + " " + tv_attime.getText().toString().toLowerCase());

                        } else if (iv_weeksbefore.getVisibility() == View.VISIBLE) {

                            // Produces labels such as "2 weeks before at 09:00".
                            add_notif(et_before.getText().toString() + " " + tv_weeksbefore.getText().toString().toLowerCase() + " " + tv_attime.getText().toString().toLowerCase());

                        }

                    }

                    add_notif_diag_custom.dismiss();

                }

            }
        });

        // The current time is read from "At HH:mm": characters 3–4 are the hour and characters
        // from 6 the minute. The picker writes back in the same form with two-digit padding, so
        // 9:05 becomes "At 09:05".
        tv_attime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int hr_of_day = Integer.parseInt(tv_attime.getText().toString().substring(3, 5));
                int min_of_hr = Integer.parseInt(tv_attime.getText().toString().substring(6));

                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        EditActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                // Zero padding keeps the time at five characters, which
                                // reverseCreateNotificationText needs.
                                String hourSel = (selectedHour < 10) ? "0" + selectedHour : "" + selectedHour;
                                String minSel = (selectedMinute < 10) ? "0" + selectedMinute : "" + selectedMinute;

                                tv_attime.setText("At " + hourSel + ":" + minSel);
                            }
                        }, hr_of_day, min_of_hr, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });

        // Days is selected and the count set to 0 after the listeners exist, so an immediate Done
        // adds an on-the-day reminder at the shown time.
        add_notif_diag_custom.findViewById(R.id.danc_rl_daysbefore).performClick();
        et_before.setText("0");

    }

    /**
     * Ignores duplicate labels. Otherwise it appends the label's date and time to the parallel
     * lists, inserts the row, takes the notifications table's highest row id as the new id, and
     * sets an alarm if the note is not completed.
     */
    private void add_notif(String text) {

        if (al_nt_text.contains(text))
            return;

        al_nid.add(noteid);
        al_lid.add(listid);

        ArrayList<String> date_time_pair = reverseCreateNotificationText(text);

        al_nt_date.add(date_time_pair.get(0));
        al_nt_time.add(date_time_pair.get(1));

        al_nt_text.add(text);

        try {

            db.open();
            db.insertNotification(listid, noteid, date_time_pair.get(0), date_time_pair.get(1), repeat_text, repeat_end);

            // The new id is read straight after the insert, on the same open connection.
            al_ntid.add(db.getMaxRowIdNotif()); // ADD NOTIF IDs

            //////// ALARM SETUP //////////////////

            if (isCompleted == 0) {

                new AlarmSetter(EditActivity.this, al_ntid.get(al_ntid.size()-1), al_nt_date.get(al_nt_date.size()-1), al_nt_time.get(al_nt_time.size()-1), repeat_text, repeat_end);

            }

        } catch (Exception e) {

        } finally {

            db.close();

        }

        // The adapter is attached again because it may not have been attached while the list was
        // empty.
        lv_notifs_diag.setAdapter(enlv_adapter_diag);
        enlv_adapter_diag.notifyDataSetChanged();

        checkAddMoreNotifications(tv_add_notif_diag);

    }

    ////////////////// +ADD NOTIF ENDS/////////////////////////

    ////////// REMOVE NOTIF FROM DIALOG ///////

    @Override
    public void onNotifRemoveClick(int alarmIndex) {

        // alarmIndex is a position in the parallel lists, as shown in the dialog. The row and its
        // alarm go first, then that index is removed from all six lists so they stay aligned.
        try {

            db.open();
            db.removeANotificationFromNote(al_ntid.get(alarmIndex));

            // cancel alarm
            new AlarmDropper(this, al_ntid.get(alarmIndex));

        } catch (Exception e) {
        } finally {
            db.close();
        }

        al_ntid.remove(alarmIndex);
        al_nid.remove(alarmIndex);
        al_lid.remove(alarmIndex);
        al_nt_date.remove(alarmIndex);
        al_nt_time.remove(alarmIndex);
        al_nt_text.remove(alarmIndex);

        // An empty list drops the adapter, and add_notif attaches it again on the next insert.
        if (al_ntid.size() == 0) {

            lv_notifs_diag.setAdapter(null);

        } else {

            enlv_adapter_diag.notifyDataSetChanged();

        }

        checkAddMoreNotifications(tv_add_notif_diag);

    }

    /**
     * At exactly five reminders the add label is hidden. Otherwise it reads "Add another
     * notification", or "Add a notification" when there are none.
     */
    private void checkAddMoreNotifications(TextView tv_add_notif_diag) {

        if (al_ntid.size() == 5) {

            tv_add_notif_diag.setVisibility(View.GONE);

        } else {

            tv_add_notif_diag.setVisibility(View.VISIBLE);

            if (al_ntid.size() > 0) {

                tv_add_notif_diag.setText("Add another notification");

            } else {

                tv_add_notif_diag.setText("Add a notification");

            }

        }

    }

    // SCREEN DIMENSIONS //

    public static int getScreenWidth(Activity activity) {
        // Display width in pixels, taken from the default display's size. Every dialog here is
        // sized to 95% of it.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Same measurement as getScreenWidth, returning the height instead.
     */
    public static int getScreenHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    // DIMENSION ENDS //

    ////////// KEYBOARD EVENTS ////////////

    private void removeFocusses() {

        // Hides the keyboard for whichever view holds focus, then makes both text fields
        // non-focusable. They cannot take focus again until the touch listeners in onCreate turn
        // focusability back on.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        et_title.setFocusable(false);
        et_title.setFocusableInTouchMode(false);
        et_desc.setFocusable(false);
        et_desc.setFocusableInTouchMode(false);

    }

}
