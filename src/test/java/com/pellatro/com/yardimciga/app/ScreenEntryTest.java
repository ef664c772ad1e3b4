/*
 * Checks that the entry screens start the main screen with the right extras. The speech dialog
 * passes on the recognised text, the assist splash forwards its command, and two launches of the
 * home launcher open the assistant. Each test drains the main looper and takes the next started
 * activity through nextMainScreen, which also asserts that the activity is CEYDActivity.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.RecognizerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

/** H3, H4: the screens that hand a command or the home key to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenEntryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles first because the start of the main screen may be posted; returns the intent so the
     * caller can check its extras.
     */
    private Intent nextMainScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CEYDActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theRecognizerDialogHandsWhatWasSaidToTheMainScreen() {
        // The keyguard is locked for this run of the dialog path.
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("isgoogledialog", true)).setup().get();
        // With the isgoogledialog extra, the dialog starts speech recognition for a result.
        ShadowActivity.IntentForResult listen = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Collections.singletonList("saat kaç")));
        // Returns a single recognised phrase as the recogniser's OK result, which the dialog
        // forwards as paramstr.
        shadowOf(dialog).receiveResult(listen.intent, Activity.RESULT_OK, heard);
        Intent main = nextMainScreen();
        assertEquals("saat kaç", main.getStringExtra("paramstr"));
        // prevactivity tells the main screen which screen handed over the command.
        assertEquals("dialogactivity", main.getStringExtra("prevactivity"));
    }

    @Test
    public void theAssistEntryForwardsTheCommand() {
        Robolectric.buildActivity(SplashHotActivity.class, new Intent().putExtra("paramstr", "hava nasıl")).setup();
        Intent main = nextMainScreen();
        assertEquals("hava nasıl", main.getStringExtra("paramstr"));
        assertEquals("splashhot", main.getStringExtra("prevactivity"));
    }

    @Test
    public void theHomeKeyPressedTwiceOpensTheAssistant() {
        CEYDActivity.initialize(app);
        // With prefHome on while the splash runs, the second launcher component is enabled, which
        // the next assertion checks.
        CPreferences.putBoolean("prefHome", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(app, MockupLauncher2.class)));
        CPreferences.putBoolean("prefHome", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears what the splash started so that nextMainScreen only sees activities started by
        // the launcher.
        shadowOf(app).clearNextStartedActivities();

        // Two launches in a row, standing for two presses of the home key, are needed before the
        // main screen is started with start set to home.
        Robolectric.buildActivity(MockupLauncher.class).setup();
        Robolectric.buildActivity(MockupLauncher.class).setup();
        Intent main = nextMainScreen();
        assertEquals("home", main.getStringExtra("start"));
    }
}
