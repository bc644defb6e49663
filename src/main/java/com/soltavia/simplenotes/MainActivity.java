/*
 * Shows the notes of one selected list as two list views, open notes and completed notes, each
 * backed by seven parallel array lists that getListData fills from the database. onCreate applies
 * the stored theme and, when the privacy setting asks for it, keeps the screen behind a biometric
 * prompt; onCreateAppContd then finds the views, loads the list names for the side menu and loads
 * the last selected list. A long press starts a selection mode, held in keepSelecting and
 * al_list_selected_rowid, which share and delete use. Edits, new lists, renames, search and
 * settings run in other activities, and onActivityResult patches their results back into the
 * arrays by request code. Lifecycle events are passed on to the application object.
 */
package com.soltavia.simplenotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * The OnItemClick and OnMenuItemClick interfaces bring in onCheckClick and onMenuClick, which the
 * row and menu adapters can call because each adapter is built with this activity as an argument.
 */
public class MainActivity extends AppCompatActivity implements OnItemClick, OnMenuItemClick {
    /**
     * Database helper created in onCreateAppContd; each use opens it, runs its queries and closes
     * it again, mostly in a finally block.
     */
    private DBAdapter db;
    /**
     * The application object cast to AppController; the lifecycle overrides at the end of the
     * class report to it.
     */
    private AppController controller;


    /**
     * True while the completed section is expanded. It starts false on each onCreateAppContd and
     * is flipped by the completed header; toggleCompleted reapplies it after every reload so that
     * a refresh neither collapses nor expands the section.
     */
    private boolean toggle_completed;
    /**
     * Set by the first long press of a selection and cleared by resetCheckBoxViewsToCircles or by
     * a delete, so further long presses during one selection do not restart it.
     */
    private boolean longClickPressedToSelect;
    /**
     * Selection mode flag. While it is true, taps on rows and check icons toggle selection instead
     * of opening or completing notes, the options sheet enables deleting selected notes, and back
     * ends the selection instead of closing the activity.
     */
    private boolean keepSelecting;

    private SpecialHeightListView lv_timer, lv_timer_completed;

    /**
     * Index i of every open-note list describes the same note: the title here, then the
     * description, date, creation time, edit time, database row id and alarm ids. Any add, remove
     * or swap must be done on all seven lists at the same index, as getListData, sortData and the
     * delete and check code do; otherwise intents and adapters would pair fields of different
     * notes.
     */
    private ArrayList<String> al_list_items;
    /**
     * Completed-note counterpart of al_list_items; the _completed lists keep the same seven-way
     * index rule.
     */
    private ArrayList<String> al_list_items_completed;
    private ArrayList<String> al_list_items_desc;
    private ArrayList<String> al_list_items_completed_desc;
    private ArrayList<String> al_list_items_date;
    private ArrayList<String> al_list_items_completed_date;
    private ArrayList<String> al_list_items_date_created;
    private ArrayList<String> al_list_items_completed_date_created;
    private ArrayList<String> al_list_items_date_edited;
    private ArrayList<String> al_list_items_completed_date_edited;
    /**
     * Database row ids of open notes. Selection, share and delete look notes up by these ids
     * rather than by position, because positions shift on sort, insert and removal.
     */
    private ArrayList<Integer> al_list_items_rowid;
    private ArrayList<Integer> al_list_items_completed_rowid;
    /**
     * One list of notification ids per note, at the note's index. AlarmDropper drops them when a
     * note is completed or deleted, and AlarmSetter sets them again when a completed note is
     * reopened.
     */
    private ArrayList<ArrayList<Integer>> al_list_items_notifs_id;
    private ArrayList<ArrayList<Integer>> al_list_items_completed_notifs_id;
    /**
     * getListData rebuilds both adapters over the array lists above; other code changes those
     * arrays and then calls notifyDataSetChanged or setAdapter.
     */
    private AdapterHomeListView adapter_hlv, adapter_hlv_completed;

    /**
     * List names for the side menu, paired by index with al_menu_items_id, which holds each list's
     * row id; indexOf(list_selected_item) on the ids gives the menu position of the shown list.
     */
    private ArrayList<String> al_menu_items;
    private ArrayList<Integer> al_menu_items_id;
    private SpecialHeightListView lv_menu;
    private AdapterMenuListView adapterML;
    private BottomSheetDialog dialogMenu;
    /**
     * Row ids of the selected notes, open and completed mixed together. Share reads only the first
     * id; deleteSelectedData empties the list after deleting.
     */
    private ArrayList<Integer> al_list_selected_rowid;

    /**
     * The delete and share icons are shown only in selection mode, and the add button is hidden
     * while it lasts.
     */
    private ImageView btn_addtimer, iv_menu, iv_more, iv_share, iv_search, iv_delete;
    private RelativeLayout rl_completed;
    private TextView tv_completed, tv_title;

    private int appliedTheme = 1; //1 = dark theme; compared with KEY_LIGHTTHEME after returning from settings to decide on recreate

    //Preference names
    private final String PrefName = "myNotesPref";
    /**
     * Separate preference file for the privacy keys below, read and written through the Utility
     * ...PrefPrivacy helpers.
     */
    private final String PrefNamePrivacy = "myNotesPrefPrivacy";

    /**
     * A value of 1 under this key turns on the biometric prompt at start; the last-access key
     * receives the time, in milliseconds, of each successful authentication.
     */
    private final String sp_privacy_biometrics = "KEY_BIOMETRICS";
    private final String sp_privacy_biometrics_timeout = "KEY_BIOMETRICS_TIMEOUT";
    private final String sp_privacy_biometrics_last_access = "KEY_BIOMETRICS_LAST_ACCESS";
    /**
     * Set in onStop and checked in onResume, so controller.onActivityResumed is called only for a
     * resume that follows a stop. The first resume after creation is not reported, and neither is
     * a resume after a mere pause.
     */
    private boolean checkBiometricOnResume = false;

    //Shared_Preferences:
    private final String sp_last_selected = "KEY_LASTSELECTED";
    private final String sp_theme = "KEY_LIGHTTHEME";
    private final String sp_sortby = "KEY_SORTBY";
    private final String sp_tasklist = "KEY_TASKLIST";
    /**
     * Delete confirmation keys, one for each kind of delete. delete_selected_notes shows a dialog
     * while the stored value is nonzero and deletes at once when it is 0, the value written by the
     * dialog's "don't ask again" box.
     */
    private final String sp_delete_dialog_multiple = "KEY_DELETEDIALOG_MULTIPLE";
    private final String sp_delete_dialog_completed = "KEY_DELETEDIALOG_COMPLETED";
    private final String sp_delete_dialog_list = "KEY_DELETEDIALOG_LIST";
    /**
     * Title of the shown list. It stays empty until a menu choice or a list deletion sets it;
     * onCreateAppContd sets the title view directly from the database names instead.
     */
    private String list_title = "";

    /**
     * Row id of the shown list, not its menu position. sortby 0 keeps database order and 1 sorts
     * by date; tasklist 1 shows check icons on rows and 0 hides them. getListData reads both per
     * list.
     */
    private int list_selected_item = 0;
    private int sortby = 0, tasklist = 0;

    /**
     * Wraps the base context with ViewPump so that views inflated by this activity pass through
     * that library's interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The theme has to be set before any layout is inflated. setContentView waits until
     * onCreateAppContd, which runs only after the biometric step passes or is skipped. The
     * assignment inside the condition keeps the applied theme so that the settings result can tell
     * whether it changed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((appliedTheme = Utility.fetchIntPref(MainActivity.this,sp_theme)) == 1)
            setTheme(R.style.AppTheme_Dark);
        else
            setTheme(R.style.AppTheme_Light);

        controller = ((AppController) getApplicationContext());

        onCreateBiometricsPreload();
    }

    /**
     * Any stored value other than 1 skips authentication and builds the screen at once.
     */
    void onCreateBiometricsPreload() {
        int isBiometricEnabled = Utility.fetchIntPrefPrivacy(MainActivity.this, sp_privacy_biometrics);
        if (isBiometricEnabled == 1)
            onCreateBiometrics();
        else
            onCreateAppContd();
    }

    /**
     * Falls back to opening the notes when the device cannot authenticate. This covers no
     * hardware, unavailable hardware, nothing enrolled and any other result, such as a required
     * security update.
     */
    void onCreateBiometrics() {
        BiometricManager biometricManager = BiometricManager.from(MainActivity.this);
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                // Only this case shows the prompt; no content view is set until authentication
                // succeeds.
                System.out.println("App can authenticate using biometrics.");
                onCreateBiometricsContd();
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                System.out.println("No biometric features available on this device.");
                onCreateAppContd();
                break;
            default:
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                System.out.println("Biometric features are currently unavailable.");
                onCreateAppContd();
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                System.out.println("The user hasn't associated any biometric credentials with their account.");
                onCreateAppContd();
                break;
        }
    }

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * The callbacks run on the main thread's executor, so onAuthenticationSucceeded can call
     * onCreateAppContd and touch views directly.
     */
    void onCreateBiometricsContd() {
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(MainActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Log.d("asdfghjkl", "MainActivity: " + errorCode);
                Log.d("asdfghjkl", "MainActivity: " + errString);
                System.out.println("MainActivity: " + errorCode);
                System.out.println("MainActivity: " + errString);
                // Any error other than a cancel ends this activity and the ones below it in the
                // task. Pressing the Exit negative button reports ERROR_NEGATIVE_BUTTON, so it
                // closes the app; ERROR_CANCELED leaves the activity as it is.
                if (errorCode != BiometricPrompt.ERROR_CANCELED)
                    finishAffinity();
            }

            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The success time is stored before the screen is built. The resume flag is
                // cleared so that the next onResume does not report to the controller.
                Utility.saveLongPrefPrivacy(MainActivity.this,sp_privacy_biometrics_last_access,System.currentTimeMillis());
                checkBiometricOnResume = false;
                onCreateAppContd();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        // When device credentials are not allowed, the builder requires negative button text, here
        // the Exit button. Confirmation is not required, so a passive method such as face unlock
        // succeeds without an extra tap.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Simple Notes")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Exit")
                .setConfirmationRequired(false)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Builds the home screen; it runs once per creation, after the theme is set. Views are looked
     * up before any array or adapter work because getListData and the listeners use lv_timer,
     * lv_timer_completed, tv_completed and the icons.
     */
    void onCreateAppContd() {
        setContentView(R.layout.activity_main);

        db = new DBAdapter(this);

        toggle_completed = false;
        longClickPressedToSelect = false;
        keepSelecting = false;

        iv_delete = findViewById(R.id.home_iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 tells delete_selected_notes to remove the selected notes; the
                // preference key picks which "don't ask again" setting applies.
                delete_selected_notes("Are you sure you want to delete selected notes?", sp_delete_dialog_multiple,1);
            }
        });
        iv_share = findViewById(R.id.home_iv_share);
        iv_share.setOnClickListener(home_iv_share_click);
        iv_menu = findViewById(R.id.home_menu);
        iv_menu.setOnClickListener(iv_menu_click);
        iv_more = findViewById(R.id.home_more);
        iv_more.setOnClickListener(iv_more_click);
        iv_search = findViewById(R.id.home_iv_search);
        iv_search.setOnClickListener(iv_search_click);
        tv_title = findViewById(R.id.home_tv_title);
        // list_title is still empty here; the real name is set below once the selected list is
        // known.
        setHomeTitle(list_title);

        btn_addtimer = findViewById(R.id.btn_home_addtimer);
        btn_addtimer.setOnClickListener(btn_addtimer_click);

        lv_timer = findViewById(R.id.lv_home_timer);
        lv_timer_completed = findViewById(R.id.lv_home_timer_completed);

        rl_completed = findViewById(R.id.home_rl_completed);
        tv_completed = findViewById(R.id.home_tv_completed);

        // All fourteen note arrays are created before getListData, which clears and refills them.
        al_list_items = new ArrayList<>();
        al_list_items_completed = new ArrayList<>();
        al_list_items_desc = new ArrayList<>();
        al_list_items_completed_desc = new ArrayList<>();
        al_list_items_date = new ArrayList<>();
        al_list_items_completed_date = new ArrayList<>();
        al_list_items_date_created = new ArrayList<>();
        al_list_items_completed_date_created = new ArrayList<>();
        al_list_items_date_edited = new ArrayList<>();
        al_list_items_completed_date_edited = new ArrayList<>();
        al_list_items_rowid = new ArrayList<>();
        al_list_items_completed_rowid = new ArrayList<>();
        al_list_items_notifs_id = new ArrayList<>();
        al_list_items_completed_notifs_id = new ArrayList<>();

        al_menu_items = new ArrayList<>();
        al_menu_items_id = new ArrayList<>();
        al_list_selected_rowid = new ArrayList<>();
        // getAllListsDetails returns names and row ids as alternating strings. For example,
        // ["Notes","1","Work","4"] is split below into names [Notes, Work] and ids [1, 4]. A
        // database with no list gets one named "Notes", so the menu always has at least one entry.
        try {
            db.open();
            ArrayList<String> allList = db.getAllListsDetails();
            if (allList.size() == 0) {
                db.insertList("Notes");
                allList = db.getAllListsDetails();
            }
            db.close();
            for (int i = 0; i < allList.size(); i += 2) {
                al_menu_items.add(allList.get(i));
                al_menu_items_id.add(Integer.parseInt(allList.get(i + 1)));
            }
            int sp_last_selected_value = Utility.fetchIntPref(MainActivity.this, sp_last_selected);
            // -1 under the last-selected key means no list was stored, so the first list is used.
            // getListData writes this key each time a list loads.
            list_selected_item = sp_last_selected_value != -1 ? sp_last_selected_value : al_menu_items_id.get(0);
            // The name sits just before its id in the flat list. For id 4 in the example above,
            // indexOf("4") is 3 and the name at index 2 is "Work". Any exception in this block is
            // caught and ignored, leaving whatever was loaded so far.
            setHomeTitle(allList.get(allList.indexOf("" + list_selected_item) - 1));
            getListData(list_selected_item);

        } catch (Exception e) {
        }

        rl_completed.setOnClickListener(new View.OnClickListener() {
            // Looked up when this listener is created, after setContentView, and reused on every
            // tap.
            ImageView updown = findViewById(R.id.home_iv_completed);

            @Override
            public void onClick(View view) {
                // Flips the expanded state and swaps the arrow icon to match it.
                toggle_completed = !toggle_completed;
                if (toggle_completed) {
                    lv_timer_completed.setVisibility(View.VISIBLE);
                    updown.setImageDrawable(getResources().getDrawable(R.drawable.baseline_expand_less_black_24));
                } else {
                    lv_timer_completed.setVisibility(View.GONE);
                    updown.setImageDrawable(getResources().getDrawable(R.drawable.baseline_expand_more_black_24));
                }

            }
        });

        // A long press starts selection; a plain tap opens the note or, in selection mode, toggles
        // it.
        lv_timer.setOnItemLongClickListener(longItemClick_lv);
        lv_timer_completed.setOnItemLongClickListener(longItemClick_lvCompleted);
        lv_timer.setOnItemClickListener(itemClick_lv);
        lv_timer_completed.setOnItemClickListener(itemClick_lvCompleted);
    }

    /**
     * Acts only on the first long press of a selection. It shows an empty check icon on every row
     * of both lists, gray for open rows and accent for completed ones, marks the pressed row as
     * checked, shows delete and hides the add button. Rows are reached with getChildAt; any
     * exception, such as a missing child view, ends that loop and is ignored.
     */
    private void longItemClickToSelect(int position, boolean completed) {
        if (!longClickPressedToSelect) {
            // A new selection starts empty, whatever an earlier one that was ended left behind.
            al_list_selected_rowid.clear();
            try {
                for (int i = 0; i < lv_timer.getAdapter().getCount(); i++) {
                    ImageView hlv_iv_check = lv_timer.getChildAt(i).findViewById(R.id.hlv_iv_check);
                    hlv_iv_check.setImageResource(R.drawable.ic_check_no);
                    hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.BattleshipGray));
                    hlv_iv_check.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            try {
                for (int i = 0; i < lv_timer_completed.getAdapter().getCount(); i++) {
                    ImageView hlv_iv_check = lv_timer_completed.getChildAt(i).findViewById(R.id.hlv_iv_check);
                    hlv_iv_check.setImageResource(R.drawable.ic_check_no);
                    hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                    hlv_iv_check.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            // position indexes the child views of the list that was pressed. Completed rows get
            // their accent tint set again after the image change.
            ImageView hlv_iv_check = (completed ? lv_timer_completed.getChildAt(position) : lv_timer.getChildAt(position)).findViewById(R.id.hlv_iv_check);
            hlv_iv_check.setImageResource(R.drawable.ic_check_yes);
            if (completed)
                hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));

            longClickPressedToSelect = true;
            keepSelecting = true;
            iv_delete.setVisibility(View.VISIBLE);
            // Share is offered only when exactly one row id is selected.
            if (al_list_selected_rowid.size() == 1)
                iv_share.setVisibility(View.VISIBLE);
            else
                iv_share.setVisibility(View.GONE);
            btn_addtimer.setVisibility(View.GONE);
        }
    }

    /**
     * In selection mode a tap toggles the note's row id in al_list_selected_rowid and its check
     * icon, and removing the last id ends selection mode. Outside selection mode the note opens in
     * EditActivity with its fields, position and list id. Completed notes use request 103 and open
     * notes use 104, so onActivityResult knows which arrays to patch.
     */
    private void itemClickToSelect(int position, boolean completed) {
        if (keepSelecting) {
            ImageView hlv_iv_check = (completed ? lv_timer_completed.getChildAt(position) : lv_timer.getChildAt(position)).findViewById(R.id.hlv_iv_check);
            if (completed) {
                if (al_list_selected_rowid.contains(al_list_items_completed_rowid.get(position))) {
                    hlv_iv_check.setImageResource(R.drawable.ic_check_no);
                    // get returns an Integer, so this calls remove(Object) and deletes the row id
                    // by value; an int argument would remove by position instead.
                    al_list_selected_rowid.remove(al_list_items_completed_rowid.get(position));
                    if (al_list_selected_rowid.size() == 0)
                        keepSelecting = false;
                } else {
                    hlv_iv_check.setImageResource(R.drawable.ic_check_yes);
                    al_list_selected_rowid.add(al_list_items_completed_rowid.get(position));
                }
                hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
            } else {
                if (al_list_selected_rowid.contains(al_list_items_rowid.get(position))) {
                    hlv_iv_check.setImageResource(R.drawable.ic_check_no);
                    al_list_selected_rowid.remove(al_list_items_rowid.get(position));
                    if (al_list_selected_rowid.size() == 0)
                        keepSelecting = false;
                } else {
                    hlv_iv_check.setImageResource(R.drawable.ic_check_yes);
                    al_list_selected_rowid.add(al_list_items_rowid.get(position));
                }
                hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.BattleshipGray));
            }

            // An empty selection puts every row back to its round icon and restores the toolbar.
            if (!keepSelecting)
                resetCheckBoxViewsToCircles();

            if (al_list_selected_rowid.size() == 1)
                iv_share.setVisibility(View.VISIBLE);
            else
                iv_share.setVisibility(View.GONE);
        } else if (!keepSelecting) {
            // Reached on every tap outside selection mode. value_pos lets onActivityResult write
            // the edited fields back to the same index, and value_completed 1 marks a completed
            // note.
            if (completed) {
                startActivityForResult(new Intent(MainActivity.this, EditActivity.class)
                                .putExtra("value_pos", position)
                                .putExtra("value_listid", list_selected_item)
                                .putExtra("value_dbrow", al_list_items_completed_rowid.get(position))
                                .putExtra("value_title", al_list_items_completed.get(position))
                                .putExtra("value_desc", al_list_items_completed_desc.get(position))
                                .putExtra("value_date", al_list_items_completed_date.get(position))
                                .putExtra("value_date_edited", al_list_items_completed_date_edited.get(position))
                                .putExtra("value_completed", 1),
                        103);
            } else {
                startActivityForResult(new Intent(MainActivity.this, EditActivity.class)
                                .putExtra("value_pos", position)
                                .putExtra("value_listid", list_selected_item)
                                .putExtra("value_dbrow", al_list_items_rowid.get(position))
                                .putExtra("value_title", al_list_items.get(position))
                                .putExtra("value_desc", al_list_items_desc.get(position))
                                .putExtra("value_date", al_list_items_date.get(position))
                                .putExtra("value_date_edited", al_list_items_date_edited.get(position))
                                .putExtra("value_completed", 0),
                        104);
            }
        }
    }

    /**
     * Shows the check icon of every row when tasklist is 1 and hides it when tasklist is 0; any
     * other value leaves the icons as they are. Each list has its own try, so a failure in the
     * open list does not stop the completed list.
     */
    private void taskListCheck() {
        try {
            if (tasklist == 1)
                for (int i = 0; i < lv_timer.getAdapter().getCount(); i++) {
                    ImageView hlv_iv_check = lv_timer.getChildAt(i).findViewById(R.id.hlv_iv_check);
                    hlv_iv_check.setVisibility(View.VISIBLE);
                }
            else if (tasklist == 0)
                for (int i = 0; i < lv_timer.getAdapter().getCount(); i++) {
                    ImageView hlv_iv_check = lv_timer.getChildAt(i).findViewById(R.id.hlv_iv_check);
                    hlv_iv_check.setVisibility(View.GONE);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (tasklist == 1)
                for (int i = 0; i < lv_timer_completed.getAdapter().getCount(); i++) {
                    ImageView hlv_iv_check = lv_timer_completed.getChildAt(i).findViewById(R.id.hlv_iv_check);
                    hlv_iv_check.setVisibility(View.VISIBLE);
                }
            else if (tasklist == 0)
                for (int i = 0; i < lv_timer_completed.getAdapter().getCount(); i++) {
                    ImageView hlv_iv_check = lv_timer_completed.getChildAt(i).findViewById(R.id.hlv_iv_check);
                    hlv_iv_check.setVisibility(View.GONE);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode. It reapplies the task-list visibility and sets round icons, empty
     * gray for open rows and filled accent for completed rows. It then hides delete and share and
     * shows the add button. al_list_selected_rowid is not cleared here; the next long press clears
     * it.
     */
    private void resetCheckBoxViewsToCircles() {
        taskListCheck();

        keepSelecting = false;
        longClickPressedToSelect = false;
        try {
            for (int i = 0; i < lv_timer.getAdapter().getCount(); i++) {
                ImageView hlv_iv_check = lv_timer.getChildAt(i).findViewById(R.id.hlv_iv_check);
                hlv_iv_check.setImageResource(R.drawable.ic_round_no);
                hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.BattleshipGray));
            }
        } catch (Exception e) {
        }
        try {
            for (int i = 0; i < lv_timer_completed.getAdapter().getCount(); i++) {
                ImageView hlv_iv_check = lv_timer_completed.getChildAt(i).findViewById(R.id.hlv_iv_check);
                hlv_iv_check.setImageResource(R.drawable.ic_round_yes);
                hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
            }
        } catch (Exception e) {
        }
        iv_delete.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
        btn_addtimer.setVisibility(View.VISIBLE);
    }


    /**
     * Reloads one list from the database. It first clears all fourteen arrays and detaches both
     * adapters, so nothing from the previous list stays shown if loading fails. The sort and task
     * settings are read for the list_selected_item field, which every caller here passes as the
     * argument.
     */
    private void getListData(int list_selected_item) {
        al_list_items.clear();
        al_list_items_completed.clear();
        al_list_items_desc.clear();
        al_list_items_completed_desc.clear();
        al_list_items_date.clear();
        al_list_items_completed_date.clear();
        al_list_items_date_created.clear();
        al_list_items_completed_date_created.clear();
        al_list_items_date_edited.clear();
        al_list_items_completed_date_edited.clear();
        al_list_items_rowid.clear();
        al_list_items_completed_rowid.clear();
        al_list_items_notifs_id.clear();
        al_list_items_completed_notifs_id.clear();
        lv_timer.setAdapter(null);
        lv_timer_completed.setAdapter(null);

        try {
            db.open();
            ArrayList<String> al_list_items_all = db.getListData(list_selected_item);
            sortby = db.getListSort(MainActivity.this.list_selected_item);
            tasklist = db.getListisTask(MainActivity.this.list_selected_item);
            ArrayList<Integer> currentListIds = new ArrayList<>();
            // Rows come as 7 strings per note: row id, title, description, date, creation time,
            // edit time and completed flag. For 14 strings there are 2 notes, with their row ids
            // at indexes 0 and 7.
            for (int i = 0; i < al_list_items_all.size(); i += 7) {
                currentListIds.add(Integer.parseInt(al_list_items_all.get(i)));
            }
            // One list of notification ids per note, in the same order as the rows.
            // counterNotifIdIndex below walks it across both branches, so both loops must visit
            // the rows in the same order.
            ArrayList<ArrayList<Integer>> currentListNotifIds = db.getNotifIdListForList(currentListIds);
            db.close();

            int counterNotifIdIndex = 0;
            for (int i = 0; i < al_list_items_all.size(); i += 7) {
                // Flag "0" means open; any other value puts the note in the completed arrays.
                if (Integer.parseInt(al_list_items_all.get(i + 6)) == 0) {
                    al_list_items_rowid.add(Integer.parseInt(al_list_items_all.get(i)));
                    al_list_items.add(al_list_items_all.get(i + 1));
                    al_list_items_desc.add(al_list_items_all.get(i + 2));
                    al_list_items_date.add(al_list_items_all.get(i + 3));
                    al_list_items_date_created.add(al_list_items_all.get(i + 4));
                    al_list_items_date_edited.add(al_list_items_all.get(i + 5));
                    al_list_items_notifs_id.add(currentListNotifIds.get(counterNotifIdIndex++));
                } else {
                    al_list_items_completed_rowid.add(Integer.parseInt(al_list_items_all.get(i)));
                    al_list_items_completed.add(al_list_items_all.get(i + 1));
                    al_list_items_completed_desc.add(al_list_items_all.get(i + 2));
                    al_list_items_completed_date.add(al_list_items_all.get(i + 3));
                    al_list_items_completed_date_created.add(al_list_items_all.get(i + 4));
                    al_list_items_completed_date_edited.add(al_list_items_all.get(i + 5));
                    al_list_items_completed_notifs_id.add(currentListNotifIds.get(counterNotifIdIndex++));
                }
            }

            // Each adapter is attached only when its list has items; other code calls setAdapter
            // later, once a list gains items.
            adapter_hlv_completed = new AdapterHomeListView(MainActivity.this, MainActivity.this, al_list_items_completed, al_list_items_completed_desc, al_list_items_completed_date, al_list_items_completed_rowid, al_list_items_completed_date_created, al_list_items_completed_date_edited, al_list_items_completed_notifs_id, true, tasklist);
            if (al_list_items_completed.size() != 0)
                lv_timer_completed.setAdapter(adapter_hlv_completed);
            adapter_hlv = new AdapterHomeListView(MainActivity.this, MainActivity.this, al_list_items, al_list_items_desc, al_list_items_date, al_list_items_rowid, al_list_items_date_created, al_list_items_date_edited, al_list_items_notifs_id, false, tasklist);
            if (al_list_items.size() != 0)
                lv_timer.setAdapter(adapter_hlv);

            // The header count, the expanded state and the empty-screen text are refreshed from
            // the new arrays.
            validateCompletedText();
            toggleCompleted();
            toggleNoTimerText();

            // With no open notes, the open list is given zero height so the completed section
            // moves up.
            if (al_list_items.size() == 0) {
                lv_timer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            // A list saved with date sort is sorted after loading; for sortby 0 the database order
            // is kept.
            if (sortby == 1)
                sortData();
            // Remembers the list so that the next start opens it again.
            Utility.saveIntPref(MainActivity.this, sp_last_selected, this.list_selected_item);

        } catch (Exception e) {
        }
        try {
            // Posted so that it runs after the new rows are laid out; it moves the scroll view
            // back to its own top offset.
            final ScrollView sv_parent = findViewById(R.id.home_sv_holder);
            sv_parent.post(new Runnable() {
                public void run() {
                    sv_parent.scrollTo(0, sv_parent.getTop());
                }
            });
        }catch (Exception e){}
    }

    private void setHomeTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Returns false, so the long press is reported as not consumed.
     */
    AdapterView.OnItemLongClickListener longItemClick_lv = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            longItemClickToSelect(i, false);
            return false;
        }
    };
    AdapterView.OnItemLongClickListener longItemClick_lvCompleted = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            longItemClickToSelect(i, true);
            return false;
        }
    };

    /**
     * Plain taps go to itemClickToSelect, which either toggles selection or opens the note.
     */
    AdapterView.OnItemClickListener itemClick_lv = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            itemClickToSelect(i, false);
        }
    };
    AdapterView.OnItemClickListener itemClick_lvCompleted = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            itemClickToSelect(i, true);
        }
    };

    /**
     * Creates an empty open note at index 0 of every open array. It inserts the note into the
     * database with creation and edit times formatted as day, short English month, year and
     * 24-hour time, and takes the highest row id as its id. It then opens the note in EditActivity
     * with is_new_note set, and request 104 returns the result to position 0.
     */
    View.OnClickListener btn_addtimer_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            findViewById(R.id.ll_home_notimer).setVisibility(View.GONE);

            al_list_items.add(0, "");
            al_list_items_desc.add(0, "");
            al_list_items_date.add(0, "");
            al_list_items_date_created.add(0, new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()));
            al_list_items_date_edited.add(0, new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()));
            al_list_items_notifs_id.add(0, new ArrayList<Integer>());

            try {
                db.open();
                db.insertNote(list_selected_item, al_list_items.get(0), al_list_items_desc.get(0), al_list_items_date.get(0), al_list_items_date_created.get(0));
                // The new note's id is taken as the largest row id after the insert.
                al_list_items_rowid.add(0, db.getMaxRowId());

            } catch (Exception e) {
            } finally {
                db.close();
            }

            // setAdapter is needed because getListData leaves lv_timer without an adapter when the
            // list had no open notes.
            adapter_hlv.notifyDataSetChanged();
            lv_timer.setAdapter(adapter_hlv);

            startActivityForResult(new Intent(MainActivity.this, EditActivity.class)
                            .putExtra("is_new_note", true)
                            .putExtra("value_pos", 0)
                            .putExtra("value_listid", list_selected_item)
                            .putExtra("value_dbrow", al_list_items_rowid.get(0))
                            .putExtra("value_title", al_list_items.get(0))
                            .putExtra("value_desc", al_list_items_desc.get(0))
                            .putExtra("value_date", al_list_items_date.get(0))
                            .putExtra("value_date_edited", al_list_items_date_edited.get(0))
                            .putExtra("value_completed", 0),
                    104);

        }
    };
    /**
     * Opens the side menu of lists as a bottom sheet, leaving selection mode first. dialogMenu,
     * lv_menu and adapterML are kept in fields so that onMenuClick can dismiss the sheet and the
     * new-list result can add to the adapter.
     */
    View.OnClickListener iv_menu_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (keepSelecting) {
                resetCheckBoxViewsToCircles();
            }
            dialogMenu = new BottomSheetDialog(MainActivity.this, R.style.BottomSheetDialogTheme);
            dialogMenu.setContentView(R.layout.layout_home_menu);
            lv_menu = dialogMenu.findViewById(R.id.lv_menu_list);
            adapterML = new AdapterMenuListView(MainActivity.this, MainActivity.this, al_menu_items);
            lv_menu.setAdapter(adapterML);
            dialogMenu.show();

            // Posted so that the menu rows exist before the shown list's row is found by its menu
            // position and redrawn with accent text on the theme's ColorOtherBackground.
            lv_menu.post(new Runnable() {
                public void run() {
                    // Highlight the currently selected list in the menu
                    TypedValue typedValue = new TypedValue();
                    Resources.Theme theme = getTheme();
                    theme.resolveAttribute(R.attr.ColorOtherBackground, typedValue, true);
                    @ColorInt
                    int color = typedValue.data;

                    View rl_selected_position = lv_menu.getChildAt(al_menu_items_id.indexOf(list_selected_item));
                    RelativeLayout rl_menu_list = rl_selected_position.findViewById(R.id.rl_menu_list);
                    Drawable customDrawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.layout_roundbutton_left);
                    rl_menu_list.setBackground(customDrawable);

                    TextView tv = rl_selected_position.findViewById(R.id.tv_menu_list);
                    tv.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv.setBackgroundColor(color);
                }
            });

            RelativeLayout rl_menu_newlist = dialogMenu.findViewById(R.id.rl_menu_newlist);
            rl_menu_newlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                    // CRActivity with value 102 creates a list, and its result comes back under
                    // request 102.
                    startActivityForResult(new Intent(MainActivity.this, CRActivity.class)
                                    .putExtra("value", 102),
                            102);
                }
            });
            RelativeLayout rl_menu_settings = dialogMenu.findViewById(R.id.rl_menu_settings);
            rl_menu_settings.setOnClickListener(view3 -> {
                Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                // Request 106 lets onActivityResult recreate the activity when the theme setting
                // changed.
                startActivityForResult(i, 106);
                dialogMenu.dismiss();
            });
            RelativeLayout rl_menu_about = dialogMenu.findViewById(R.id.rl_menu_about);
            rl_menu_about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAbout();
                }
            });
        }
    };

    /**
     * Opens the list options sheet. Options that would do nothing right now are drawn in gray:
     * delete list when only one list exists, delete selected outside selection mode, and delete
     * completed when there are no completed notes. The option handlers check the same conditions
     * themselves.
     */
    View.OnClickListener iv_more_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this, R.style.BottomSheetDialogTheme);
            dialog.setContentView(R.layout.layout_home_more);
            dialog.show();

            RelativeLayout rl_more_sortmyorder = dialog.findViewById(R.id.rl_more_sortmyorder);
            RelativeLayout rl_more_sortdate = dialog.findViewById(R.id.rl_more_sortdate);
            RelativeLayout rl_more_tasklist = dialog.findViewById(R.id.rl_more_tasklist);
            RelativeLayout rl_more_renamelist = dialog.findViewById(R.id.rl_more_renamelist);
            RelativeLayout rl_more_deletelist = dialog.findViewById(R.id.rl_more_deletelist);
            RelativeLayout rl_more_delete_selected = dialog.findViewById(R.id.rl_more_delete_selected);
            RelativeLayout rl_more_delete_all_completed = dialog.findViewById(R.id.rl_more_delete_all_completed);

            TextView tv_more_sortmyorder = dialog.findViewById(R.id.tv_more_sortmyorder);
            TextView tv_more_sortdate = dialog.findViewById(R.id.tv_more_sortdate);
            TextView tv_more_tasklist = dialog.findViewById(R.id.tv_more_tasklist);
            TextView tv_more_deletelist = dialog.findViewById(R.id.tv_more_deletelist);
            TextView tv_more_renamelist = dialog.findViewById(R.id.tv_more_renamelist);
            TextView tv_more_delete_selected = dialog.findViewById(R.id.tv_more_delete_selected);
            TextView tv_more_delete_all_completed = dialog.findViewById(R.id.tv_more_delete_all_completed);

            ImageView iv_more_sortmyorder = dialog.findViewById(R.id.iv_more_sortmyorder);
            ImageView iv_more_sortdate = dialog.findViewById(R.id.iv_more_sortdate);

            // The task option's text names the kind of list it switches to.
            if (tasklist == 0) {
                tv_more_tasklist.setText("Make this a task list");
            } else if (tasklist == 1) {
                tv_more_tasklist.setText("Make this a normal list");
            }

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            theme.resolveAttribute(R.attr.ColorCardTitle, typedValue, true);
            @ColorInt
            int color = typedValue.data;

            // These sort colors, and the icons set further down, are defaults; the sortby check
            // below sets them again to mark the active sort in the accent color.
            tv_more_sortmyorder.setTextColor(color);

            tv_more_sortdate.setTextColor(getResources().getColor(R.color.BattleshipGray));

            if (al_menu_items.size() == 1)
                tv_more_deletelist.setTextColor(getResources().getColor(R.color.BattleshipGray));
            else
                tv_more_deletelist.setTextColor(color);

            tv_more_renamelist.setTextColor(color);

            if (keepSelecting)
                tv_more_delete_selected.setTextColor(color);
            else
                tv_more_delete_selected.setTextColor(getResources().getColor(R.color.BattleshipGray));

            if (al_list_items_completed.size() != 0)
                tv_more_delete_all_completed.setTextColor(color);
            else
                tv_more_delete_all_completed.setTextColor(getResources().getColor(R.color.BattleshipGray));

            iv_more_sortmyorder.setVisibility(View.VISIBLE);
            iv_more_sortdate.setVisibility(View.INVISIBLE);

            // Going back to the own order reloads the list from the database, since a date sort
            // only reordered the arrays in memory. Nothing runs when that order is already active.
            rl_more_sortmyorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keepSelecting) {
                        resetCheckBoxViewsToCircles();
                    }
                    if (sortby != 0) {
                        sortby = 0;
                        try {
                            db.open();
                            db.setListSort(list_selected_item, sortby);
                            getListData(list_selected_item);
                        } catch (Exception e) {
                        } finally {
                            db.close();
                        }
                    }
                    dialog.dismiss();
                }
            });
            // The date sort is stored for this list and in the sortby preference, then the arrays
            // are sorted in place without a reload.
            rl_more_sortdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keepSelecting) {
                        resetCheckBoxViewsToCircles();
                    }
                    if (sortby != 1) {
                        sortby = 1;
                        try {
                            db.open();
                            db.setListSort(list_selected_item, sortby);
                            Utility.saveIntPref(MainActivity.this, sp_sortby, sortby);
                            sortData();
                        } catch (Exception e) {
                        } finally {
                            db.close();
                        }
                    }
                    dialog.dismiss();
                }
            });
            if (sortby == 0) {
                tv_more_sortmyorder.setTextColor(getResources().getColor(R.color.colorAccent));
                iv_more_sortmyorder.setVisibility(View.VISIBLE);
                tv_more_sortdate.setTextColor(color);
                iv_more_sortdate.setVisibility(View.INVISIBLE);
            } else if (sortby == 1) {
                tv_more_sortmyorder.setTextColor(color);
                iv_more_sortmyorder.setVisibility(View.INVISIBLE);
                tv_more_sortdate.setTextColor(getResources().getColor(R.color.colorAccent));
                iv_more_sortdate.setVisibility(View.VISIBLE);
            }

            // Toggles between a task list and a normal list, saves the choice for this list, and
            // reloads the rows, whose adapters hold the setting.
            rl_more_tasklist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keepSelecting) {
                        resetCheckBoxViewsToCircles();
                    }
                    try {
                        db.open();
                        if (tasklist == 0) {
                            tasklist = 1;
                            db.setListisTask(list_selected_item, tasklist);
                        } else if (tasklist == 1) {
                            tasklist = 0;
                            db.setListisTask(list_selected_item, tasklist);
                        }
                    } catch (Exception e) {
                    } finally {
                        db.close();
                    }
                    getListData(list_selected_item);
                    dialog.dismiss();
                }
            });
            // CRActivity with value 101 renames. It receives the current name, found through the
            // menu position of the shown list, and the list's row id.
            rl_more_renamelist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keepSelecting) {
                        resetCheckBoxViewsToCircles();
                    }
                    dialog.dismiss();
                    startActivityForResult(new Intent(MainActivity.this, CRActivity.class)
                                    .putExtra("value", 101)
                                    .putExtra("rename_value", al_menu_items.get(al_menu_items_id.indexOf(list_selected_item)))
                                    .putExtra("list_rowid", list_selected_item),
                            101);

                }
            });
            rl_more_deletelist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keepSelecting) {
                        resetCheckBoxViewsToCircles();
                    }
                    // A list is deleted only while more than one exists, so deleteListData always
                    // has a neighbour list to select.
                    if (al_menu_items.size() > 1) {
                        delete_selected_notes("Are you sure you want to delete the selected list? Any notes in it will also be deleted.",sp_delete_dialog_list,3);
                        dialog.dismiss();
                    }
                }
            });
            rl_more_delete_selected.setOnClickListener(clickedView -> {
                // Does nothing unless notes are selected in selection mode. Selection mode is then
                // left either way.
                if (keepSelecting && al_list_selected_rowid.size() > 0){
                    delete_selected_notes("Are you sure you want to delete selected notes?",sp_delete_dialog_multiple,1);
                    dialog.dismiss();
                }
                if (keepSelecting) {
                    resetCheckBoxViewsToCircles();
                }
            });
            // Completed notes are deleted only when there are some, with request code 2.
            rl_more_delete_all_completed.setOnClickListener(clickedView -> {
                if (keepSelecting) {
                    resetCheckBoxViewsToCircles();
                }
                if (al_list_items_completed_rowid.size() > 0) {
                    delete_selected_notes("Are you sure you want to delete all completed notes?",sp_delete_dialog_completed,2);
                    dialog.dismiss();
                }
            });

        }
    };

    /**
     * Shares the first selected note as plain text through a chooser. The text is the title, the
     * description and " - " plus the date, each included only when not empty, with the title and
     * description each ending a line; the result is trimmed. A note titled Milk with no
     * description and date D gives "Milk", a line break and " - D". The row id is looked up among
     * the open notes first, then among the completed ones.
     */
    View.OnClickListener home_iv_share_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String toSend = "";
            if (al_list_items_rowid.contains(al_list_selected_rowid.get(0))) {
                int i = al_list_items_rowid.indexOf(al_list_selected_rowid.get(0));
                if (!al_list_items.get(i).equals("")) {
                    toSend += al_list_items.get(i) + "\n";
                }
                if (!al_list_items_desc.get(i).equals("")) {
                    toSend += al_list_items_desc.get(i) + "\n";
                }
                if (!al_list_items_date.get(i).equals("")) {
                    toSend += " - " + al_list_items_date.get(i);
                }
            } else {
                if (al_list_items_completed_rowid.contains(al_list_selected_rowid.get(0))) {
                    int i = al_list_items_completed_rowid.indexOf(al_list_selected_rowid.get(0));
                    if (!al_list_items_completed.get(i).equals("")) {
                        toSend += al_list_items_completed.get(i) + "\n";
                    }
                    if (!al_list_items_completed_desc.get(i).equals("")) {
                        toSend += al_list_items_completed_desc.get(i) + "\n";
                    }
                    if (!al_list_items_completed_date.get(i).equals("")) {
                        toSend += " - " + al_list_items_completed_date.get(i);
                    }
                }
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, toSend.trim());
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
        }
    };

    /**
     * Search runs under request 105, and on return the shown list is reloaded from the database.
     */
    View.OnClickListener iv_search_click = view -> {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        startActivityForResult(intent, 105);
    };

    /**
     * Reapplies toggle_completed to the completed list after the arrays change.
     */
    private void toggleCompleted() {
        if (toggle_completed) {
            lv_timer_completed.setVisibility(View.VISIBLE);
        } else {
            lv_timer_completed.setVisibility(View.GONE);
        }
    }

    /**
     * With no notes at all, the lists area is hidden and the empty-list text is shown; otherwise
     * the reverse.
     */
    private void toggleNoTimerText() {
        if (al_list_items.size() == 0 && al_list_items_completed.size() == 0) {
            findViewById(R.id.ll_home_lists).setVisibility(View.GONE);
            findViewById(R.id.ll_home_notimer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_home_lists).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_home_notimer).setVisibility(View.GONE);
        }
    }

    /**
     * The completed section is hidden when it is empty, and the header shows the count, such as
     * "Completed (3)".
     */
    private void validateCompletedText() {
        if (al_list_items_completed.size() == 0)
            findViewById(R.id.home_ll_completed_view).setVisibility(View.GONE);
        else
            findViewById(R.id.home_ll_completed_view).setVisibility(View.VISIBLE);
        tv_completed.setText("Completed (" + al_list_items_completed.size() + ")");
    }

    /**
     * Runs one of three deletes chosen by request_code: 1 for the selected notes, 2 for all
     * completed notes, 3 for the whole list. When the preference under sp is nonzero, a
     * confirmation dialog asks first; when it is 0, the delete runs at once. Other codes do
     * nothing.
     */
    private void delete_selected_notes(String dialog_prompt,String sp,int request_code) {
        int fetchPref_delete_selected = Utility.fetchIntPref(this,sp);
        if(fetchPref_delete_selected != 0) {
            Dialog dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.dialog_delete_prompt);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(dialog1 -> {
                dialog.dismiss();
            });
            TextView ddp_tv_prompt = dialog.findViewById(R.id.ddp_tv_prompt);
            CheckBox ddp_cb_not_again = dialog.findViewById(R.id.ddp_cb_not_again);
            TextView ddp_delete = dialog.findViewById(R.id.ddp_delete);
            // Whenever the dialog closes, whether by the delete button, back or a tap outside, a
            // checked box stores 0 so that later deletes of this kind skip the dialog.
            dialog.setOnDismissListener(dialogInterface -> {
                if(ddp_cb_not_again.isChecked())
                    Utility.saveIntPref(this,sp,0);
            });
            ddp_tv_prompt.setText(dialog_prompt);
            ddp_delete.setOnClickListener(view -> {
                dialog.dismiss();
                if(request_code==1)
                    deleteSelectedData();
                else if(request_code==2)
                    deleteCompletedData();
                else if(request_code==3)
                    deleteListData();
            });
            dialog.show();
            // The window size is set after show: 95% of the screen width and the content's height.
            // On a 1080-pixel-wide screen that is 1026 pixels.
            Window window = dialog.getWindow();
            window.setLayout((int) (EditActivity.getScreenWidth(MainActivity.this) * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        else {
            if(request_code==1)
                deleteSelectedData();
            else if(request_code==2)
                deleteCompletedData();
            else if(request_code==3)
                deleteListData();
        }
    }
    /**
     * Deletes the selected notes and their notifications from the database and cancels each of
     * their alarms. It then removes the notes from the arrays and leaves selection mode. Each id
     * is looked up among the open notes first, then the completed ones, so a mixed selection is
     * handled. Database exceptions are caught, and the array removal below still runs.
     */
    private void deleteSelectedData(){
        try {
            db.open();
            db.removeAllSelectedNotes(al_list_selected_rowid);
            db.removeAllSelectedNotesNotifs(al_list_selected_rowid);
            for (int i = 0; i < al_list_selected_rowid.size(); i++) {
                if (al_list_items_rowid.contains(al_list_selected_rowid.get(i))) {
                    ArrayList<Integer> notifIdList = al_list_items_notifs_id.get(al_list_items_rowid.indexOf(al_list_selected_rowid.get(i)));
                    for (int j = 0; j < notifIdList.size(); j++) {
                        new AlarmDropper(MainActivity.this, notifIdList.get(j));
                    }
                } else if (al_list_items_completed_rowid.contains(al_list_selected_rowid.get(i))) {
                    ArrayList<Integer> notifIdList = al_list_items_completed_notifs_id.get(al_list_items_completed_rowid.indexOf(al_list_selected_rowid.get(i)));
                    for (int j = 0; j < notifIdList.size(); j++) {
                        new AlarmDropper(MainActivity.this, notifIdList.get(j));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            db.close();
        }
        // Positions are looked up again for each id because each removal shifts the later indexes.
        // With open row ids [7, 3, 9] and selection [3, 9], id 3 is removed at index 1, leaving
        // [7, 9], and id 9 is then found at index 1.
        for (int i = 0; i < al_list_selected_rowid.size(); i++) {
            if (al_list_items_rowid.contains(al_list_selected_rowid.get(i))) {
                int index_al_list_selected_rowid = al_list_items_rowid.indexOf(al_list_selected_rowid.get(i));
                al_list_items.remove(index_al_list_selected_rowid);
                al_list_items_desc.remove(index_al_list_selected_rowid);
                al_list_items_date.remove(index_al_list_selected_rowid);
                al_list_items_date_created.remove(index_al_list_selected_rowid);
                al_list_items_date_edited.remove(index_al_list_selected_rowid);
                al_list_items_rowid.remove(index_al_list_selected_rowid);
                al_list_items_notifs_id.remove(index_al_list_selected_rowid);
            } else if (al_list_items_completed_rowid.contains(al_list_selected_rowid.get(i))) {
                int index_al_list_selected_rowid_completed = al_list_items_completed_rowid.indexOf(al_list_selected_rowid.get(i));
                al_list_items_completed.remove(index_al_list_selected_rowid_completed);
                al_list_items_completed_desc.remove(index_al_list_selected_rowid_completed);
                al_list_items_completed_date.remove(index_al_list_selected_rowid_completed);
                al_list_items_completed_date_created.remove(index_al_list_selected_rowid_completed);
                al_list_items_completed_date_edited.remove(index_al_list_selected_rowid_completed);
                al_list_items_completed_rowid.remove(index_al_list_selected_rowid_completed);
                al_list_items_completed_notifs_id.remove(index_al_list_selected_rowid_completed);
            }
        }
        // An adapter is reattached only when its list still has items; an emptied adapter is
        // cleared instead.
        adapter_hlv.notifyDataSetChanged();
        if (al_list_items.size() != 0)
            lv_timer.setAdapter(adapter_hlv);
        if (al_list_items.size() == 0) {
            adapter_hlv.clear();
            adapter_hlv.notifyDataSetChanged();
        }
        adapter_hlv_completed.notifyDataSetChanged();
        if (al_list_items_completed.size() != 0)
            lv_timer_completed.setAdapter(adapter_hlv_completed);
        if (al_list_items_completed.size() == 0) {
            adapter_hlv_completed.clear();
            adapter_hlv_completed.notifyDataSetChanged();
        }
        // The selection is emptied because its notes no longer exist. Selection mode then ends,
        // and taskListCheck reapplies the icon visibility for the list type.
        al_list_selected_rowid.clear();
        validateCompletedText();
        toggleCompleted();
        toggleNoTimerText();
        taskListCheck();
        iv_delete.setVisibility(View.GONE);
        iv_share.setVisibility(View.GONE);
        btn_addtimer.setVisibility(View.VISIBLE);
        keepSelecting = false;
        longClickPressedToSelect = false;
    }

    /**
     * Deletes every completed note of the shown list, with its notifications, from the database
     * and cancels each of their alarms. It then empties all seven completed arrays. The database
     * part sits in a try whose exceptions are ignored, so the arrays are emptied even if it fails.
     */
    private void deleteCompletedData(){
        try {
        db.open();
        db.removeAllSelectedNotes(al_list_items_completed_rowid);
        db.removeAllSelectedNotesNotifs(al_list_items_completed_rowid);

        for (int i = 0; i < al_list_items_completed_notifs_id.size(); i++) {
            ArrayList<Integer> notifIdList = al_list_items_completed_notifs_id.get(i);
            for (int j = 0; j < notifIdList.size(); j++) {
                new AlarmDropper(MainActivity.this, notifIdList.get(j));
            }
        }
        }
        catch (Exception e){} finally {
            db.close();
        }
        // The database calls above take these row id and alarm id lists as input, so the lists are
        // emptied only afterwards.
        al_list_items_completed.clear();
        al_list_items_completed_desc.clear();
        al_list_items_completed_date.clear();
        al_list_items_completed_rowid.clear();
        al_list_items_completed_date_created.clear();
        al_list_items_completed_date_edited.clear();
        al_list_items_completed_notifs_id.clear();
        adapter_hlv_completed.notifyDataSetChanged();
        adapter_hlv_completed.clear();
        adapter_hlv_completed.notifyDataSetChanged();
        validateCompletedText();
        toggleCompleted();
        toggleNoTimerText();
    }

    /**
     * Deletes the shown list and its notes' notifications, cancels the alarms of all its notes,
     * then shows a neighbouring list. The list is removed from the menu arrays first, so the
     * neighbour is chosen from the lists that remain.
     */
    private void deleteListData(){
        int index_al_menu_items_id = al_menu_items_id.indexOf(list_selected_item);
        al_menu_items.remove(index_al_menu_items_id);
        al_menu_items_id.remove(index_al_menu_items_id);
        try {
        db.open();
        db.removeList(list_selected_item);
        db.removeAllNotificationsFromList(list_selected_item);
        for (int i = 0; i < al_list_items_notifs_id.size(); i++) {
            ArrayList<Integer> notifIdList = al_list_items_notifs_id.get(i);
            for (int j = 0; j < notifIdList.size(); j++) {
                new AlarmDropper(MainActivity.this, notifIdList.get(j));
            }
        }
        for (int i = 0; i < al_list_items_completed_notifs_id.size(); i++) {
            ArrayList<Integer> notifIdList = al_list_items_completed_notifs_id.get(i);
            for (int j = 0; j < notifIdList.size(); j++) {
                new AlarmDropper(MainActivity.this, notifIdList.get(j));
            }
        }
        } catch (Exception e) {} finally {
            db.close();
        }
        // The list above the deleted one is shown; if the first list was deleted, the new first
        // list is shown. With ids [1, 4, 6], deleting 4 (index 1) selects 1, while deleting 1
        // (index 0) leaves [4, 6] and selects 4.
        if (index_al_menu_items_id != 0) {
            list_selected_item = al_menu_items_id.get(index_al_menu_items_id - 1);
            list_title = al_menu_items.get(index_al_menu_items_id - 1);
        } else {
            list_selected_item = al_menu_items_id.get(index_al_menu_items_id);
            list_title = al_menu_items.get(index_al_menu_items_id);
        }
        setHomeTitle(list_title);
        getListData(list_selected_item);
        validateCompletedText();
        toggleCompleted();
        toggleNoTimerText();
    }

    /**
     * Sorts the open notes, then the completed notes, by their date field in ascending order,
     * swapping a dates list and all seven parallel lists together. Dates are parsed as day, short
     * English month and year. An empty or unreadable date gets a fixed far-future date, so such
     * notes sort after any earlier dated note.
     */
    private void sortData() {
        ArrayList<java.util.Date> dates = new ArrayList<java.util.Date>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        for (int i = 0; i < al_list_items_date.size(); i++) {
            try {
                dates.add(sdf.parse(al_list_items_date.get(i)));
            } catch (Exception e) {
                try {
                    dates.add(sdf.parse("01 Jan 2099"));
                } catch (Exception e2) {
                }
            }
        }
        // For each i, every j before the last index is compared, and the pair is swapped when note
        // j's date is later than note i's. With dates 3, 2, 1, step i=1 gives 2, 3, 1, and step
        // i=2 gives 1, 3, 2 and then 1, 2, 3.
        for (int i = 0; i < al_list_items_date.size(); i++) {
            for (int j = 0; j < (al_list_items_date.size()) - 1; j++) {
                if (dates.get(j).compareTo(dates.get(i)) > 0) {
                    java.util.Date temp_date = dates.get(i);
                    dates.set(i, dates.get(j));
                    dates.set(j, temp_date);

                    String temp_1 = al_list_items.get(i);
                    al_list_items.set(i, al_list_items.get(j));
                    al_list_items.set(j, temp_1);

                    String temp_2 = al_list_items_desc.get(i);
                    al_list_items_desc.set(i, al_list_items_desc.get(j));
                    al_list_items_desc.set(j, temp_2);

                    String temp_3 = al_list_items_date.get(i);
                    al_list_items_date.set(i, al_list_items_date.get(j));
                    al_list_items_date.set(j, temp_3);

                    String temp_4 = al_list_items_date_created.get(i);
                    al_list_items_date_created.set(i, al_list_items_date_created.get(j));
                    al_list_items_date_created.set(j, temp_4);

                    String temp_5 = al_list_items_date_edited.get(i);
                    al_list_items_date_edited.set(i, al_list_items_date_edited.get(j));
                    al_list_items_date_edited.set(j, temp_5);

                    int temp_6 = al_list_items_rowid.get(i);
                    al_list_items_rowid.set(i, al_list_items_rowid.get(j));
                    al_list_items_rowid.set(j, temp_6);

                    ArrayList<Integer> temp_7 = al_list_items_notifs_id.get(i);
                    al_list_items_notifs_id.set(i, al_list_items_notifs_id.get(j));
                    al_list_items_notifs_id.set(j, temp_7);
                }
            }
        }
        // The adapter is notified instead of rebuilt, since only the order of the arrays changed.
        adapter_hlv.notifyDataSetChanged();

        // The same procedure runs for the completed notes, with a fresh dates list.
        dates = new ArrayList<java.util.Date>();
        sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        for (int i = 0; i < al_list_items_completed_date.size(); i++) {
            try {
                dates.add(sdf.parse(al_list_items_completed_date.get(i)));
            } catch (Exception e) {
                try {
                    dates.add(sdf.parse("01 Jan 2099"));
                } catch (Exception e2) {
                }
            }
        }
        for (int i = 0; i < al_list_items_completed_date.size(); i++) {
            for (int j = 0; j < (al_list_items_completed_date.size()) - 1; j++) {
                if (dates.get(j).compareTo(dates.get(i)) > 0) {
                    java.util.Date temp_date = dates.get(i);
                    dates.set(i, dates.get(j));
                    dates.set(j, temp_date);

                    String temp_1 = al_list_items_completed.get(i);
                    al_list_items_completed.set(i, al_list_items_completed.get(j));
                    al_list_items_completed.set(j, temp_1);

                    String temp_2 = al_list_items_completed_desc.get(i);
                    al_list_items_completed_desc.set(i, al_list_items_completed_desc.get(j));
                    al_list_items_completed_desc.set(j, temp_2);

                    String temp_3 = al_list_items_completed_date.get(i);
                    al_list_items_completed_date.set(i, al_list_items_completed_date.get(j));
                    al_list_items_completed_date.set(j, temp_3);

                    String temp_4 = al_list_items_completed_date_created.get(i);
                    al_list_items_completed_date_created.set(i, al_list_items_completed_date_created.get(j));
                    al_list_items_completed_date_created.set(j, temp_4);

                    String temp_5 = al_list_items_completed_date_edited.get(i);
                    al_list_items_completed_date_edited.set(i, al_list_items_completed_date_edited.get(j));
                    al_list_items_completed_date_edited.set(j, temp_5);

                    int temp_6 = al_list_items_completed_rowid.get(i);
                    al_list_items_completed_rowid.set(i, al_list_items_completed_rowid.get(j));
                    al_list_items_completed_rowid.set(j, temp_6);

                    ArrayList<Integer> temp_7 = al_list_items_completed_notifs_id.get(i);
                    al_list_items_completed_notifs_id.set(i, al_list_items_completed_notifs_id.get(j));
                    al_list_items_completed_notifs_id.set(j, temp_7);
                }
            }
        }
        adapter_hlv_completed.notifyDataSetChanged();
    }

    /**
     * Shows the about dialog at full width with a transparent window background, then wires its
     * buttons to share, browser, store and email intents.
     */
    private void showAbout() {
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_about);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

        TextView about_version = dialog.findViewById(R.id.about_version);
        about_version.setText("Version 2.8.18");

        dialog.findViewById(R.id.about_share).setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I'm using Simple Notes app. It's amazing, check here - https://play.google.com/store/apps/details?id=com.soltavia.simplenotes");
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
        });
        dialog.findViewById(R.id.about_privacypolicy).setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/gview?embedded=true&url=http://203.0.113.10/privacypolicies/simplenotes.pdf"));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setPackage("com.android.chrome");
            // A fixed browser package is asked for first; if it is not installed, the package is
            // cleared so that any app that handles the link can open it.
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
                // Chrome browser not available, so let the user choose instead
                browserIntent.setPackage(null);
                startActivity(browserIntent);
            }
        });
        dialog.findViewById(R.id.about_donate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://donate.example/simplenotes"));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.setPackage("com.android.chrome");
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    // Chrome browser not available, so let the user choose instead
                    browserIntent.setPackage(null);
                    startActivity(browserIntent);
                }
            }
        });
        // The market scheme opens this app's store page, using the running package name.
        dialog.findViewById(R.id.about_rate).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))));
        dialog.findViewById(R.id.about_update).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))));
        dialog.findViewById(R.id.about_publisher).setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Publisher"))));
        dialog.findViewById(R.id.about_feedback).setOnClickListener(view -> {
            // ACTION_SENDTO with a bare mailto URI limits the choice to email apps; the address
            // and subject come from the extras.
            Intent feedback = new Intent(Intent.ACTION_SENDTO);
            feedback.setData(Uri.parse("mailto:"));
            feedback.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            feedback.putExtra(Intent.EXTRA_SUBJECT, "Feedback on SimpleNotes v2.8.18");
            startActivity(feedback);
        });
    }

    /**
     * Called when a row's check icon is tapped. Outside selection mode it moves the note between
     * the open and completed arrays; in selection mode it acts like a tap on the row. The move is
     * posted to a Handler on the calling thread's looper, so it runs after the current event
     * handling returns.
     */
    @Override
    public void onCheckClick(int pos, boolean isCompleted) {
        if (!keepSelecting) {
            if (!isCompleted) {
                //Incomplete -> Complete
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            db.open();
                            // Completing a note marks it in the database and cancels all of its
                            // alarms.
                            db.completeNote(al_list_items_rowid.get(pos));
                            ArrayList<Integer> notifIdList = al_list_items_notifs_id.get(pos);
                            for (int i = 0; i < notifIdList.size(); i++) {
                                new AlarmDropper(MainActivity.this, notifIdList.get(i));
                            }
                        } catch (Exception e) {
                        } finally {
                            db.close();
                        }
                        // The note is copied to the top of the completed arrays before it is
                        // removed from the open ones; removing it first would make pos point at
                        // another note.
                        al_list_items_completed.add(0, al_list_items.get(pos));
                        al_list_items_completed_desc.add(0, al_list_items_desc.get(pos));
                        al_list_items_completed_date.add(0, al_list_items_date.get(pos));
                        al_list_items_completed_date_created.add(0, al_list_items_date_created.get(pos));
                        al_list_items_completed_date_edited.add(0, al_list_items_date_edited.get(pos));
                        al_list_items_completed_rowid.add(0, al_list_items_rowid.get(pos));
                        al_list_items_completed_notifs_id.add(0, al_list_items_notifs_id.get(pos));
                        // setAdapter covers the case where the completed list had no adapter
                        // because it was empty.
                        lv_timer_completed.setAdapter(adapter_hlv_completed);
                        adapter_hlv_completed.notifyDataSetChanged();
                        // When the last open note moves, every open array and the adapter are
                        // cleared instead of removing by position.
                        if (al_list_items.size() == 1) {
                            al_list_items.clear();
                            al_list_items_desc.clear();
                            al_list_items_date.clear();
                            al_list_items_date_created.clear();
                            al_list_items_date_edited.clear();
                            al_list_items_rowid.clear();
                            al_list_items_notifs_id.clear();
                            adapter_hlv.clear();
                            adapter_hlv.notifyDataSetChanged();
                        } else {
                            al_list_items.remove(pos);
                            al_list_items_desc.remove(pos);
                            al_list_items_date.remove(pos);
                            al_list_items_date_created.remove(pos);
                            al_list_items_date_edited.remove(pos);
                            al_list_items_rowid.remove(pos);
                            al_list_items_notifs_id.remove(pos);
                            adapter_hlv.notifyDataSetChanged();
                            lv_timer.setAdapter(adapter_hlv);
                        }
                        validateCompletedText();
                        toggleCompleted();
                        toggleNoTimerText();
                    }
                });
            } else {
                //Complete -> Incomplete
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            db.open();
                            // Reopening a note marks it open in the database and sets its alarms
                            // again from the stored date, time, repeat and repeat end of each
                            // notification id.
                            db.incompleteNote(al_list_items_completed_rowid.get(pos));
                            ArrayList<Integer> currentCompletedNoteNotifId = al_list_items_completed_notifs_id.get(pos);
                            ArrayList<String> currentCompletedNoteNotifDate = new ArrayList<>();
                            ArrayList<String> currentCompletedNoteNotifTime = new ArrayList<>();
                            ArrayList<String> currentCompletedNoteNotifRepeat = new ArrayList<>();
                            ArrayList<String> currentCompletedNoteNotifRepeatEnd = new ArrayList<>();
                            // Returns 4 entries per notification id: date, time, repeat and repeat end.
                            // For example, 2 ids give 8 entries. These entries are matched to the
                            // ids by index to set the alarms again.
                            ArrayList<String> currentListCompletedNoteNotifDateTime = db.getCorrespondingDateTimeFromNotifId(al_list_items_completed_notifs_id.get(pos));
                            for (int i = 0; i < currentListCompletedNoteNotifDateTime.size(); i += 4) {
                                currentCompletedNoteNotifDate.add(currentListCompletedNoteNotifDateTime.get(i));
                                currentCompletedNoteNotifTime.add(currentListCompletedNoteNotifDateTime.get(i + 1));
                                currentCompletedNoteNotifRepeat.add(currentListCompletedNoteNotifDateTime.get(i + 2));
                                currentCompletedNoteNotifRepeatEnd.add(currentListCompletedNoteNotifDateTime.get(i + 3));
                            }
                            // Alarm i uses the i-th id with the i-th group of four entries; an
                            // index that is out of range throws, and the catch skips the remaining
                            // alarms.
                            for (int i = 0; i < currentCompletedNoteNotifId.size(); i++) {
                                new AlarmSetter(MainActivity.this, currentCompletedNoteNotifId.get(i), currentCompletedNoteNotifDate.get(i), currentCompletedNoteNotifTime.get(i), currentCompletedNoteNotifRepeat.get(i), currentCompletedNoteNotifRepeatEnd.get(i));
                            }
                        } catch (Exception e) {
                        } finally {
                            db.close();
                        }
                        // Mirrors the completing branch: the note is copied to the top of the open
                        // arrays, then removed from the completed ones.
                        al_list_items.add(0, al_list_items_completed.get(pos));
                        al_list_items_desc.add(0, al_list_items_completed_desc.get(pos));
                        al_list_items_date.add(0, al_list_items_completed_date.get(pos));
                        al_list_items_date_created.add(0, al_list_items_completed_date_created.get(pos));
                        al_list_items_date_edited.add(0, al_list_items_completed_date_edited.get(pos));
                        al_list_items_rowid.add(0, al_list_items_completed_rowid.get(pos));
                        al_list_items_notifs_id.add(0, al_list_items_completed_notifs_id.get(pos));
                        lv_timer.setAdapter(adapter_hlv);
                        adapter_hlv.notifyDataSetChanged();
                        if (al_list_items_completed.size() == 1) {
                            al_list_items_completed.clear();
                            al_list_items_completed_desc.clear();
                            al_list_items_completed_date.clear();
                            al_list_items_completed_date_created.clear();
                            al_list_items_completed_date_edited.clear();
                            al_list_items_completed_rowid.clear();
                            al_list_items_completed_notifs_id.clear();
                            adapter_hlv_completed.clear();
                            adapter_hlv_completed.notifyDataSetChanged();
                        } else {
                            al_list_items_completed.remove(pos);
                            al_list_items_completed_desc.remove(pos);
                            al_list_items_completed_date.remove(pos);
                            al_list_items_completed_date_created.remove(pos);
                            al_list_items_completed_date_edited.remove(pos);
                            al_list_items_completed_rowid.remove(pos);
                            al_list_items_completed_notifs_id.remove(pos);
                            adapter_hlv_completed.notifyDataSetChanged();
                            lv_timer_completed.setAdapter(adapter_hlv_completed);
                        }
                        validateCompletedText();
                        toggleCompleted();
                        toggleNoTimerText();
                    }
                });
            }
        } else if (keepSelecting) {
            // keepSelecting is true here, so tapping the icon toggles the note's selection, like a
            // tap on its row.
            itemClickToSelect(pos, isCompleted);
        }
    }

    /**
     * pos is the tapped row of the menu, which follows al_menu_items order, so it maps to the
     * list's row id by index.
     */
    @Override
    public void onMenuClick(int pos) {
        list_selected_item = al_menu_items_id.get(pos);
        list_title = al_menu_items.get(pos);
        setHomeTitle(list_title);
        getListData(list_selected_item);
        dialogMenu.dismiss();
    }

    /**
     * Applies results by request code: 101 rename, 102 new list, 103 and 104 edits of a completed
     * or open note, 105 return from search, 106 return from settings. Whatever the code, the
     * completed header, its expanded state and the empty text are refreshed at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new name replaces the shown list's entry in al_menu_items and the title; the menu
        // picks it up the next time it is built.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("value");
                //perform rename operation
                al_menu_items.set(al_menu_items_id.indexOf(list_selected_item), result);
                setHomeTitle(result);
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("value");
                //perform create new list operation
                if (!result.trim().equals("")) {
                    adapterML.add(result);
                    adapterML.notifyDataSetChanged();
                    lv_menu.setAdapter(adapterML);
                    int value_row_id = data.getIntExtra("value_row_id", -1);
                    al_menu_items_id.add(value_row_id);
                    list_selected_item = al_menu_items_id.get(al_menu_items_id.size() - 1);
                    setHomeTitle(result);
                    getListData(list_selected_item);
                    //reset sort but not db's
                    sortby = 0;
                }
            }
        } else if (requestCode == 103) {
            // value_survive 1, the default, means the note still exists, and its fields are
            // written back at value_position. 0 means the editor removed the note, so its entries
            // are removed from every completed array. The row id and creation time are not changed
            // on an update.
            int newSurvive = data.getIntExtra("value_survive", 1);
            int pos = data.getIntExtra("value_position", 1);
            if (newSurvive == 1) {
                al_list_items_completed.set(pos, data.getStringExtra("value_title"));
                al_list_items_completed_desc.set(pos, data.getStringExtra("value_desc"));
                al_list_items_completed_date.set(pos, data.getStringExtra("value_date"));
                al_list_items_completed_date_edited.set(pos, data.getStringExtra("value_date_edited"));
                al_list_items_completed_notifs_id.set(pos, data.getIntegerArrayListExtra("value_notifs_id"));
                // An edited date can move the note under date sort, so the arrays are sorted
                // again.
                if (sortby == 1)
                    sortData();
            } else if (newSurvive == 0) {
                al_list_items_completed.remove(pos);
                al_list_items_completed_desc.remove(pos);
                al_list_items_completed_date.remove(pos);
                al_list_items_completed_date_created.remove(pos);
                al_list_items_completed_date_edited.remove(pos);
                al_list_items_completed_rowid.remove(pos);
                al_list_items_completed_notifs_id.remove(pos);
            }
            adapter_hlv_completed.notifyDataSetChanged();
            if (al_list_items_completed.size() != 0)
                lv_timer_completed.setAdapter(adapter_hlv_completed);
            // An emptied list also clears its adapter.
            if (al_list_items_completed.size() == 0) {
                al_list_items_completed.clear();
                al_list_items_completed_desc.clear();
                al_list_items_completed_date.clear();
                al_list_items_completed_rowid.clear();
                al_list_items_completed_date_created.clear();
                al_list_items_completed_date_edited.clear();
                al_list_items_completed_notifs_id.clear();
                adapter_hlv_completed.clear();
                adapter_hlv_completed.notifyDataSetChanged();
            }
        } else if (requestCode == 104) {
            // Same handling for open notes, including new notes from the add button, which sit at
            // position 0.
            int newSurvive = data.getIntExtra("value_survive", 1);
            int pos = data.getIntExtra("value_position", 1);
            if (newSurvive == 1) {
                al_list_items.set(pos, data.getStringExtra("value_title"));
                al_list_items_desc.set(pos, data.getStringExtra("value_desc"));
                al_list_items_date.set(pos, data.getStringExtra("value_date"));
                al_list_items_date_edited.set(pos, data.getStringExtra("value_date_edited"));
                al_list_items_notifs_id.set(pos, data.getIntegerArrayListExtra("value_notifs_id"));
                if (sortby == 1)
                    sortData();
            } else if(newSurvive == 0){
                al_list_items.remove(pos);
                al_list_items_desc.remove(pos);
                al_list_items_date.remove(pos);
                al_list_items_date_created.remove(pos);
                al_list_items_date_edited.remove(pos);
                al_list_items_rowid.remove(pos);
                al_list_items_notifs_id.remove(pos);
            }
            adapter_hlv.notifyDataSetChanged();
            if (al_list_items.size() != 0)
                lv_timer.setAdapter(adapter_hlv);
            if (al_list_items.size() == 0) {
                al_list_items.clear();
                al_list_items_desc.clear();
                al_list_items_date.clear();
                al_list_items_date_created.clear();
                al_list_items_date_edited.clear();
                al_list_items_rowid.clear();
                al_list_items_notifs_id.clear();
                adapter_hlv.clear();
                adapter_hlv.notifyDataSetChanged();
            }
        } else if (requestCode == 105){
            // The shown list is reloaded from the database after search.
            getListData(list_selected_item);
        } else if (requestCode == 106) {
            // A changed theme needs recreate, which runs onCreate again with the new theme and, if
            // enabled, the biometric prompt.
            if(appliedTheme!=Utility.fetchIntPref(MainActivity.this,sp_theme)) {
                recreate();
            }
        }
        validateCompletedText();
        toggleCompleted();
        toggleNoTimerText();
    }
    /**
     * In selection mode, back ends the selection and empties it instead of leaving the activity;
     * otherwise it falls back to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (keepSelecting) {
            resetCheckBoxViewsToCircles();
            al_list_selected_rowid.clear();
            keepSelecting = false;

            try {
                for (int i = 0; i < lv_timer.getAdapter().getCount(); i++) {
                    ImageView hlv_iv_check = lv_timer.getChildAt(i).findViewById(R.id.hlv_iv_check);
                    hlv_iv_check.setImageResource(R.drawable.ic_round_no);
                    hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.Gray));
                }
            } catch (Exception e) {
            }
            try{
                for (int i = 0; i < lv_timer_completed.getAdapter().getCount(); i++) {
                    ImageView hlv_iv_check = lv_timer_completed.getChildAt(i).findViewById(R.id.hlv_iv_check);
                    hlv_iv_check.setImageResource(R.drawable.ic_round_yes);
                    hlv_iv_check.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                }
            } catch (Exception e) {
            }
            iv_delete.setVisibility(View.GONE);
            iv_share.setVisibility(View.GONE);
            btn_addtimer.setVisibility(View.VISIBLE);
        }else
            super.onBackPressed();
    }

    /**
     * Each lifecycle step is reported to the application controller, through methods named after
     * the framework's activity lifecycle callbacks.
     */
    @Override
    protected void onStart() {
        super.onStart();
        controller.onActivityStarted(this);
    }
    @Override
    protected void onResume() {
        // Reported only after an onStop, and the flag is cleared so that one stop leads to one
        // report.
        if(checkBiometricOnResume) {
            controller.onActivityResumed(this);
            checkBiometricOnResume = false;
        }
        super.onResume();
    }
    @Override
    protected void onPause() {
        controller.onActivityPaused(this);
        super.onPause();
    }
    @Override
    protected void onStop() {
        // Set before reporting the stop, so that the next onResume reports to the controller.
        checkBiometricOnResume = true;
        controller.onActivityStopped(this);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        controller.onActivityDestroyed(this);
        super.onDestroy();
    }

}
