/*
 * Robolectric tests that drive the settings activity the way a user would. They open it from the
 * main screen's menu, press preferences by calling their click listeners, and hand results back
 * with receiveResult. They then read what was persisted through CPreferences. The first test
 * follows one full round trip, from the main screen to settings and back, and checks that the
 * add-command request comes back as a result code the main screen acts on. The other tests cover
 * the file picker, a stored number and a confirmed reset, and the profile extra.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** H1: the settings screen, its nested screens and its requests back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSettingsTest {

    @Test
    public void addCommandInSettingsStartsTeachingOnTheMainScreen() {
        // setup() runs the activity through create, start and resume, so its options menu exists
        // before an item is clicked.
        CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
        shadowOf(main).clickMenuItem(1);
        // The request is kept so that the settings result can later be delivered to main with the
        // same intent.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserSettingActivity.class.getName(), opened.intent.getComponent().getClassName());

        // Settings is built from the very intent main sent, so it runs as if launched from the
        // menu.
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, opened.intent).setup().get();
        assertTrue(settings.findPreference("prefSilentStart") instanceof TimePreference);
        Preference addCommand = settings.findPreference("prefKomutEkleme");
        // Calling the listener directly is how these tests press a preference; no click on a list
        // row is simulated.
        addCommand.getOnPreferenceClickListener().onPreferenceClick(addCommand);
        // After the add-command click, the screen reports result code 1237 and finishes; the main
        // screen's reply to that code is checked below.
        assertEquals(1237, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());

        // Handing back the result code and intent that settings set reproduces what Android
        // delivers when settings finishes.
        shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The chat text is also the failure message, so a failing run shows what the main screen
        // actually wrote.
        assertTrue(main.chatText(), main.chatText().contains("sana soru öğreteyim"));
    }

    /** A document provider whose documents have no file path. */
    public static class Documents extends TestProvider {
        /**
         * Every query gets one row holding only a display name, so the chosen document has no file
         * path and the test then expects the URI string itself to be stored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"bot.aiml"});
            return cursor;
        }
    }

    @Test
    public void theChosenAimlFileIsKept() {
        // Registered under the authority of the URI chosen below, so lookups for that document
        // reach Documents.
        Robolectric.setupContentProvider(Documents.class, "com.example.documents");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, new Intent()).setup().get();
        Preference choose = settings.findPreference("pref_folder_chosen");
        // Pressing the preference starts a chooser, and the intent it wraps in EXTRA_INTENT is
        // checked next.
        choose.getOnPreferenceClickListener().onPreferenceClick(choose);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("*/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri chosen = Uri.parse("content://com.example.documents/document/7");
        // RESULT_OK with the URI as data is what a picker returns when a document is chosen.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(chosen.toString(), CPreferences.getStringSynced("prefAIMLFile", "", false));
    }

    @Test
    public void aSavedNumberIsReadBackAndAResetSettingStaysReset() {
        // setupPreferences binds CPreferences to the application before any put or get.
        CPreferences.setupPreferences(RuntimeEnvironment.getApplication());
        CPreferences.putInt("prefVolume", 7);
        // The context-taking getInt reads back the 7 written by putInt, so the default 0 is not
        // used.
        assertEquals(7, CPreferences.getInt(RuntimeEnvironment.getApplication(), "prefVolume", 0));

        // A non-empty engine choice is stored first, so the reset has something to clear.
        CPreferences.putString("prefTTS", "com.example.tts");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        Preference reset = settings.findPreference("prefDefaultSettings");
        // The reset preference only asks first; the dialog's positive button confirms it.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm, so the reset is complete before the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", CPreferences.getString("prefTTS", ""));
    }

    @Test
    public void theProfileExtraOpensTheProfileScreen() {
        // With the "profil" extra set to "1", the screen opens its nested profil screen at start.
        Intent intent = new Intent().putExtra("profil", "1");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
        // A nested PreferenceScreen shows itself as a dialog, so a showing dialog means it was
        // opened.
        PreferenceScreen profile = (PreferenceScreen) settings.findPreference("profil");
        assertTrue(profile.getDialog() != null && profile.getDialog().isShowing());
    }
}
