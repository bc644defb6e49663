/*
 * Runs the settings screen, which shows and edits integer preferences through Utility: theme,
 * show-last-edited, four delete-confirmation switches, and a biometric lock with a timeout. The
 * theme control saves the flipped value and recreates the activity, so onCreate reapplies the
 * theme from the stored preference. Turning the lock on shows a BiometricPrompt. Only on success
 * does it save lock 1 and timeout 0 and enable the timeout radios, while an error turns the switch
 * back off, which runs the switch's off branch. Saved switch states are restored before their
 * listeners are attached, and lifecycle callbacks are forwarded to AppController as on the search
 * screen.
 */
package com.soltavia.simplenotes;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.concurrent.Executor;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Application object cast to AppController; it receives this screen's lifecycle events.
     */
    private AppController controller;

    private DBAdapter db;
    private RelativeLayout iv_close;
    private Switch switch_privacy_biometrics;
    private RadioGroup radiogroup_privacy;
    private TextView tv_privacy_na;
    //preferences
    private final String PrefName = "myNotesPref";
    private final String PrefNamePrivacy = "myNotesPrefPrivacy";
    private final String sp_privacy_biometrics = "KEY_BIOMETRICS";
    private final String sp_privacy_biometrics_timeout = "KEY_BIOMETRICS_TIMEOUT";
    private final String sp_privacy_biometrics_last_access = "KEY_BIOMETRICS_LAST_ACCESS";
    /**
     * Set in onStop and cleared in onResume and after a successful prompt; while true, the next
     * onResume calls controller.onActivityResumed.
     */
    private boolean checkBiometricOnResume = false;
    /**
     * 1 means dark and any other value means light, mirroring the stored sp_theme value.
     */
    private int appliedTheme = 1;

    private final String sp_theme = "KEY_LIGHTTHEME";
    private final String sp_delete_dialog_single = "KEY_DELETEDIALOG_SINGLE";
    private final String sp_delete_dialog_multiple = "KEY_DELETEDIALOG_MULTIPLE";
    private final String sp_delete_dialog_completed = "KEY_DELETEDIALOG_COMPLETED";
    private final String sp_delete_dialog_list = "KEY_DELETEDIALOG_LIST";
    private final String sp_show_last_edited_edit_page = "KEY_SHOW_LAST_EDITED_EDIT_PAGE";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An unset key returns -1, so a first launch uses the light theme.
        appliedTheme = Utility.fetchIntPref(this, sp_theme);
        if (appliedTheme == 1) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme_Light);
        }
        controller = (AppController) getApplicationContext();

        setContentView(R.layout.activity_settings);
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.ColorCardBackground, typedValue, true);
        int color = typedValue.data;

        //add statusbar color
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        iv_close = findViewById(R.id.settings_iv_close);
        iv_close.setOnClickListener(view -> {
            finish();
        });
        db = new DBAdapter(SettingsActivity.this);

        LinearLayout settings_theme_ll = findViewById(R.id.settings_theme_ll);
        TextView settings_theme_tv = findViewById(R.id.settings_theme_tv);
        if (appliedTheme == 1) {
            settings_theme_tv.setText("Switch to light mode");
        } else {
            settings_theme_tv.setText("Switch to dark mode");
        }
        settings_theme_ll.setOnClickListener(view -> {
            // A dark theme (1) saves -1 for light; any other value, including -1, saves 1 for
            // dark.
            if (appliedTheme == 1) {
                //apply lighttheme
                appliedTheme = -1;
                Utility.saveIntPref(SettingsActivity.this, sp_theme, -1);
                settings_theme_tv.setText("Switch to light mode");
            } else {
                //apply darktheme
                appliedTheme = 1;
                Utility.saveIntPref(SettingsActivity.this, sp_theme, 1);
                settings_theme_tv.setText("Switch to dark mode");
            }
            // Recreating reruns onCreate, which reads the value just saved; apply updates the
            // in-memory preferences at once, so the new value is already visible there.
            recreate();
        });

        Switch switch_show_last_edited = findViewById(R.id.settings_general_display_last_edited);
        // Only a stored 0 means off, so an unset key (-1) shows the switch on.
        if (Utility.fetchIntPref(this, sp_show_last_edited_edit_page) != 0) {
            switch_show_last_edited.setChecked(true);
        } else {
            switch_show_last_edited.setChecked(false);
        }
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back.
        switch_show_last_edited.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                //enable
                Utility.saveIntPref(SettingsActivity.this, sp_show_last_edited_edit_page, 1);
            } else {
                //disable
                Utility.saveIntPref(SettingsActivity.this, sp_show_last_edited_edit_page, 0);
            }
        });

        Switch switch_ask_before_delete = findViewById(R.id.settings_note_ask_before_delete);
        Switch switch_ask_before_delete_multi = findViewById(R.id.settings_note_ask_before_delete_multi);
        Switch switch_ask_before_delete_completed = findViewById(R.id.settings_list_ask_before_delete_completed);
        Switch switch_ask_before_delete_list = findViewById(R.id.settings_list_ask_before_delete);
        // As above, each delete-confirmation switch is off only for a stored 0, and an unset key
        // counts as on.
        if (Utility.fetchIntPref(this, sp_delete_dialog_single) != 0) {
            switch_ask_before_delete.setChecked(true);
        } else {
            switch_ask_before_delete.setChecked(false);
        }
        if (Utility.fetchIntPref(this, sp_delete_dialog_multiple) != 0) {
            switch_ask_before_delete_multi.setChecked(true);
        } else {
            switch_ask_before_delete_multi.setChecked(false);
        }
        if (Utility.fetchIntPref(this, sp_delete_dialog_completed) != 0) {
            switch_ask_before_delete_completed.setChecked(true);
        } else {
            switch_ask_before_delete_completed.setChecked(false);
        }
        if (Utility.fetchIntPref(this, sp_delete_dialog_list) != 0) {
            switch_ask_before_delete_list.setChecked(true);
        } else {
            switch_ask_before_delete_list.setChecked(false);
        }
        // Each listener saves 1 when on and 0 when off under its own key.
        switch_ask_before_delete.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                //enable
                Utility.saveIntPref(SettingsActivity.this, sp_delete_dialog_single, 1);
            } else {
                //disable
                Utility.saveIntPref(SettingsActivity.this, sp_delete_dialog_single, 0);
            }
        });
        switch_ask_before_delete_multi.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                //enable
                Utility.saveIntPref(SettingsActivity.this, sp_delete_dialog_multiple, 1);
            } else {
                //disable
                Utility.saveIntPref(SettingsActivity.this, sp_delete_dialog_multiple, 0);
            }
        });
        switch_ask_before_delete_completed.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                //enable
                Utility.saveIntPref(SettingsActivity.this, sp_delete_dialog_completed, 1);
            } else {
                //disable
                Utility.saveIntPref(SettingsActivity.this, sp_delete_dialog_completed, 0);
            }
        });
        switch_ask_before_delete_list.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                //enable
                Utility.saveIntPref(SettingsActivity.this, sp_delete_dialog_list, 1);
            } else {
                //disable
                Utility.saveIntPref(SettingsActivity.this, sp_delete_dialog_list, 0);
            }
        });

        tv_privacy_na = findViewById(R.id.settings_privacy_tv_na);
        switch_privacy_biometrics = findViewById(R.id.settings_privacy_biometric);
        radiogroup_privacy = findViewById(R.id.settings_privacy_radiogroup);

        // The lock counts as on only for an exact 1; for 0 or unset (-1) the switch stays off and
        // the timeout radios are disabled.
        if (Utility.fetchIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics) == 1) {
            switch_privacy_biometrics.setChecked(true);
        } else {
            for (int i = 0; i < radiogroup_privacy.getChildCount(); i++) {
                radiogroup_privacy.getChildAt(i).setEnabled(false);
            }
        }

        // Maps stored minutes to a radio child: 30 to the third, 1 to the second, and anything
        // else, including 0 and -1, to the first. The group's first three children must be
        // RadioButtons in that order for these casts.
        int lock_timeout_minutes = Utility.fetchIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics_timeout);
        switch (lock_timeout_minutes) {
            case 30:
                ((RadioButton) radiogroup_privacy.getChildAt(2)).setChecked(true);
                break;
            case 1:
                ((RadioButton) radiogroup_privacy.getChildAt(1)).setChecked(true);
                break;
            case 0:
            default:
                ((RadioButton) radiogroup_privacy.getChildAt(0)).setChecked(true);
        }

        // Runs after the saved state is restored, so missing or unenrolled hardware disables the
        // controls even if the lock was saved on; the check also sets tv_privacy_na's text.
        if (!isBiometricAuthAvailable()) {
            //Biometric authentication not available, disable settings
            tv_privacy_na.setVisibility(View.VISIBLE);
            switch_privacy_biometrics.setEnabled(false);
            for (int i = 0; i < radiogroup_privacy.getChildCount(); i++) {
                radiogroup_privacy.getChildAt(i).setEnabled(false);
            }
        }

        // Attached after the restore at setChecked(true), so opening the screen with the lock on
        // does not show a prompt.
        switch_privacy_biometrics.setOnCheckedChangeListener((compoundButton, on) -> {
            if (on) {
                //verify user
                verifyBiometricAuth();
            } else {
                //lock disabled, disable settings
                Utility.saveIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics, 0);
                // Turning the lock off saves lock 0 and timeout -1, selects the first radio, and
                // disables the radios.
                Utility.saveIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics_timeout, -1);
                ((RadioButton) radiogroup_privacy.getChildAt(0)).setChecked(true);
                for (int i = 0; i < radiogroup_privacy.getChildCount(); i++) {
                    radiogroup_privacy.getChildAt(i).setEnabled(false);
                }
            }
        });
    }


    /**
     * Returns true only for BIOMETRIC_SUCCESS. The three named error cases also set
     * tv_privacy_na's text, so that view must already be found; any other result returns false and
     * leaves the text unchanged.
     */
    boolean isBiometricAuthAvailable() {
        boolean isBiometricAuthAvailable = true;
        BiometricManager biometricManager = BiometricManager.from(this);
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                break;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                tv_privacy_na.setText("No biometric features available on this device");
                isBiometricAuthAvailable = false;
                System.out.println();
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                tv_privacy_na.setText("Biometric features are currently unavailable");
                isBiometricAuthAvailable = false;
                System.out.println();
                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                tv_privacy_na.setText("There are no biometric credentials associated with this account");
                isBiometricAuthAvailable = false;
                break;

            default:
                isBiometricAuthAvailable = false;
                break;
        }
        return isBiometricAuthAvailable;
    }


    void verifyBiometricAuth() {
        // The main executor runs the callbacks on the UI thread, where they change views.
        Executor executor = ContextCompat.getMainExecutor(this);
        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode,
                                                      @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Any error, including the negative "Exit" button, unchecks the switch;
                        // that fires its listener's off branch, which saves lock 0 and timeout -1
                        // and disables the radios.
                        switch_privacy_biometrics.setChecked(false);
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            @NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // The switch is usually already checked, and CompoundButton notifies
                        // listeners only on a change, so this does not rerun verification.
                        switch_privacy_biometrics.setChecked(true);
                        //enable lock
                        Utility.saveIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics, 1);
                        //lock immediately after switching screens
                        Utility.saveIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics_timeout, 0);
                        //enable settings
                        for (int i = 0; i < radiogroup_privacy.getChildCount(); i++) {
                            radiogroup_privacy.getChildAt(i).setEnabled(true);
                        }
                        ((RadioButton) radiogroup_privacy.getChildAt(0)).setChecked(true);
                        checkBiometricOnResume = false;
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A single failed attempt keeps the prompt open and changes nothing.
                        super.onAuthenticationFailed();
                    }
                });

        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Simple Notes")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Exit")
                .setConfirmationRequired(false)
                .build();

        // Shows the prompt; the outcome arrives only through the callbacks above.
        biometricPrompt.authenticate(promptInfo);

    }

    //radio button in privacy settings tab
    public void onPrivacyRadioButtonClicked(View view) {
        // Reads the button's state after the click, so only a selected button saves.
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            // Saves 0, 1 or 30 minutes, the same values onCreate maps back to these buttons.
            case R.id.settings_privacy_radio_immediately:
                if (checked)
                    //immediate
                    Utility.saveIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics_timeout, 0);
                break;
            case R.id.settings_privacy_radio_after_few_minutes:
                if (checked)
                    //1 minute
                    Utility.saveIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics_timeout, 1);
                break;
            case R.id.settings_privacy_radio_after_many_minutes:
                if (checked)
                    //30 minutes
                    Utility.saveIntPrefPrivacy(SettingsActivity.this, sp_privacy_biometrics_timeout, 30);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the close button, so both paths only finish the activity.
        iv_close.performClick();
    }

    @Override
    protected void onStart() {
        // Each lifecycle callback reports this activity to the controller.
        controller.onActivityStarted(SettingsActivity.this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (checkBiometricOnResume) {
            // Reached only after onStop has set the flag and no successful prompt has cleared it
            // since.
            controller.onActivityResumed(SettingsActivity.this);
            checkBiometricOnResume = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        controller.onActivityPaused(SettingsActivity.this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Set before stopping so the next onResume forwards to the controller.
        checkBiometricOnResume = true;
        controller.onActivityStopped(SettingsActivity.this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        controller.onActivityDestroyed(SettingsActivity.this);
        super.onDestroy();
    }
}
