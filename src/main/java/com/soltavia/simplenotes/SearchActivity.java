/*
 * Runs a note search screen where each edit to the text field schedules a database search 200 ms
 * later, and the search key or button runs one at once. Each search is a PerformSearchAsync task.
 * Its onPreExecute clears the shown list and reads the field, doInBackground queries DBAdapter
 * with the trimmed text, and onPostExecute installs the results unless a newer search has marked
 * the task canceled. Clicking a result opens EditActivity with that entry's fields, and an OK
 * result from it reruns the search. Lifecycle callbacks are forwarded to AppController, with
 * resume forwarded only after a stop.
 */
package com.soltavia.simplenotes;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    /**
     * Application object cast to AppController; it receives this screen's lifecycle events.
     */
    private AppController controller;

    private SpecialHeightListView lv_search;
    private EditText et_search;

    private DBAdapter db;
    /**
     * Indexed by item clicks; onPostExecute replaces it with the finished task's results list, and
     * onPreExecute empties it.
     */
    private ArrayList<DataSearchList> dataSearchLists;
    private AdapterSearchListView adapter_slv;

    //preferences
    private final String PrefName = "myNotesPref";
    private final String PrefNamePrivacy = "myNotesPrefPrivacy";
    private final String sp_privacy_biometrics = "KEY_BIOMETRICS";
    private final String sp_privacy_biometrics_timeout = "KEY_BIOMETRICS_TIMEOUT";
    private final String sp_privacy_biometrics_last_access = "KEY_BIOMETRICS_LAST_ACCESS";
    /**
     * Set in onStop and cleared in onResume, so controller.onActivityResumed runs only when
     * resuming after a stop, not on the first resume or after a plain pause.
     */
    private boolean checkBiometricOnResume = false;
    private final String sp_theme = "KEY_LIGHTTHEME";

    /**
     * The most recently started task; performSearch marks it canceled before scheduling the next
     * one.
     */
    private PerformSearchAsync search = null;
    /**
     * Created on the main thread with the activity, so posted searches start there, where
     * AsyncTask.execute must be called.
     */
    private final Handler searchHandler = new Handler();
    /**
     * Wait applied only to searches triggered by typing.
     */
    private int DEFAULT_SEARCH_DELAY_MILLIS = 200;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView; stored 1 means dark, and anything else,
        // including the -1 returned for an unset key, means light.
        if (Utility.fetchIntPref(this, sp_theme) == 1) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme_Light);
        }
        controller = (AppController) getApplicationContext();

        setContentView(R.layout.activity_search);
        // Reads the card background color from the theme applied above, so the status bar matches
        // it.
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.ColorCardBackground, typedValue, true);
        int color = typedValue.data;

        //add statusbar color
        Window window = this.getWindow();
        // Clearing translucency and enabling bar backgrounds are needed for setStatusBarColor to
        // take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        db = new DBAdapter(SearchActivity.this);

        dataSearchLists = new ArrayList<>();

        lv_search = findViewById(R.id.lv_search);
        lv_search.setOnItemClickListener(itemClick_lv_search);
        et_search = findViewById(R.id.search_et);
        et_search.addTextChangedListener(et_search_text_watcher);
        et_search.setOnEditorActionListener(et_search_editor_action_listener);
        RelativeLayout iv_close = findViewById(R.id.search_iv_close);
        // Hides the keyboard before finishing so it does not stay open over the previous screen.
        iv_close.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            finish();
        });
        RelativeLayout iv_search = findViewById(R.id.search_iv);
        iv_search.setOnClickListener(view -> {
            // The button searches with no delay.
            performSearch(false);
        });

        // Focuses the field and forces the keyboard open so the user can type at once.
        et_search.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    TextWatcher et_search_text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Every change reschedules the search, so typing three letters 100 ms apart runs one
            // search 200 ms after the last letter.
            performSearch(true);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    TextView.OnEditorActionListener et_search_editor_action_listener = (textView, id, keyEvent) -> {
        // Only the Search action is consumed; returning false leaves other actions to their
        // default handling.
        if (id == EditorInfo.IME_ACTION_SEARCH) {
            //hide soft keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

            performSearch(false);
            return true;
        }
        return false;
    };

    AdapterView.OnItemClickListener itemClick_lv_search = (parent, view, position, id) -> {
        // The position matches dataSearchLists because onPostExecute builds the adapter from that
        // same list.
        gotoEditActivity(position);
    };

    //opens EditActivity with clicked note details
    void gotoEditActivity(int position) {
        // Each extra comes from the clicked entry, except value_pos, which is always -1 from this
        // screen.
        Intent intent = new Intent(SearchActivity.this, EditActivity.class)
                .putExtra("value_pos", -1)
                .putExtra("value_listid", dataSearchLists.get(position).listId)
                .putExtra("value_dbrow", dataSearchLists.get(position).item.rowId)
                .putExtra("value_title", dataSearchLists.get(position).item.title)
                .putExtra("value_desc", dataSearchLists.get(position).item.description)
                .putExtra("value_date", dataSearchLists.get(position).item.date)
                .putExtra("value_date_edited", dataSearchLists.get(position).item.dateEdited)
                .putExtra("value_completed", dataSearchLists.get(position).item.isCompleted);

        // Request code 105 is matched in onActivityResult.
        startActivityForResult(intent, 105);
    }

    //search again when EditActivity returns RESULT_OK
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or another request code leaves the results as they are; an OK result reruns the
        // search immediately so edits show up.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            performSearch(false);
        }
    }

    /**
     * Runs one search: UI setup, then the database query off the main thread, then display on the
     * main thread.
     */
    private class PerformSearchAsync extends AsyncTask<Void, Void, String> {

        /**
         * Read on the UI thread in onPreExecute and trimmed in the background.
         */
        String str;
        /**
         * Set and read only on the UI thread; it suppresses display but does not stop
         * doInBackground.
         */
        private boolean canceled = false;
        /**
         * Starts empty, so a blank query or a query that throws leaves an empty result.
         */
        private ArrayList<DataSearchList> results = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Drops the old results and adapter so stale entries disappear while the new search
            // runs.
            dataSearchLists.clear();
            lv_search.setAdapter(null);
            str = et_search.getText().toString();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Whitespace-only text does no query; for example "  ab " is searched as "ab".
            str = str.trim();
            if (str.length() > 0) {
                try {
                    // The database is opened and closed for each search.
                    db.open();
                    // Kept in the task; onPostExecute hands it to the screen on the UI thread, so
                    // item clicks never see a list that a background search replaced.
                    results = db.getSearchList(str);
                    db.close();
                    System.out.println(results.size() + " results found");
                } catch (Exception e) {
                    // On failure the stack trace is printed and results keeps its earlier value.
                    e.printStackTrace();
                }
            }
            // The result is always null; onPostExecute reads the results field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A canceled task leaves the screen as the newer task's onPreExecute left it.
            if (!canceled) {
                dataSearchLists = results;
                //ListView
                adapter_slv = new AdapterSearchListView(SearchActivity.this, dataSearchLists);
                // With no results the adapter stays null and the list shows nothing.
                if (dataSearchLists.size() != 0) {
                    lv_search.setAdapter(adapter_slv);
                }
            }
        }

        /**
         * This no-argument cancel is separate from AsyncTask.cancel(boolean); it only sets the
         * flag checked in onPostExecute.
         */
        public void cancel() {
            this.canceled = true;
        }
    }

    /**
     * Schedules a search on the main handler, after DEFAULT_SEARCH_DELAY_MILLIS when useDelay is
     * true and otherwise with zero delay, which still runs on a later loop pass.
     */
    void performSearch(boolean useDelay) {
        // The most recently created task is marked, and searches posted but not yet started are
        // dropped, so only the newest search shows its result.
        if (search != null)
            search.cancel();
        // Removes every pending post on this handler; the only posts made to it are searches.
        searchHandler.removeCallbacksAndMessages(null);

        int delay = 0;
        if (useDelay)
            delay = DEFAULT_SEARCH_DELAY_MILLIS;

        searchHandler.postDelayed(() -> {
            // The task is created inside the runnable, so search always refers to the newest task
            // that actually started.
            search = new PerformSearchAsync();
            search.execute();
        }, delay);
    }

    @Override
    protected void onStart() {
        // Each lifecycle callback reports this activity to the controller.
        controller.onActivityStarted(SearchActivity.this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (checkBiometricOnResume) {
            // Reached only after onStop has set the flag.
            controller.onActivityResumed(SearchActivity.this);
            checkBiometricOnResume = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        controller.onActivityPaused(SearchActivity.this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Set before stopping so the next onResume forwards to the controller.
        checkBiometricOnResume = true;
        controller.onActivityStopped(SearchActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        controller.onActivityDestroyed(SearchActivity.this);
        super.onDestroy();
    }
}
