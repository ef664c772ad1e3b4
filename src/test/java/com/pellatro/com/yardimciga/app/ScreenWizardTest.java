/*
 * Robolectric tests of FormActivity, the step-by-step set-up wizard. They press its Back and Next
 * buttons, check which step's views are showing, and check what each step saved to CPreferences or
 * to CEYDActivity's stored values. setUp first runs the wizard once to answer its assistant
 * question, because that first run finishes without showing any steps, and then builds the wizard
 * instance the tests use. Steps are reached only by repeated next calls, so the number of calls
 * between checks decides which step each check lands on.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pellatro.com.wizard.FormActivity;
import com.pellatro.com.wizard.wizards.steps.WUtility;
import com.pellatro.yardimci.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** H2: the set-up wizard, step by step. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWizardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The second FormActivity, built in setUp after the assistant answer is stored, which shows
     * the steps.
     */
    private FormActivity wizard;

    /** The first start only asks for the assistant setting and closes; the second shows the steps. */
    @Before
    public void setUp() {
        FormActivity first = Robolectric.buildActivity(FormActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer is the one that stores "com.pellatro" as defaultassistant, as
        // checked two lines below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the click's posted work finish before the test checks that the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertEquals("com.pellatro", CEYDActivity.readStoredValue(app, "defaultassistant"));
        wizard = Robolectric.buildActivity(FormActivity.class).setup().get();
        // No new dialog was shown: the latest one is still the dialog from the first run.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** 0 = Back, 1 = Next of the wizard's button bar. */
    private Button button(int which) {
        // The fragment held in R.id.wizard holds the steps, and its second child is the button
        // bar.
        ViewGroup root = (ViewGroup) wizard.getSupportFragmentManager().findFragmentById(R.id.wizard).getView();
        // Index 0 is Back and 1 is Next, so any change to the bar's child order breaks every test
        // here.
        return (Button) ((ViewGroup) root.getChildAt(1)).getChildAt(which);
    }

    private void next() {
        button(1).performClick();
    }

    @Test
    public void eachStepSavesOnNextAndTheLastStartsTheMainScreen() {
        ((CheckBox) wizard.findViewById(R.id.chkPrivacy)).setChecked(true);
        // The wizard opens on the licence step; Next leaves it only because chkPrivacy was
        // checked.
        next();
        // This passes the disclosure step and lands on the name step.
        next();
        ((EditText) wizard.findViewById(R.id.firstnameField)).setText("Jarvis");
        next();
        // The typed name is saved when Next leaves the step, not while typing.
        assertEquals("Jarvis", CPreferences.getStringSynced("prefASISTANADI", "", false));
        next();
        next();
        ((RadioButton) wizard.findViewById(R.id.rdsohbet1)).setChecked(true);
        next();
        // Choosing rdsohbet1 on the chat-mode step turns prefStartupBeep on once Next is pressed.
        assertTrue(CPreferences.getBooleanSynced("prefStartupBeep", false, false));
        next();
        // The next step, left as it is, stores "1" for prefPhoneButton.
        assertEquals("1", CEYDActivity.readStoredValue(app, "prefPhoneButton"));
        ((RadioButton) wizard.findViewById(R.id.rdsmsoku1)).setChecked(true);
        next();
        assertTrue(CPreferences.getBooleanSynced("prefReadSMSAloud_SMS", false, false));
        ((RadioButton) wizard.findViewById(R.id.rdTheme3)).setChecked(true);
        next();
        // rdTheme3 saves prefTheme "3" and also turns prefWallPaper on.
        assertEquals("3", CPreferences.getStringSynced("prefTheme", "", false));
        assertTrue(CPreferences.getBooleanSynced("prefWallPaper", false, false));
        // Four steps with nothing to fill in come before the agreement step.
        for (int info = 0; info < 4; info++) {
            next();
        }
        // On the last step Next reads "Bitir" and stays disabled until chkAgreement is checked.
        assertEquals("Bitir", button(1).getText().toString());
        assertFalse(button(1).isEnabled());
        ((CheckBox) wizard.findViewById(R.id.chkAgreement)).setChecked(true);
        next();
        // Finishing stores "1" under formwizard and starts the main screen with prevactivity
        // naming the agreement step.
        assertEquals("1", CEYDActivity.readStoredValue(app, "formwizard"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(CEYDActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("formstepuseragreement", main.getStringExtra("prevactivity"));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aStepShownAgainShowsTheSavedNamesAndChatMode() {
        ((CheckBox) wizard.findViewById(R.id.chkPrivacy)).setChecked(true);
        next();
        next();
        ((EditText) wizard.findViewById(R.id.firstnameField)).setText("Jarvis");
        ((EditText) wizard.findViewById(R.id.lastnameField)).setText("Patron");
        next();
        next();
        // Three steps past the name step is the chat-mode step.
        next();
        ((RadioButton) wizard.findViewById(R.id.rdsohbet0)).setChecked(true);
        next();
        // rdsohbet0 turns prefRecognizeContinously on.
        assertTrue(CPreferences.getBooleanSynced("prefRecognizeContinously", false, false));
        // Back returns to the chat-mode step, whose radio buttons show the saved choice again.
        button(0).performClick();
        assertTrue(((RadioButton) wizard.findViewById(R.id.rdsohbet0)).isChecked());
        // Three more Backs reach the name step, where both names typed earlier are filled in
        // again.
        for (int step = 0; step < 3; step++) {
            button(0).performClick();
        }
        assertEquals("Jarvis", ((EditText) wizard.findViewById(R.id.firstnameField)).getText().toString());
        assertEquals("Patron", ((EditText) wizard.findViewById(R.id.lastnameField)).getText().toString());
    }

    /** The blurred background lands on the view handed back (the framework's list page as the layout). */
    @Test
    public void theBlurredBackgroundIsSetOnTheReturnedView() {
        Bitmap blurred = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The bitmap goes into the shared Cache under "bitmap_image", the key this test expects
        // setBlurredBackground to read.
        Cache.getInstance().getCache().put("bitmap_image", blurred);
        // The id is looked up by name in the android package rather than through android.R.id.
        int progress = app.getResources().getIdentifier("progressContainer", "id", "android");
        // The layout is inflated with a null parent, and the last argument names the view that
        // gets the background.
        View page = WUtility.setBlurredBackground(app.getResources(), LayoutInflater.from(wizard), null, android.R.layout.list_content, progress);
        // The entry is removed right away so the shared cache does not carry the bitmap into other
        // tests.
        Cache.getInstance().getCache().remove("bitmap_image");
        // assertSame checks that the very same bitmap instance is used as the background.
        assertSame(blurred, ((BitmapDrawable) page.findViewById(progress).getBackground()).getBitmap());
    }

    @Test
    public void nextWaitsForTheLicenceAndBackLeavesFromTheDisclosure() {
        // On the licence step Back is disabled, so this click neither finishes the wizard nor
        // changes step.
        button(0).performClick();
        // With chkPrivacy unchecked, Next stays on the licence step, as the next check confirms.
        next();
        assertNotNull(wizard.findViewById(R.id.chkPrivacy));
        assertFalse(button(0).isEnabled());
        ((CheckBox) wizard.findViewById(R.id.chkPrivacy)).setChecked(true);
        next();
        // Past the licence, on the disclosure step, Back is enabled.
        assertTrue(button(0).isEnabled());
        next();
        assertNotNull(wizard.findViewById(R.id.firstnameField));
        button(0).performClick();
        // Back from the name step returns to the disclosure step (textView5) without finishing.
        assertNotNull(wizard.findViewById(R.id.textView5));
        assertFalse(wizard.isFinishing());
        // Back on the disclosure step finishes the wizard instead of returning to the licence
        // step.
        button(0).performClick();
        assertTrue(wizard.isFinishing());
    }
}
