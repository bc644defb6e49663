/*
 * A small screen for naming a list. The launching intent's value extra chooses renaming (101,
 * prefilled from rename_value) or creating (102). On Done, the trimmed name is written through
 * DBAdapter and returned with RESULT_OK, together with the new row ID or -1. Lifecycle callbacks
 * are forwarded to AppController so the biometric lock covers this screen. The resume check waits
 * until the activity has been stopped once.
 */
package com.soltavia.simplenotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CRActivity extends AppCompatActivity
{
    /**
     * Cast from the application context, which assumes the Application class is AppController.
     */
    private AppController controller;

    private DBAdapter db;
    private EditText et_value;

    private final String PrefName = "myNotesPref";
    private final String PrefNamePrivacy = "myNotesPrefPrivacy";
    private final String sp_privacy_biometrics = "KEY_BIOMETRICS";
    private final String sp_privacy_biometrics_timeout = "KEY_BIOMETRICS_TIMEOUT";
    private final String sp_privacy_biometrics_last_access = "KEY_BIOMETRICS_LAST_ACCESS";
    /**
     * Set in onStop and cleared after use, so the first resume after creation skips the lock check
     * and only a return from the stopped state triggers it.
     */
    private boolean checkBiometricOnResume = false;

    private final String sp_theme = "KEY_LIGHTTHEME";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump font interceptor set up in AppController
        // apply to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the inflated views and the attribute
        // lookup below use it; a stored value of 1 selects dark.
        if(Utility.fetchIntPref(this, sp_theme) == 1) setTheme(R.style.AppTheme_Dark);
        else setTheme(R.style.AppTheme_Light);

        controller = ((AppController) getApplicationContext());

        setContentView(R.layout.activity_cr);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // Resolving ColorCardBackground from the active theme makes the status bar match the card
        // color in light or dark mode.
        theme.resolveAttribute(R.attr.ColorCardBackground, typedValue, true);
        @ColorInt int color = typedValue.data;

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        db = new DBAdapter(this);

        RelativeLayout iv_close = findViewById(R.id.cr_iv_close);
        TextView tv_done = findViewById(R.id.cr_tv_done);
        TextView tv_title = findViewById(R.id.cr_tv_title);
        et_value = findViewById(R.id.cr_et_cr);

        final int value = getIntent().getIntExtra("value", 0);

        if(value == 0) finish();
        else if(value == 101)
        {
            tv_title.setText("Rename list");
            et_value.setText(getIntent().getStringExtra("rename_value"));
        }
        else if(value == 102) tv_title.setText("Create new list");

        et_value.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_value, InputMethodManager.SHOW_IMPLICIT);

        iv_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { finish(); }
        });

        tv_done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stays -1 for a rename; createList also returns -1 for an empty name or a failed
                // insert.
                int value_row_id = -1;
                if(value == 101) renameList();
                else if(value == 102) value_row_id = createList();

                Intent returnIntent = new Intent();
                // The result is RESULT_OK whatever the database outcome; the caller receives the
                // trimmed text and the row ID to update its own list.
                returnIntent.putExtra("value", et_value.getText().toString().trim());
                returnIntent.putExtra("value_row_id", value_row_id);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    private int createList()
    {
        int value_row_id = -1;
        String name = et_value.getText().toString().trim();
        if(name.equals("")) return value_row_id;
        try
        {
            db.open();
            value_row_id = db.insertList(name);
            db.close();
        }
        catch (Exception e) { }
        return value_row_id;
    }

    private void renameList()
    {
        String name = et_value.getText().toString().trim();
        try
        {
            db.open();
            Intent intent = getIntent();
            // The target comes from the list_rowid extra, which defaults to -1 when the caller did
            // not supply one.
            db.renameList(intent.getIntExtra("list_rowid", -1), name);
            db.close();
        }
        catch (Exception e) { }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onStart() { controller.onActivityStarted(this); super.onStart(); }

    @Override
    protected void onResume()
    {
        if(checkBiometricOnResume)
        {
            controller.onActivityResumed(this);
            checkBiometricOnResume = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() { controller.onActivityPaused(this); super.onPause(); }

    @Override
    protected void onStop()
    {
        checkBiometricOnResume = true;
        controller.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() { controller.onActivityDestroyed(this); super.onDestroy(); }
}
