/*
 * Shows the app's preference screen from the d XML resource, wires click handlers for its entries
 * and reacts to preference changes while the screen is in the foreground. onCreate inflates the
 * screen, and if that fails it wipes stored rows and preferences and inflates again. It then fills
 * lists from installed share targets and TTS engines and enables or annotates entries according to
 * the build. onResume registers the activity as the SharedPreferences listener and onPause
 * unregisters it; in between, onSharedPreferenceChanged copies each changed value through
 * CPreferences, keeps related check boxes consistent, asks for permissions and starts or stops the
 * background services. Some entries close the screen with RESULT_SETTINGS_CHANGED and an extra,
 * and onDestroy restarts the speech service, stores names as script variables and announces a
 * restart when preferencesChanged and restartRequested are both true.
 */
package com.pellatro.com.yardimciga.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellatro.com.wizard.FormActivity;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own SharedPreferences listener, so onSharedPreferenceChanged is where value
 * changes are handled. Because registration is tied to onResume and onPause, a change made while
 * another screen is on top is not seen by this class.
 */
public class UserSettingActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Passed to setResult whenever the screen closes to ask the caller for a follow-up action,
     * marked by the KOMUTEKLE, IZINLER or EMAILEKLE extra.
     */
    private static final int RESULT_SETTINGS_CHANGED = 1237;
    /**
     * Request code used only by requestPhoneStatePermission. It differs from the 201 that
     * requestPermissions passes for its grouped requests.
     */
    private static final int REQUEST_PHONE_STATE_PERMISSION = 23158;
    /**
     * Request code for the overlay-permission settings screen opened from
     * onSharedPreferenceChanged. onActivityResult acts only on code 0, so this result goes
     * straight to super.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 23162;
    /**
     * Zero flags, passed to queryIntentActivities and getPackageInfo.
     */
    private static final int NO_FLAGS = 0;
    /**
     * Set by the first change callback of this visit and never cleared here. Together with
     * restartRequested it decides whether onDestroy resets CEYDActivity.initialized and shows the
     * restart toast.
     */
    private boolean preferencesChanged;
    /**
     * onCreate sets this to true. finishWithRestartFlag(false) clears it, so closing through
     * KOMUTEKLE or a mail password change skips the restart branch in onDestroy.
     */
    private boolean restartRequested = false;
    SharedPreferences preferences = null;

    /**
     * Below API 23 this returns false and never calls listener. If any permission is missing, it
     * sends the list as a RET command to a fresh CEYDActivity, then asks the system with request
     * code 201 and returns false without calling listener. Only when everything is already granted
     * is listener called synchronously, with empty text, and true returned.
     */
    private boolean requestPermissions(CThreadListener listener, String... permissions) {
        // Runtime permissions exist only from API 23. Older devices therefore get false, the same
        // value a pending request returns.
        if (!com.pellatro.lib.CUtility.isApi23OrHigher()) {
            return false;
        }

        // hasAllPermissions returns true for an empty argument list, so a call with no permissions
        // takes the granted branch.
        if (!hasAllPermissions(this, permissions)) {
            // A new CEYDActivity instance is used here only to run a script. Its prepare call gets
            // a listener whose onUpdate builds and runs the permission report.
            final CEYDActivity returnMessageCeyda = new CEYDActivity();
            returnMessageCeyda.prepare(new CThreadListener() {

                @Override
                public void onUpdate() {
                    returnMessageCeyda.resetState();
                    String permissionList = "";
                    // Builds a list in which each name ends with a semicolon. For example,
                    // READ_SMS and RECEIVE_SMS give
                    // "android.permission.READ_SMS;android.permission.RECEIVE_SMS;".
                    for (int k = 0; k < permissions.length; k++) {
                        permissionList = permissionList + permissions[k] + ";";
                    }
                    // The single script line has the form {!RET oncheckpermissions
                    // <versionName>,<list>!}. The reply comes back in the inner listener's text
                    // field.
                    returnMessageCeyda.runScript(new String[]{"{!RET oncheckpermissions " + com.pellatro.lib.CUtility.getAppVersionName(UserSettingActivity.this.getApplicationContext()) + "," + permissionList + "!}"}, new CThreadListener() {

                        @Override
                        public void onUpdate() {
                            // The reply is shown in a dialog only when it contains the same title
                            // string the dialog uses. Any other reply is dropped without notice.
                            if (this.text.contains("İzin Uyarısı") && !this.text.trim().isEmpty()) {
                                try {
                                    // Any exception from building or showing the dialog is printed
                                    // and swallowed, so super.onUpdate below still runs.
                                    new AlertDialog.Builder(UserSettingActivity.this, AlertDialog.THEME_TRADITIONAL).setTitle("İzin Uyarısı").setMessage(this.text).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs for every reply, whether or not a dialog was shown.
                            super.onUpdate();
                        }
                    });
                }

            });
            // The system prompt is requested as soon as prepare returns, with request code 201.
            // The code does not wait for the script's reply first.
            ActivityCompat.requestPermissions(this, permissions,
                    201);
            // Here false means only that a request was made. This method never calls the listener
            // on this path, not even after the user answers.
            return false;
        } else {
            // The listener's text is cleared before the call, so onUpdate sees an empty result on
            // the granted path.
            listener.text = "";
            listener.onUpdate();
            return true;
        }

    }

    /**
     * Returns a file-system path for a content or file URI, or null when none is found. For
     * content URIs it reads the _data column of the first row, and any failure inside the query
     * block gives null. For file URIs it returns the path part. Any other scheme, such as http,
     * gives null, and onActivityResult then keeps the URI string.
     */
    private static String resolveFilePath(Context context, Uri uri)
            throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            // Only the _data column is requested. A provider without it makes
            // getColumnIndexOrThrow throw, and the catch below turns that into a null result.
            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection,
                        null, null, null);

                int columnIndex = 0;

                if (cursor != null) {
                    columnIndex = cursor.getColumnIndexOrThrow("_data");
                }
                if (cursor != null) {
                    // An empty cursor falls through to the close below and the method returns
                    // null.
                    if (!cursor.moveToFirst()) {
                    } else {
                        String path = cursor.getString(columnIndex);
                        // On success the cursor is closed before returning. The later close covers
                        // the empty and failing cases.
                        cursor.close();
                        return path;
                    }
                }

            } catch (Exception e) {
                // Eat it
            }

            if (cursor != null) {
                cursor.close();
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * A null context, a null array or an empty array all give true.
     */
    public static boolean hasAllPermissions(Context context,
                                            String... permissions) {
        // Stops at the first permission that is not granted. For example, with READ_SMS granted
        // and RECEIVE_SMS denied, the loop returns false on the second entry without checking
        // further.
        if ((context != null) && (permissions != null)) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps each installed TTS engine's label to its package name. A TextToSpeech instance is built
     * only to call getEngines, which runs right after construction without waiting for onInit. Two
     * engines with the same label collapse into one entry, and the later one wins. If an exception
     * occurs, the map keeps whatever was added before it, which may be nothing.
     */
    private HashMap<String, String> getTtsEngines() {
        HashMap<String, String> ttsMap = new HashMap<>();
        try {
            TextToSpeech tts = new TextToSpeech(this.getApplicationContext(),
                    new TextToSpeech.OnInitListener() {

                        @Override
                        public void onInit(int status) {
                        }
                    });
            List<TextToSpeech.EngineInfo> engines = tts.getEngines();
            for (int i = 0; i < engines.size(); i++) {
                ttsMap.put(engines.get(i).label,
                        engines.get(i).name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ttsMap;
    }

    /**
     * Opens the system notification-access screen by its action string, but only when
     * CUtility.supportsNotificationListener allows it. Otherwise the click does nothing and shows
     * no feedback.
     */
    private void openNotificationSettings() {
        if (com.pellatro.lib.CUtility.supportsNotificationListener()) {
            startActivity(new Intent(
                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }

    private void requestPhoneStatePermission() {
        // Prompts only when the permission is not granted yet.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            // The answer to this prompt arrives with REQUEST_PHONE_STATE_PERMISSION, not the 201
            // used by requestPermissions.
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.READ_PHONE_STATE"},
                    REQUEST_PHONE_STATE_PERMISSION);
        }
    }

    /**
     * Uses the map keys as the visible entries and the values as the stored entry values. Both
     * arrays come from the same HashMap, whose keySet and values iterate in the same order, so the
     * i-th name pairs with the i-th value. An empty map leaves the preference unchanged.
     */
    static void populateListPreference(ListPreference listPref, HashMap<String, String> entries) {
        Set<String> entrySet = entries.keySet();
        Collection<String> entryValues = entries.values();
        if (entryValues.size() > 0) {
            CharSequence[] entryNames = entrySet.toArray(new CharSequence[entrySet.size()]);
            CharSequence[] finalEntryValues = entryValues
                    .toArray(new CharSequence[entryValues.size()]);
            listPref.setEntries(entryNames);
            // The default becomes whichever value comes first in hash order, not a sorted or
            // chosen one.
            listPref.setDefaultValue(finalEntryValues[0]);
            listPref.setEntryValues(finalEntryValues);
        }
    }

    /**
     * Replaces the summary with the m5 string unless the summary already ends with it, so repeated
     * calls leave it as it is. A null summary becomes the text "null" through String.valueOf and
     * is then replaced.
     */
    private void setPrimarySummary(Preference preference) {
        if (preference != null) {
            String pSumm = String.valueOf(preference.getSummary());
            final String pNote = getString(R.string.m5);
            if (!pSumm.endsWith(pNote)) {
                preference.setSummary(pNote);
            }
        }
    }

    /**
     * Appends the se string to the current summary, joined by a period and a newline. For example,
     * summary "Tema" becomes "Tema." followed by a line holding the note. The endsWith test stops
     * a second call from adding the note twice, and a null summary turns into "null." plus the
     * note.
     */
    private void appendSummaryNote(Preference preference) {
        if (preference != null) {
            String pSumm = String.valueOf(preference.getSummary());
            final String pNote = getString(R.string.se);
            if (!pSumm.endsWith(pNote)) {
                preference.setSummary(pSumm + ".\n" + pNote);
            }
        }
    }

    /**
     * Opens a chooser for any openable file with request code 0, which onActivityResult treats as
     * the file pick. When no app can handle the intent, a short toast is shown instead.
     */
    private void chooseFile() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        try {
            startActivityForResult(Intent.createChooser(intent, "Bir Dosya Seçiniz"), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Dosya Yöneticisi Bulunamadı.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the stored prefNotificationSpotifyLanguage value, upper-cased, into that preference's
     * summary; the default Türkçe becomes TÜRKÇE. The preference must be on the screen, because
     * the result of findPreference is used without a null check.
     */
    private void updateSpotifyLanguageSummary() {
        final Preference spotifyLanguagePreference = findPreference("prefNotificationSpotifyLanguage");
        spotifyLanguagePreference.setSummary("Spotify Sesli Bildirim Dili: "
                + CPreferences.getStringSynced("prefNotificationSpotifyLanguage", "Türkçe", false).toUpperCase());
    }

    /**
     * Removes every key from the default SharedPreferences and writes the change synchronously
     * with commit.
     */
    public void clearPreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Stores the flag before finishing, so onDestroy reads the new value. Passing false skips the
     * reset of CEYDActivity.initialized and the restart toast there.
     */
    public void finishWithRestartFlag(boolean shouldRestart) {
        this.restartRequested = shouldRestart;
        super.finish();
    }

    /**
     * Lists the activities that accept a text/plain SEND intent and maps each app's label to its
     * package name. An app with several share activities appears once, because it repeats the same
     * label and package. If two apps have the same label, only the later one is kept.
     */
    HashMap<String, String> getShareAppsMap() {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        PackageManager manager = getApplicationContext().getPackageManager();
        List<ResolveInfo> activities = manager.queryIntentActivities(shareIntent, NO_FLAGS);
        HashMap<String, String> appMap = new HashMap<>();
        for (ResolveInfo resolveInfo : activities) {
            String appLabel = manager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo)
                    .toString();
            appMap.put(appLabel, resolveInfo.activityInfo.applicationInfo.packageName);
        }
        return appMap;
    }

    /**
     * Results for every other request code, including REQUEST_OVERLAY_PERMISSION, go straight to
     * super. onResume runs after this method and shows the stored file as the prefAIMLFile
     * summary.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is the file-chooser request.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // Stays empty when no URI came back. A URI that gives no file path, as a document
            // provider's usually does, is kept as it is.
            String fileUri = "";
            if (uri != null) {
                try {
                    fileUri = resolveFilePath(this, uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (fileUri == null) {
                    fileUri = uri.toString();
                }
            }
            // This also runs when no URI came back. In that case it stores an empty string, which
            // replaces any earlier choice.
            CPreferences.putString("prefAIMLFile",
                    fileUri);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super
                .onCreate(savedInstanceState);
        // Set to true on every creation, so a plain back press or finish reaches the onDestroy
        // restart branch whenever a value changed.
        restartRequested = true;
        // needDialog stays false. It is copied to CEYDActivity.needDialog and then used as the
        // enabled value for many entries below, so those start disabled unless a build check
        // enables them again.
        boolean needDialog = false;
        CEYDActivity.needDialog = needDialog;
        CEYDActivity.initContext(getBaseContext());
        if (com.pellatro.lib.CUtility.getAppVersionName(getApplicationContext()).endsWith("TV")) {
            // Builds whose version name ends in "TV" are forced to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        try {
            // Stops ListenHotWordService while this screen is created. onSharedPreferenceChanged
            // may start it again when a background listening mode is set.
            getApplicationContext().stopService(new Intent(this, ListenHotWordService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database must be initialised before the recovery path below, which deletes memory
        // rows through MySQLiteHelper.
        DatabaseManager.initializeInstance(new MySQLiteHelper(getApplicationContext()));
        try {
            // If inflating fails, the code deletes rows matching the two patterns that are older
            // than one day, clears all preferences, re-reads the defaults with readAgain set to
            // true and tries the inflation once more. A second failure is not caught and leaves
            // onCreate.
            addPreferencesFromResource(R.xml.d);
        } catch (Exception e2) {
            // The getInstance results are not used; deleteMemoriesOlderThan is called as a static
            // method.
            DatabaseManager.getInstance();
            MySQLiteHelper.deleteMemoriesOlderThan("\\_", CEYDActivity.daysAgo(1));
            DatabaseManager.getInstance();
            MySQLiteHelper.deleteMemoriesOlderThan("ppref", CEYDActivity.daysAgo(1));
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
            PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.d, true);
            addPreferencesFromResource(R.xml.d);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ListPreference sharePreference = (ListPreference) findPreference("prefShares");
        populateListPreference(sharePreference, getShareAppsMap());
        // The list is filled now and again on every click, so share targets installed while the
        // screen is open show up. Returning false keeps the normal list dialog.
        sharePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                UserSettingActivity.populateListPreference(sharePreference, getShareAppsMap());
                return false;
            }
        });
        ListPreference ttsPreference = (ListPreference) findPreference("prefTTS");
        try {
            HashMap<String, String> ttsOptions = getTtsEngines();
            // If no engine is found, the prefTTS entries stay as the XML defines them. An
            // exception shows its message in a long toast, and a failure of the toast itself is
            // only printed.
            if (ttsOptions.size() > 0) {
                populateListPreference(ttsPreference, ttsOptions);
            }
        } catch (Exception e4) {
            try {
                Toast.makeText(getApplicationContext(),
                        e4.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
        Preference fastSettingsPreference = findPreference("prefFastSettings");
        // Opens FormActivity and clears firstrundemo unless the stored formwizard value is "0".
        // Returning true marks the click as handled either way.
        fastSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!CEYDActivity.readStoredValue(getApplicationContext(), "formwizard").equals("0")) {
                    Intent form = new Intent(getApplicationContext(), FormActivity.class);
                    startActivity(form);
                    CEYDActivity.saveString(getApplicationContext(), "firstrundemo", "");
                }
                return true;
            }
        });
        findPreference("prefDefaultSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Asks for confirmation first. The negative button has no listener and only closes
                // the dialog.
                new AlertDialog.Builder(UserSettingActivity.this, AlertDialog.THEME_TRADITIONAL).setTitle("Varsayılan Değerler").setMessage("Emin misiniz?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Evet", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This runs the same reset steps as the inflation recovery in onCreate,
                        // plus clearing "firstrundemo". As the toast says, the reset takes effect
                        // only after the app is reopened.
                        DatabaseManager.getInstance();
                        MySQLiteHelper.deleteMemoriesOlderThan("\\_", CEYDActivity.daysAgo(1));
                        DatabaseManager.getInstance();
                        MySQLiteHelper.deleteMemoriesOlderThan("ppref", CEYDActivity.daysAgo(1));
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
                        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.d, true);
                        CEYDActivity.saveString(getApplicationContext(), "firstrundemo", "");
                        Toast.makeText(getApplicationContext(), "Ayarlar varsayılan değerlere atanmıştır. Uygulamayı kapatıp açınız.", Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton("Hayır", null).show();
                return true;
            }
        });
        findPreference("prefRestartService").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Stops a running CSpeechService and clears oncekihatirlatma. If the service no
                // longer reports running, it is started with a toast and prefService is set to
                // true. CEYDActivity.initialized is then cleared and the whole app restarted.
                if (com.pellatro.lib.CUtility.isServiceRunning(getApplicationContext(), CSpeechService.class)) {
                    stopService(new Intent(getApplicationContext(), CSpeechService.class));
                    CEYDActivity.saveString(getApplicationContext(), "oncekihatirlatma", "");
                }
                if (!com.pellatro.lib.CUtility.isServiceRunning(getApplicationContext(), CSpeechService.class)) {
                    CUtility.startServiceCompat(getApplicationContext(), new Intent(getApplicationContext(), CSpeechService.class));
                    Toast.makeText(getApplicationContext(), "CEYD-A Servis Başlatıldı", Toast.LENGTH_SHORT).show();
                    CPreferences.putBoolean("prefService", true);
                }
                CEYDActivity.initialized = false;
                CUtility.restartApp(getApplicationContext());
                return true;
            }
        });
        findPreference("prefNotificationReset").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // Only marks CEYDActivity as not initialized; no preference value changes here.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                CEYDActivity.initialized = false;
                return true;
            }
        });
        findPreference("pref_folder_chosen").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // The picked file returns through onActivityResult with code 0.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                chooseFile();
                return true;
            }
        });
        findPreference("prefKomutEkleme").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The caller receives KOMUTEKLE with RESULT_SETTINGS_CHANGED. finishWithRestartFlag(false) keeps
                // onDestroy from announcing a restart, unlike the plain finish used for IZINLER.
                Intent result = new Intent();
                result.putExtra("KOMUTEKLE", "1");
                UserSettingActivity.this.setResult(RESULT_SETTINGS_CHANGED, result);
                UserSettingActivity.this.finishWithRestartFlag(false);
                return false;
            }
        });
        findPreference("prefCheckPermissions").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // Returns IZINLER with RESULT_SETTINGS_CHANGED. The plain finish keeps
            // restartRequested as onCreate set it, so onDestroy may still show the restart toast
            // if values changed.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent result = new Intent();
                result.putExtra("IZINLER", "1");
                UserSettingActivity.this.setResult(RESULT_SETTINGS_CHANGED, result);
                UserSettingActivity.this.finish();
                return false;
            }
        });
        findPreference("prefNotificationSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // Opens notification access only when the device supports it, as checked in
            // openNotificationSettings.
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UserSettingActivity.this.openNotificationSettings();
                return false;
            }
        });
        CPreferences.getStringSynced("prefBackgroundListening", "", false).equals("prefOnlyCeyda");
        // The warning appears when neither prefNativeRecognize nor prefGoogleRecognize is ticked
        // and CUtility.isPackageInstalled does not return 1 for the
        // com.google.android.googlequicksearchbox package. Only pressing the button ticks the
        // native box. Since the listener is registered by then, that tick passes through
        // onSharedPreferenceChanged, which unticks the other two boxes.
        if (!((CheckBoxPreference) findPreference("prefNativeRecognize")).isChecked() && !((CheckBoxPreference) findPreference("prefGoogleRecognize")).isChecked() && com.pellatro.lib.CUtility.isPackageInstalled(getApplicationContext(), "com.google.android.googlequicksearchbox") != 1) {
            new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL).setTitle("Uyarı").setMessage("Cihazınızda Google Uygulaması bulunamadı. Dinleme Ayarlarından Yerli Konuşma Tanıma Modülünü veya Google Diyalog Kutusunu seçiniz. Senin için Yerli Konuşma Tanıma Modülünü seçtim.").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Anladım", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((CheckBoxPreference) UserSettingActivity.this.findPreference("prefNativeRecognize")).setChecked(true);
                }
            }).show();
        }
        // With speech engine "3", tapping speech rate opens the system TTS settings.
        if (CPreferences.getStringSynced("prefSpeechEngine", "3", false).equals("3")) {
            findPreference("prefSpeechRate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    // FLAG_ACTIVITY_NEW_TASK opens the TTS settings screen in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UserSettingActivity.this.startActivity(intent);
                    return false;
                }
            });
        }
        try {
            // First a fixed set of entries is disabled through needDialog, which is false. Build
            // checks then enable some again: a versionName containing EN enables the two location
            // entries, and pro or TV builds enable a wider set. Other builds keep those entries
            // disabled and get the se note added to their summaries.
            findPreference("prefHomelist").setSummary("Cihazın menü tuşuna uzun basınca CEYD-A uyanır. Özellik otomatik aktive edilmiştir. Eğer aktive olmuyorsa cihaz ayarlarından Varsayılan Uygulamalar, Yardım Uygulamasını CEYD-A olarak ayarlayınız.");
            findPreference("prefHomelist").setEnabled(needDialog);
            findPreference("prefLocationRadius").setEnabled(needDialog);
            findPreference("prefLocationReminder").setEnabled(needDialog);
            findPreference("prefHSVolumeButton").setEnabled(needDialog);
            findPreference("prefReadSMSAloudPhone").setEnabled(needDialog);
            findPreference("prefReadSMSAloud_PhoneBack").setEnabled(needDialog);
            findPreference("prefOrientation").setEnabled(needDialog);
            findPreference("prefSuggestion").setEnabled(needDialog);
            findPreference("prefWallPaper").setEnabled(needDialog);
            findPreference("prefInstantMessage").setEnabled(needDialog);
            findPreference("prefSpeechBitRate").setEnabled(needDialog);
            findPreference("prefEmailReadSubject").setEnabled(needDialog);
            findPreference("prefEmailReadBody").setEnabled(needDialog);
            findPreference("prefPANIKTELEFONU").setEnabled(needDialog);
            findPreference("prefTrafficInfo").setEnabled(needDialog);
            findPreference("prefMatchInfo").setEnabled(needDialog);
            findPreference("prefRouteInfo").setEnabled(needDialog);
            findPreference("prefReadMissingCall").setEnabled(needDialog);
            findPreference("prefPANIKSOZU").setEnabled(needDialog);
            findPreference("prefNumberCallPerson").setEnabled(needDialog);
            findPreference("prefTheme").setEnabled(needDialog);
            findPreference("prefOnlyBackground").setEnabled(needDialog);
            try {
                // When prefRss has no stored value, its first entry value becomes the value. An
                // empty or missing array throws, and the exception is only printed.
                ListPreference rssPreference = (ListPreference) findPreference("prefRss");
                CharSequence[] rssEntries = rssPreference.getEntryValues();
                if (rssPreference.getValue() == null) {
                    rssPreference.setValue(rssEntries[0].toString());
                }
            } catch (Exception e6) {
                e6.printStackTrace();
            }
            // The two panic entries get the m5 summary in every build.
            setPrimarySummary(findPreference("prefPANIKSOZU"));
            setPrimarySummary(findPreference("prefPANIKTELEFONU"));
            // getPackageInfo is called for this app's own package name. A NameNotFoundException
            // skips the rest of this block, including the summary update and the removal of
            // prefNumberCallPerson.
            if (getPackageManager().getPackageInfo(getPackageName(), NO_FLAGS).versionName.contains("EN")) {
                findPreference("prefLocationRadius").setEnabled(true);
                findPreference("prefLocationReminder").setEnabled(true);
            }
            if (CUtility.isProVersion(getApplicationContext()) || getPackageManager().getPackageInfo(getPackageName(), NO_FLAGS).versionName.endsWith("TV")) {
                findPreference("prefTheme").setEnabled(true);
                findPreference("prefOnlyBackground").setEnabled(true);
                findPreference("prefLocationRadius").setEnabled(true);
                findPreference("prefLocationReminder").setEnabled(true);
                findPreference("prefHSVolumeButton").setEnabled(true);
                findPreference("prefReadSMSAloudPhone").setEnabled(true);
                findPreference("prefReadSMSAloud_PhoneBack").setEnabled(true);
                findPreference("prefOrientation").setEnabled(true);
                findPreference("prefSuggestion").setEnabled(true);
                findPreference("prefWallPaper").setEnabled(true);
                findPreference("prefInstantMessage").setEnabled(true);
                findPreference("prefSpeechRate").setEnabled(true);
                findPreference("prefSpeechBitRate").setEnabled(true);
                findPreference("prefEmailReadSubject").setEnabled(true);
                findPreference("prefEmailReadBody").setEnabled(true);
                findPreference("prefTutulanTakim").setEnabled(true);
                findPreference("prefTrafficInfo").setEnabled(true);
                findPreference("prefMatchInfo").setEnabled(true);
                findPreference("prefRouteInfo").setEnabled(true);
                findPreference("prefReadMissingCall").setEnabled(true);
                findPreference("prefNumberCallPerson").setEnabled(true);
            } else {
                appendSummaryNote(findPreference("prefOnlyBackground"));
                appendSummaryNote(findPreference("prefTheme"));
                appendSummaryNote(findPreference("prefLocationRadius"));
                appendSummaryNote(findPreference("prefLocationReminder"));
                appendSummaryNote(findPreference("prefHSVolumeButton"));
                appendSummaryNote(findPreference("prefReadSMSAloudPhone"));
                appendSummaryNote(findPreference("prefReadSMSAloud_PhoneBack"));
                appendSummaryNote(findPreference("prefOrientation"));
                appendSummaryNote(findPreference("prefSuggestion"));
                appendSummaryNote(findPreference("prefWallPaper"));
                appendSummaryNote(findPreference("prefInstantMessage"));
                appendSummaryNote(findPreference("prefSpeechRate"));
                appendSummaryNote(findPreference("prefSpeechBitRate"));
                appendSummaryNote(findPreference("prefEmailReadSubject"));
                appendSummaryNote(findPreference("prefEmailReadBody"));
                appendSummaryNote(findPreference("prefTutulanTakim"));
                appendSummaryNote(findPreference("prefTrafficInfo"));
                appendSummaryNote(findPreference("prefMatchInfo"));
                appendSummaryNote(findPreference("prefRouteInfo"));
                appendSummaryNote(findPreference("prefReadMissingCall"));
                appendSummaryNote(findPreference("prefNumberCallPerson"));
            }
            updateSpotifyLanguageSummary();
            // prefNumberCallPerson is removed from prefCallCategory after being enabled or
            // annotated above, so it is not shown. A failed cast or a missing entry is printed and
            // ignored.
            try {
                ((PreferenceCategory) findPreference("prefCallCategory")).removePreference((EditTextPreference) findPreference("prefNumberCallPerson"));
            } catch (Exception e7) {
                e7.printStackTrace();
            }
            // When CUtility.isGaBuild is false and versionName does not contain "APK", the two SMS
            // reading entries are disabled.
            if (!CUtility.isGaBuild(getApplicationContext()) && !getPackageManager().getPackageInfo(getPackageName(), NO_FLAGS).versionName.contains("APK")) {
                findPreference("prefReadSMSAloud_SMS").setEnabled(needDialog);
                findPreference("prefReadSMSBody").setEnabled(needDialog);
            }
        } catch (PackageManager.NameNotFoundException e8) {
            e8.printStackTrace();
        }
        // The extras profil, developer and heyceydaayarlar each simulate a click on the root
        // screen's item at position 6, 4 or 2. These positions follow the order of the XML. If
        // several extras are present, the clicks happen in that order.
        if (!(getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("profil"))) {
            getPreferenceScreen().onItemClick(null, null, 6, 0);
        }
        if (!(getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("developer"))) {
            getPreferenceScreen().onItemClick(null, null, 4, 0);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("heyceydaayarlar")) {
            getPreferenceScreen().onItemClick(null, null, 2, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every close, including after finishWithRestartFlag.
        String assistantName = "Ceyd-a";
        // When prefService is true, a running CSpeechService is stopped. If it then no longer
        // reports running, it is started again.
        if (CPreferences.getBooleanSynced("prefService", true, false)) {
            if (com.pellatro.lib.CUtility.isServiceRunning(getApplicationContext(), CSpeechService.class)) {
                stopService(new Intent(this, CSpeechService.class));
            }
            if (!com.pellatro.lib.CUtility.isServiceRunning(getApplicationContext(), CSpeechService.class)) {
                CUtility.startServiceCompat(getApplicationContext(), new Intent(getApplicationContext(), CSpeechService.class));
            }
        }
        String panicPhone = CPreferences.getStringSynced("prefPANIKTELEFONU", "", false);
        if (!panicPhone.equals("")) {
            // resolveContactName returning the number unchanged is taken to mean no contact
            // matches it. The code then shows a long warning and clears the setting. Otherwise a
            // short note says some settings may apply after a reboot.
            if (new PhoneCall(getApplicationContext()).resolveContactName(panicPhone).equals(panicPhone)) {
                Toast.makeText(getApplicationContext(), "Lütfen güvenliğiniz için cihazınızda kayıtlı olan bir telefon numarasını panik telefonu olarak belirleyiniz", Toast.LENGTH_LONG).show();
                CPreferences.putString("prefPANIKTELEFONU", "");
            } else {
                Toast.makeText(getApplicationContext(), "Bazı ayarlar cihazın tekrar açılmasından sonra devreye girebilir.", Toast.LENGTH_SHORT).show();
            }
        }
        try {
            String prefAssistantName = CPreferences.getStringSynced("prefASISTANADI", "Ceyd-a", false);
            // Names shorter than two characters fall back to the default. For example, "A" is
            // stored as Ceyd-a, while "Ada" is kept.
            if (prefAssistantName.length() >= 2) {
                assistantName = prefAssistantName;
            }
            CEYDActivity.storeVariable(getApplicationContext(), "ASISTANADI", assistantName, true);
            CEYDActivity.storeVariable(getApplicationContext(), "SAHIBINADI", CPreferences.getStringSynced("prefSAHIBINADI", "Efendim", false), true);
            CEYDActivity.storeVariable(getApplicationContext(), "TUTULANTAKIM", CPreferences.getStringSynced("prefTutulanTakim", "", false), true);
            // prefAssistantName is reused here to hold the prefactionbarhide value: empty when
            // prefTopMenu is true and "1" when it is false.
            if (CPreferences.getBooleanSynced("prefTopMenu", true, false)) {
                prefAssistantName = "";
            } else {
                prefAssistantName = "1";
            }
            CEYDActivity.saveString(getApplicationContext(), "prefactionbarhide", prefAssistantName);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            setResult(RESULT_CANCELED);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // CEYDActivity.initialized is reset and the long restart toast shown only when a value
        // changed during this visit and restartRequested is still true.
        if (this.restartRequested && this.preferencesChanged) {
            try {
                CEYDActivity.initialized = false;
                Toast.makeText(getApplicationContext(), "Ayarları uygulamak için CEYD-A tekrar başlatılıyor.", Toast.LENGTH_LONG).show();
            } catch (Exception e4) {
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super
                .onPause();
        // Pairs with the registration in onResume. Changes made while another activity is on top,
        // such as the overlay settings screen, are not handled.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super
                .onResume();
        // Registers again on every resume, after the matching unregister in onPause.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        Preference fileChosenPreference = getPreferenceScreen().findPreference("prefAIMLFile");
        // A CPreferences instance is created before the static read, as onSharedPreferenceChanged
        // also does.
        new CPreferences(getApplicationContext());
        // Shows the stored file choice, including a value just written by onActivityResult, which
        // runs before onResume.
        fileChosenPreference.setSummary(CPreferences.getStringSynced("prefAIMLFile", "", false));
        // Refreshes the root list so that changed summaries are redrawn. If the root adapter is
        // not a BaseAdapter, the cast throws and the exception is printed.
        try {
            ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for each key written to the default preferences while the screen is resumed. This
     * includes setChecked calls made further down in this method, which call back in for the box
     * they change.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Any change marks this visit as changed for onDestroy, even for keys that are not on the
        // screen.
        this.preferencesChanged = true;
        Preference pref = findPreference(key);
        new CPreferences(getApplicationContext());
        // A key with no matching preference on the screen gives null, which fails instanceof. For
        // such keys only the preferencesChanged flag is recorded.
        if (pref instanceof Preference) {
            String prefKey = "";
            // The value's type is not known here, so it is saved as a string, a boolean and an int
            // in turn. The getters that do not match the stored type throw ClassCastException,
            // which is printed, so normally only the matching save runs.
            try {
                prefKey = pref.getKey();
                CPreferences.saveStringToDatabase(prefKey, sharedPreferences.getString(prefKey, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null key is turned into an empty string so the equals checks below cannot throw.
            if (prefKey == null) {
                prefKey = "";
            }
            try {
                CPreferences.saveBooleanToDatabase(prefKey, sharedPreferences.getBoolean(prefKey, false));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                CPreferences.saveIntToDatabase(prefKey, sharedPreferences.getInt(prefKey, 0));
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // Choosing a TTS engine also sets prefSpeechEngine to "3", the value onCreate checks
            // before adding the speech-rate shortcut.
            if (prefKey.equals("prefTTS")) {
                CPreferences.putString("prefSpeechEngine", "3");
            }
            if (prefKey.equals("prefUsername")) {
                Toast.makeText(getApplicationContext(), "Daha önce oluşturmadıysanız Menü->Hesaplarım->CEYD-A dan Kayıt olunuz.", Toast.LENGTH_LONG).show();
            }
            // prefEmail is copied to profileemail, and no other handling runs for that key.
            if (prefKey.equals("prefEmail")) {
                CEYDActivity.saveString(getApplicationContext(), "profileemail", sharedPreferences.getString(prefKey, ""));
            } else {
                if (prefKey.equals("prefNotificationSpotifyLanguage")) {
                    updateSpotifyLanguageSummary();
                }
                if (prefKey.equals("prefGmailPassword")) {
                    // Changing the mail password returns EMAILEKLE with RESULT_SETTINGS_CHANGED and closes the screen
                    // without the restart, skipping everything below.
                    Intent result = new Intent();
                    result.putExtra("EMAILEKLE", "1");
                    setResult(RESULT_SETTINGS_CHANGED, result);
                    finishWithRestartFlag(false);
                } else {
                    boolean backgroundListeningEnabled;
                    boolean isChargeHotword;
                    boolean isOneQuestion;
                    boolean isOnlyCeyda;
                    boolean isBackgroundAnswer;
                    boolean readSmsAloud;
                    boolean callStartStop;
                    boolean readSmsWhileRing;
                    boolean readSmsSms;
                    // The mode and call flags are read fresh from CPreferences on every change,
                    // not only when their own key changed, so all the checks below run each time.
                    // backgroundListeningEnabled is true for any non-empty mode, and at most one
                    // of the four named-mode flags can be true because they compare the same
                    // string.
                    if (CPreferences.getStringSynced("prefBackgroundListening", "", false).isEmpty()) {
                        backgroundListeningEnabled = false;
                    } else {
                        backgroundListeningEnabled = true;
                    }
                    if (CPreferences.getStringSynced("prefBackgroundListening", "", false).equals("prefChargeHotword")) {
                        isChargeHotword = true;
                    } else {
                        isChargeHotword = false;
                    }
                    if (CPreferences.getStringSynced("prefBackgroundListening", "", false).equals("prefOneQuestion")) {
                        isOneQuestion = true;
                    } else {
                        isOneQuestion = false;
                    }
                    if (CPreferences.getStringSynced("prefBackgroundListening", "", false).equals("prefOnlyCeyda")) {
                        isOnlyCeyda = true;
                    } else {
                        isOnlyCeyda = false;
                    }
                    if (CPreferences.getStringSynced("prefBackgroundListening", "", false).equals("prefBackgroundAnswer")) {
                        isBackgroundAnswer = true;
                    } else {
                        isBackgroundAnswer = false;
                    }
                    if (CPreferences.getBooleanSynced("prefReadSMSAloudPhone", false, false)) {
                        readSmsAloud = true;
                    } else {
                        readSmsAloud = false;
                    }
                    if (CPreferences.getBooleanSynced("prefReadSMSAloud_PhoneButton", false, false)) {
                        callStartStop = true;
                    } else {
                        callStartStop = false;
                    }
                    if (CPreferences.getBooleanSynced("prefReadSMSAloud_PhoneBack", false, false)) {
                        readSmsWhileRing = true;
                    } else {
                        readSmsWhileRing = false;
                    }
                    if (CPreferences.getBooleanSynced("prefReadSMSAloud_SMS", false, false)) {
                        readSmsSms = true;
                    } else {
                        readSmsSms = false;
                    }
                    try {
                        // The three recognizer boxes act like radio buttons: ticking one unticks
                        // the other two. Each setChecked call re-enters this method for the
                        // unticked key with false, which changes nothing more. Unticking a box
                        // leaves the others as they are, and any exception is swallowed.
                        if (prefKey.equals("prefGoogleRecognize")) {
                            if (sharedPreferences.getBoolean(prefKey, false)) {
                                ((CheckBoxPreference) findPreference("prefNativeRecognize")).setChecked(false);
                                ((CheckBoxPreference) findPreference("prefDefaultRecognize")).setChecked(false);
                            }
                        } else if (prefKey.equals("prefNativeRecognize")) {
                            if (sharedPreferences.getBoolean(prefKey, false)) {
                                ((CheckBoxPreference) findPreference("prefGoogleRecognize")).setChecked(false);
                                ((CheckBoxPreference) findPreference("prefDefaultRecognize")).setChecked(false);
                            }
                        } else if (prefKey.equals("prefDefaultRecognize") && sharedPreferences.getBoolean(prefKey, false)) {
                            ((CheckBoxPreference) findPreference("prefNativeRecognize")).setChecked(false);
                            ((CheckBoxPreference) findPreference("prefGoogleRecognize")).setChecked(false);
                        }
                    } catch (Exception e4) {
                    }
                    try {
                        // The avatar and wave boxes are kept mutually exclusive in the same way:
                        // ticking one unticks the other.
                        if (prefKey.equals("prefEnableAvatar") && sharedPreferences.getBoolean(prefKey, false)) {
                            ((CheckBoxPreference) findPreference("prefEnableWave")).setChecked(false);
                        } else if (prefKey.equals("prefEnableWave") && sharedPreferences.getBoolean(prefKey, false)) {
                            ((CheckBoxPreference) findPreference("prefEnableAvatar")).setChecked(false);
                        }
                    } catch (Exception e5) {
                    }
                    // From API 23, this dialog appears on every change while the mode is
                    // prefOnlyCeyda and overlay permission is missing, not only when the mode was
                    // just picked. The button opens the system overlay screen for this package.
                    if (isOnlyCeyda && com.pellatro.lib.CUtility.isApi23OrHigher() && !Settings.canDrawOverlays(this)) {
                        new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL).setTitle("Uyarı").setMessage("Seslendiğinizde CEYD-A uygulamasının diğer uygulamalar üzerinde gösterilebilmesi için açılacak ekranda ÜSTTE GÖNDER izni veriniz.").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Anladım", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION);
                            }
                        }).show();
                    }
                    // warningbackgroundsoundshown is stored before the dialog is shown, so the
                    // warning appears only once. It needs a non-empty mode other than
                    // prefOnlyCeyda.
                    if (CEYDActivity.readStoredValue(getApplicationContext(), "warningbackgroundsoundshown").isEmpty() && !isOnlyCeyda && backgroundListeningEnabled) {
                        CEYDActivity.saveString(getApplicationContext(), "warningbackgroundsoundshown", "1");
                        new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL).setTitle("Uyarı").setMessage("Sesli aktivasyon özelliği seslendiğinizi algılayabilmek için medya sesini kısmaya çalışabilir. Sesin kısılmasını istemiyorsanız CEYD-A ayarlarından sesli aktivasyon uyarısı seçeneğini seçebilirsiniz. ").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Anladım", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                    // The listener is empty because the result is not used here. On API 23 and
                    // above with everything granted, it is called at once and does nothing.
                    if (readSmsSms) {
                        requestPermissions(new CThreadListener() {
                        }, "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_CONTACTS");
                    }
                    // Pro builds, and modes other than prefBackgroundAnswer and prefOneQuestion,
                    // copy the current mode to oriBackgroundListening. Otherwise the mode is reset
                    // to prefOnlyCeyda with a long toast and the local mode flags are cleared.
                    // backgroundListeningEnabled stays true, so the service checks below still
                    // treat listening as on.
                    if (CUtility.isProVersion(getApplicationContext()) || (!isBackgroundAnswer && !isOneQuestion)) {
                        CEYDActivity.saveString(getApplicationContext(), "oriBackgroundListening", CPreferences.getStringSynced("prefBackgroundListening", "prefOnlyCeyda", false));
                    } else {
                        CPreferences.putString("prefBackgroundListening", "prefOnlyCeyda");
                        Toast.makeText(getApplicationContext(), "Seçtiğiniz özellik sadece Pro sürümde mevcuttur", Toast.LENGTH_LONG).show();
                        isOneQuestion = false;
                        isBackgroundAnswer = false;
                        isOnlyCeyda = false;
                    }
                    // Number of enabled call related options
                    int ringItemcount = readSmsAloud ? 1 : 0;
                    if (callStartStop) {
                        ringItemcount++;
                    }
                    if (readSmsWhileRing) {
                        ringItemcount++;
                    }
                    // Any one of the three call options triggers both requests. For example, with
                    // only prefReadSMSAloud_PhoneBack on, the count is 1: the phone-state request
                    // runs if it is missing, and then call log, phone state and contacts are
                    // requested together.
                    if (ringItemcount >= 1) {
                        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getApplicationContext(), "CEYD-A uygulamasına Telefon ve Kişiler İzinlerini veriniz", Toast.LENGTH_LONG).show();
                            requestPhoneStatePermission();
                        }
                        requestPermissions(new CThreadListener() {
                        }, "android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS");
                    } else if (ringItemcount > 1) {
                        Toast.makeText(getApplicationContext(), "Sadece tek bir Çağrı Açma özelliği seçmelisiniz", Toast.LENGTH_LONG).show();
                    }
                    if (isOneQuestion && isBackgroundAnswer && isOnlyCeyda) {
                        Toast.makeText(getApplicationContext(), "Sadece tek bir Arka planda Cevapla özelliği seçmelisiniz", Toast.LENGTH_LONG).show();
                    }
                    // Put another way, ListenHotWordService is stopped with a toast only when no
                    // mode is set, the charge-hotword mode is not set and the service is running.
                    if (!(backgroundListeningEnabled || isChargeHotword || !com.pellatro.lib.CUtility.isServiceRunning(getApplicationContext(), ListenHotWordService.class))) {
                        stopService(new Intent(getApplicationContext(), ListenHotWordService.class));
                        Toast.makeText(getApplicationContext(), "CEYD-A Seslenince Çalıştır Kapalı", Toast.LENGTH_SHORT).show();
                    }
                    // With any mode set, the service is started when
                    // CUtility.isAppRunningInProcessList returns false.
                    if (backgroundListeningEnabled && !com.pellatro.lib.CUtility.isAppRunningInProcessList(getApplicationContext())) {
                        CUtility.startServiceCompat(getApplicationContext(), new Intent(getApplicationContext(), ListenHotWordService.class));
                        Toast.makeText(getApplicationContext(), "CEYD-A Seslenince Çalıştır Aktif", Toast.LENGTH_SHORT).show();
                    }
                    // Brings CSpeechService in line with prefService: stopped when the setting is
                    // false and the service runs, started when it is true and the service does not
                    // run, each time with a short toast.
                    if (!CPreferences.getBooleanSynced("prefService", true, false) && com.pellatro.lib.CUtility.isServiceRunning(getApplicationContext(), CSpeechService.class)) {
                        stopService(new Intent(getApplicationContext(), CSpeechService.class));
                        Toast.makeText(getApplicationContext(), "CEYD-A Servis Kapalı", Toast.LENGTH_SHORT).show();
                    } else if (CPreferences.getBooleanSynced("prefService", true, false) && !com.pellatro.lib.CUtility.isServiceRunning(getApplicationContext(), CSpeechService.class)) {
                        CUtility.startServiceCompat(getApplicationContext(), new Intent(getApplicationContext(), CSpeechService.class));
                        Toast.makeText(getApplicationContext(), "CEYD-A Servis Açık", Toast.LENGTH_SHORT).show();
                    }
                    // pref_folder_chosen shows the stored prefAIMLFile value as its summary.
                    if (prefKey.equals("pref_folder_chosen")) {
                        pref.setSummary(CPreferences.getStringSynced("prefAIMLFile", "", false));
                    }
                    // Only the first volume change records BluetoothAudio.savedVolume as
                    // prefMaxVolume, because later changes find it already set.
                    if (prefKey.equals("prefVolume") && CEYDActivity.readStoredValue(getApplicationContext(), "prefMaxVolume").isEmpty()) {
                        CEYDActivity.saveString(getApplicationContext(), "prefMaxVolume", String.valueOf(BluetoothAudio.savedVolume));
                    }
                    if (prefKey.equals("prefOrientation")) {
                        // Only a toast is shown; this code does not restart anything for an
                        // orientation change.
                        Toast.makeText(getApplicationContext(), "Ekran Döndürme için Uygulama Tekrar Başlatılmalıdır", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Applies two editors that carry no edits: one for this activity's private preferences and
        // one for the screen's shared preferences. Any exception is printed before super.onStop
        // runs.
        try {
            getPreferences(MODE_PRIVATE).edit().apply();
            getPreferenceScreen().getSharedPreferences().edit().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super
                .onStop();
    }
}
