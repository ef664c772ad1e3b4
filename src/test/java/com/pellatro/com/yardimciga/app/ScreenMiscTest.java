/*
 * Covers the remaining screens under Robolectric: the licence on first start, sign-in filling the
 * profile and signing up, the update download, the tutorial pager, the command widget and the
 * wake-on-voice widget. Most tests build an activity, click through its views or dialogs, and idle
 * the main looper. They then read stored values, the shadow DownloadManager, the widget's WebView
 * or the started intents. The sign-in test serves the HTTP answers from a standin.WebStandIn
 * started and stopped within the test.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** H5-H7: profile, update, tutorial, first-run licence and the widgets. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMiscTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMainScreenShowsTheLicenceOnFirstRun() {
        Robolectric.buildActivity(CEYDActivity.class).setup();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kullanım Sözleşmesi", shadowOf(eula).getTitle().toString());
        // Accepting the licence dialog stores eula_1 as true in the default shared preferences.
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("eula_1", false));
    }

    @Test
    public void signInFillsTheProfileAndSignsUpAtThePortal() throws Exception {
        standin.WebStandIn web = standin.WebStandIn.start();
        // The finally block clears the static response body and stops the server even on failure,
        // so later tests do not see these answers.
        try {
            android.accounts.Account account = new android.accounts.Account("ayse@example.com", "com.google");
            shadowOf(android.accounts.AccountManager.get(app)).addAccount(account);
            // The token set here is the access_token in the served userinfo address; the two must
            // match or the profile request finds no page.
            android.accounts.AccountManager.get(app).setAuthToken(account, GoogleLoginActivity.SCOPE, "tok123");
            web.serve("www.googleapis.com/oauth2/v1/userinfo?access_token=tok123",
                    "{\"name\":\"Ayşe Yılmaz\",\"gender\":\"female\",\"birthday\":\"01/02/1990\"}");
            Robolectric.buildActivity(GoogleLoginActivity.class, new Intent().putExtra("email_id", "ayse@example.com")).setup();
            // The login runs asynchronously; waitFor polls until it has started the profile
            // screen, whose intent is then used to build it.
            StartTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            GoogleHomeActivity profile = Robolectric.buildActivity(GoogleHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("female", ((TextView) profile.findViewById(R.id.tb)).getText().toString());
            // The name from the userinfo answer is stored as profilename, and the gender is shown
            // in the tb view.
            assertEquals("Ayşe Yılmaz", CEYDActivity.readStoredValue(app, "profilename"));

            web.serve("portal.example/main/cyd_connectivity_signupget.php", "***U");
            ((TextView) profile.findViewById(R.id.fc)).setText("ayse");
            ((TextView) profile.findViewById(R.id.dc)).setText("gizli");
            // onClick(null) submits the filled form; the test waits until the screen finishes
            // before checking that the e-mail was stored.
            profile.onClick(null);
            StartTest.waitFor(profile::isFinishing);
            assertEquals("ayse@example.com", CEYDActivity.readStoredValue(app, "profileemail"));
        } finally {
            AbstractGetNameTask.responseBody = "";
            web.stop();
        }
    }

    @Test
    public void updateDownloadsTheApp() {
        UpdateApp update = Robolectric.buildActivity(UpdateApp.class).setup().get();
        update.findViewById(R.id.update).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Exactly one download request is queued, and it is for the update_url string.
        assertEquals(app.getString(R.string.update_url), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void theTutorialHasSlides() {
        SlideTutorialActivity tutorial = Robolectric.buildActivity(SlideTutorialActivity.class).setup().get();
        assertEquals(3, ((ViewPager) tutorial.findViewById(R.id.pc)).getAdapter().getCount());
    }

    @Test
    public void theWidgetShowsTheResultOfTheCommandSetForIt() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(WebWidgetProvider.class, R.layout.y2);
        Robolectric.buildActivity(WidgetInputBoxActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The input box opens a dialog; accepting it without typing stores the command checked
        // below.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alışveriş listesini göster", CEYDActivity.readStoredValue(app, "staWidgetCommand"));

        CEYDActivity.saveString(app, "staWidgetCommand", "nasılsın");
        WebWidgetProvider widget = new WebWidgetProvider();
        // With a command set, onUpdate answers it into the widget's page; waitFor polls until the
        // provider has set its webView field.
        widget.onUpdate(app, widgets, new int[]{id});
        StartTest.waitFor(() -> ReflectionHelpers.getField(widget, "webView") != null);
        WebView page = ReflectionHelpers.getField(widget, "webView");
        // The HTML last loaded into the WebView must be the Turkish page containing the answer.
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("<html lang=\"tr\">") && shown.contains("İyiyim"));

        // with no command set, the default one is answered by a worker thread: the page still comes
        CEYDActivity.saveString(app, "staWidgetCommand", "");
        WebWidgetProvider fallback = new WebWidgetProvider();
        fallback.onUpdate(app, widgets, new int[]{id});
        StartTest.waitFor(() -> ReflectionHelpers.getField(fallback, "webView") != null);
    }

    @Test
    public void theWakeOnVoiceWidgetAsksTheMainScreenToListen() {
        // The button action is sent straight to the widget class, which starts the main screen
        // with start set to enable_hotword.
        app.sendBroadcast(new Intent("automaticWidgetSyncButtonClick").setClass(app, SesleninceCalistirWidget.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("enable_hotword", main.getStringExtra("start"));
        assertEquals("seslenincecalistir", main.getStringExtra("prevactivity"));
        // the main screen turns the hot-word service on and leaves the pro-only setting alone
        CEYDActivity.initialize(app);
        // The setting is set to false first, so the check after the start shows that the main
        // screen did not turn it on.
        CPreferences.putBoolean("prefOnlyBackground", false);
        EngineTest.start(main);
        assertFalse(CPreferences.getBooleanSynced("prefOnlyBackground", false, false));
        // The service started by the main screen is ListenHotWordService.
        assertEquals(ListenHotWordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
