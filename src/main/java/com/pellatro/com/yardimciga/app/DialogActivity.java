/*
 * Entry activity that either runs speech recognition or hands off straight to CEYDActivity.
 * onCreate picks English or Turkish from the version name and checks for the isgoogledialog extra.
 * With the extra, the activity shows over the lock screen and starts the recognizer, and
 * launchResultActivity forwards its first result. Without it, empty text is forwarded at once.
 * Forwarding clears stopServiceOnDestroy, so onDestroy restarts ListenHotWordService only when the
 * activity ends without handing off, such as after a cancelled recognition.
 */
package com.pellatro.com.yardimciga.app;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

// Acitivty class for voice recognition using google's api
public class DialogActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to recognise the recognizer's reply.
     */
    private static final int REQUEST_CODE_SPEECH = 43235;
    /**
     * Stays true unless launchResultActivity hands off to CEYDActivity.
     */
    private boolean stopServiceOnDestroy = true;
    private boolean englishMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CEYDActivity.initialize(getApplicationContext());
        boolean googledialog = false;

        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // A version name containing "EN" selects English recognition; otherwise Turkish is
            // used.
            if (versionName.contains("EN")==true) {
                this.englishMode = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                // Only the key's presence matters; its value is ignored.
                googledialog = getIntent().getExtras().containsKey("isgoogledialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (googledialog == true) {

            // API 27 and later use the activity's own lock-screen methods; older versions set
            // window flags instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
                ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).requestDismissKeyguard(this, null);
            } else {
                getWindow().addFlags(6816896);
            }
            startVoiceRecognition();
        } else {
            launchResultActivity("");
        }
    }

    /**
     * It starts an intent for recognition
     */
    private void startVoiceRecognition() {
        try {
            stopServiceOnDestroy = true;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            if (this.englishMode == true) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            } else {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "tr-TR");
            }

            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "CEYD-A");
            // Dictation mode is requested and partial results are turned off, so only the final
            // result comes back.
            intent.putExtra("android.speech.extra.DICTATION_MODE", true);
            intent.putExtra("android.speech.extra.PARTIAL_RESULTS", false);
            startActivityForResult(intent, REQUEST_CODE_SPEECH);
        } catch (ActivityNotFoundException ex) {
            try {
                // No recognizer is installed: show a message and open a store page for one. The
                // activity is not finished on this path.
                Toast.makeText(getApplicationContext(), "Lütfen ses algılaması için ekrandaki gerekli uygulamayı kurunuz", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.voicesearch")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for speech recognition activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SPEECH: {
                // On success the first, top-ranked hypothesis is forwarded. On cancel or error the
                // activity just finishes, and onDestroy restarts the hotword service.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String strText = result.get(0);
                    launchResultActivity(strText);
                } else {
                    finish();
                }
            }
            break;
        }
    }

    // sends the speech text param to the ydactivity
    private void launchResultActivity(String speechText) {
        // Theme value "3" switches the application context to the alternate theme before the main
        // activity starts.
        if ("3".equals(CPreferences.getString("prefTheme", "1"))) {
            getApplicationContext().setTheme(R.style.AlternateTheme);
        }

        Intent intent = new Intent(getApplicationContext(), CEYDActivity.class);
        intent.addFlags(805437440);
        // Empty text goes under "emptyparamstr" and real text under "paramstr", so the receiver
        // can tell which case it got.
        if (speechText.isEmpty()) {
            intent.putExtra("emptyparamstr", speechText);
        }else {
            intent.putExtra("paramstr", speechText);
        }
        intent.putExtra("prevactivity", "dialogactivity");
        startActivity(intent);
        overridePendingTransition(R.anim.transition_enter, R.anim.transition_exit);
        // Cleared before finish so onDestroy leaves the hotword service alone.
        stopServiceOnDestroy = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        if (this.stopServiceOnDestroy) {
            // Stopping and then starting the service restarts the hotword listener.
            stopService(new Intent(this, ListenHotWordService.class));
            CUtility.startServiceCompat(getApplicationContext(), new Intent(getApplicationContext(), ListenHotWordService.class));
        }
        super.onDestroy();
    }
}
