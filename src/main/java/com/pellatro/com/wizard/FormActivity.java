/*
 * Hosts the setup wizard screen and does its one-time setup in onCreate. It resets and initializes
 * the shared CEYDActivity state, forces landscape when the version name ends in "TV", stops
 * ListenHotWordService, and starts a background fetch whose result is cached under
 * "staLightingText" for the lighting step to show. When the stored default assistant does not
 * start with "com.pellatro", it stores that value and, outside TV builds, shows a dialog leading
 * to voice input settings; either button closes the activity. As an Observer it recreates itself
 * when notified with the value 1.
 */
package com.pellatro.com.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.ListenHotWordService;
import com.pellatro.lib.CUtility;

import java.io.IOException;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class FormActivity extends FragmentActivity implements Observer {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pellatro.yardimci.app.R.layout.activity_form);

        CEYDActivity.isRunning=false;
        CEYDActivity.initialize(getBaseContext());

        // The version-name suffix is the only TV test here; the same check later suppresses the
        // settings dialog.
        if(CUtility.getAppVersionName(getApplicationContext()).endsWith("TV"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        try {
            // A failure to stop the service is only printed, so setup continues.
            getApplicationContext().stopService(new Intent(this, ListenHotWordService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The fetch runs off the main thread, where Android forbids network calls, and returns
        // nothing to the UI. The text reaches the lighting step only through storage, and that
        // step falls back to its string resource if nothing has been saved yet.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    String lightingText = CUtility.fetchUrlContent("https://assistant.example/main/aydinlatma.html");
                    // An empty body is not saved, so an earlier cached text stays in place.
                    if(!lightingText.isEmpty())
                        CEYDActivity.saveString(getApplicationContext(), "staLightingText", lightingText);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute();

        // Unless the saved assistant already starts with "com.pellatro", it is set to "com.pellatro".
        // Outside TV builds a dialog then points to the voice input settings.
        final String defaultassistant= CEYDActivity.readStoredValue(getApplicationContext(), "defaultassistant");
        if(!defaultassistant.startsWith("com.pellatro")) {
            if(defaultassistant.isEmpty() || CEYDActivity.getDeviceManufacturer().toLowerCase().startsWith("oneplus") || CEYDActivity.getDeviceManufacturer().toLowerCase().startsWith("oppo"))
                CEYDActivity.saveString(getApplicationContext(), "defaultassistant", "com.pellatro");

            CEYDActivity.saveString(getApplicationContext(), "defaultassistant", "com.pellatro");

            if(!CUtility.getAppVersionName(getApplicationContext()).endsWith("TV")) {
                int textID = com.pellatro.yardimci.app.R.string.foradvancedfeatures;
                if (CUtility.getAppVersionName(getApplicationContext()).endsWith("TV"))
                    textID = com.pellatro.yardimci.app.R.string.foradvancedfeaturesfree;
                // The dialog is skipped on a finishing activity, whose window is going away.
                if (!isFinishing()) {
                    // The message string resource is parsed as HTML, and both buttons finish the
                    // activity, so the screen closes whichever choice is made.
                    AlertDialog.Builder dLg = new AlertDialog.Builder(FormActivity.this, CEYDActivity.dialogTheme).setTitle("")
                            .setMessage(Html.fromHtml("" + getString(textID)))
                            .setPositiveButton(getString(com.pellatro.yardimci.app.R.string.ayarlar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // On a device with no handler for this settings action
                                        // this throws; the exception is printed and the activity
                                        // still finishes.
                                        startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    FormActivity.this.finish();
                                }
                            }).setNegativeButton(com.pellatro.yardimci.app.R.string.iptal, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    FormActivity.this.finish();
                                }
                            });
                    // The image is set as the dialog's custom view and is shown along with the
                    // message.
                    ImageView imgV = new ImageView(this);
                    imgV.setImageResource(com.pellatro.yardimci.app.R.drawable.cihazyardimuygulamasi1);
                    dLg.setView(imgV);
                    dLg.show();
                }
            }
        }
    }

    /**
     * Sets the process default locale and passes a fresh configuration into this activity's
     * resources. Below API 17 the locale is not placed in that configuration. Views that are
     * already inflated keep their old text until they are recreated.
     */
    public void setLanguage(String lang)
    {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private static class UpdateNotifier extends Observable {
        private static UpdateNotifier instance;

        public static UpdateNotifier getInstance() {
            if (instance == null) {
                instance = new UpdateNotifier();
            }

            return instance;
        }

        public void notifyUpdate(Object data) {
            // Observable notifies only while its changed flag is set and clears the flag
            // afterwards, so setChanged must come right before each notify. The lock keeps those
            // two calls paired when several threads notify at once.
            synchronized(this) {
                setChanged();
                super.notifyObservers(data);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException.
        int id = ((Integer)data).intValue();
        if(id==1){
            // The observer is removed before recreate, so the instance being torn down gets no
            // further notifications; ids other than 1 are ignored.
            FormActivity.UpdateNotifier.getInstance().deleteObserver(this);
            recreate();
        }
    }

    public void finishActivity(){
        finish();
    }
}
