/*
 * Locks the app behind a biometric prompt and sets a default font for inflated views. Activities
 * forward lifecycle events here. Pause, stop and destroy record the current time as the last
 * access. Resume compares the time away with the chosen timeout. If the timeout has passed and the
 * device can authenticate, a prompt is shown on the resumed activity. Success records a fresh
 * access time, and any error other than a cancel closes every activity in the task.
 */
package com.soltavia.simplenotes;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.concurrent.Executor;

public class AppController extends Application implements Application.ActivityLifecycleCallbacks
{
    private final String PrefName = "myNotesPref";
    private final String PrefNamePrivacy = "myNotesPrefPrivacy";
    /**
     * Keys in the privacy preference store: the biometrics switch (1 means on), the timeout
     * choice, and the last access time in epoch milliseconds.
     */
    private final String sp_privacy_biometrics = "KEY_BIOMETRICS";
    private final String sp_privacy_biometrics_timeout = "KEY_BIOMETRICS_TIMEOUT";
    private final String sp_privacy_biometrics_last_access = "KEY_BIOMETRICS_LAST_ACCESS";

    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Executor executor;

    public void onCreate()
    {
        super.onCreate();

        // Views inflated through a ViewPump-wrapped context get Open Sans unless their fontPath
        // attribute names another font, so activities must wrap their base context.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/open_sans_regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity)
    {
        onCreateBiometricsPreload(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Recording the time on pause, stop and destroy means the time away is measured from the
        // last moment an activity left the screen.
        Utility.saveLongPrefPrivacy(activity, sp_privacy_biometrics_last_access, System.currentTimeMillis());
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        Utility.saveLongPrefPrivacy(activity, sp_privacy_biometrics_last_access, System.currentTimeMillis());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        Utility.saveLongPrefPrivacy(activity, sp_privacy_biometrics_last_access, System.currentTimeMillis());
    }

    void onCreateBiometricsPreload(Activity activity)
    {
        // The check only runs when the user has turned biometrics on; with the switch off,
        // resuming never prompts.
        if(Utility.fetchIntPrefPrivacy(this, sp_privacy_biometrics) == 1)
        {
            long timeAway = Utility.fetchLongPrefPrivacy(activity, sp_privacy_biometrics_last_access);
            timeAway = System.currentTimeMillis() - timeAway;

            int timeout = Utility.fetchIntPrefPrivacy(this, sp_privacy_biometrics_timeout);
            // Timeout values other than 0, 1 and 30 match no case, so no prompt is shown.
            switch (timeout)
            {
                // Setting 0 prompts on almost every return; only a gap shorter than 500 ms skips
                // the prompt.
                case 0: if(timeAway>=500) onCreateBiometrics(activity); break;
                // Integer division rounds down to whole minutes. An absence of 59,999 ms gives 0
                // and no prompt. An absence of 90,000 ms gives 1, so the one-minute setting
                // prompts but the thirty-minute one does not.
                case 1: if((timeAway/(1000*60))>=1) onCreateBiometrics(activity); break;
                case 30: if((timeAway/(1000*60))>=30) onCreateBiometrics(activity); break;
            }
        }
    }

    void onCreateBiometrics(Activity activity)
    {
        BiometricManager biometricManager = BiometricManager.from(this);
        // Only BIOMETRIC_SUCCESS goes on to show the prompt; every other result is only logged or
        // ignored, and the activity stays open.
        switch (biometricManager.canAuthenticate())
        {
            case BiometricManager.BIOMETRIC_SUCCESS:
                System.out.println("App can authenticate using biometrics.");
                onCreateBiometricsContd(activity);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                System.out.println("No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                System.out.println("Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                System.out.println("The user hasn't associated " +
                        "any biometric credentials with their account.");
                break;
        }
    }

    void onCreateBiometricsContd(final Activity activity)
    {
        executor = ContextCompat.getMainExecutor(activity);
        // The cast requires the resumed activity to be a FragmentActivity, which AppCompatActivity
        // subclasses are. The main executor delivers the callbacks on the main thread.
        biometricPrompt = new BiometricPrompt((FragmentActivity) activity, executor, new BiometricPrompt.AuthenticationCallback()
        {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
            {
                super.onAuthenticationError(errorCode, errString);

                System.out.println("AppController: " + errorCode);
                System.out.println("AppController: " + errString);

                // ERROR_CANCELED is let through. Any other error, including a tap on the Exit
                // negative button, finishes the whole task so the content is not left open.
                if(errorCode != BiometricPrompt.ERROR_CANCELED) activity.finishAffinity();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
            {
                super.onAuthenticationSucceeded(result);
                // Recording success resets the clock, so the next resume measures time away from
                // this unlock.
                Utility.saveLongPrefPrivacy(activity, sp_privacy_biometrics_last_access, System.currentTimeMillis());
            }

            @Override
            public void onAuthenticationFailed()
            {
                super.onAuthenticationFailed();
            }
        });

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Simple Notes")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Exit")
                .setConfirmationRequired(false)
                .build();

        biometricPrompt.authenticate(promptInfo);
    }
}
