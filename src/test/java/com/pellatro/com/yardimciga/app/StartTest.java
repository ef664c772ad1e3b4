/*
 * Drives the app under Robolectric along three paths: the splash hands over to the main chat
 * screen, which greets in text and in speech; a typed and sent command is answered in the chat and
 * aloud; and RunApp, given commands and saved price pages through system properties, prints its
 * answers. Results of background work reach the test only through the main looper, so waitFor
 * pumps it until a condition holds, and spoken reads what the last TextToSpeech was asked to say.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToTheMainScreenWithTheGreeting() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v8.0.7.5", ((TextView) splash.findViewById(R.id.gc)).getText().toString());
        // Advances the main looper by 300 ms so that work the splash posted with a delay up to
        // then runs before the started activity is read.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CEYDActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the intent the splash started, so it gets whatever extras
        // the splash put in.
        CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class, next).setup().get();
        // The greeting appears only after background work, so an assertion straight after setup
        // could fail; waitFor keeps the looper running until it shows.
        waitFor(() -> main.chatText().contains("Merhaba"));
        assertTrue(main.chatText().contains(RuntimeEnvironment.getApplication().getString(R.string.a5)));
        waitFor(() -> spoken() != null);
        assertTrue(spoken(), spoken().startsWith("merhaba, ben ceyd-a"));
    }

    @Test
    public void aTypedCommandIsAnswered() {
        CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
        // Waits for both the rules flag and the greeting, so the typed command is sent only after
        // the screen has finished loading.
        waitFor(() -> main.rulesLoaded && main.chatText().contains("Merhaba"));
        ((EditText) main.findViewById(R.id.input)).setText("Nasılsın");
        main.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.chatText().contains("İyiyim, teşekkür ederim."));
        String said = spoken();
        // Leaving out the first letter lets the check pass whether the speech keeps the capital İ
        // or is lowercased, as the greeting is in the first test.
        assertTrue(said, said.contains("yiyim, teşekkür ederim"));
    }

    @Test
    public void theStartCommandPrintsPriceAnswersThatStartANewPage() throws Exception {
        java.io.File currency = java.io.File.createTempFile("doviz", ".html"), fuel = java.io.File.createTempFile("benzin", ".html");
        // The currency page is written in ISO-8859-9, while the fuel page uses Files.writeString's
        // default UTF-8.
        java.nio.file.Files.writeString(currency.toPath(), "<table>" + InfoPriceTest.row("bliste", "USD", "32,10", "32,45") + "</table>", java.nio.charset.Charset.forName("ISO-8859-9"));
        java.nio.file.Files.writeString(fuel.toPath(), "<div class=\"doviz-column btblue\"><div>K95 Kurşunsuz</div><div>İstanbul</div><div>42,15 TL</div></div>");
        System.setProperty("commands", "dolar alış fiyatı;benzin fiyatı ne kadar");
        System.setProperty("serve", "dovizchi.com/pg/doviz=" + currency + ",benzin.doviz.com/=" + fuel);
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // Output is captured as UTF-8 so the Turkish letters compare as written; the finally block
        // restores System.out and clears both properties even when run throws.
        System.setOut(new java.io.PrintStream(printed, true, "UTF-8"));
        try {
            new RunApp().run();
        } finally {
            System.setOut(out);
            System.clearProperty("commands");
            System.clearProperty("serve");
        }
        String shown = printed.toString("UTF-8");
        // The served 32,10 and 42,15 are expected back as 32.1 and 42.15.
        assertTrue(shown, shown.contains("shown: USD alış fiyatı 32.1 liradır") && shown.contains("shown: Kurşunsuz 95 litre fiyatı 42.15 liradır"));
    }

    /** All that the last TextToSpeech said; the test plays the engine and reports it ready first. */
    static String spoken() {
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (last == null) {
            return null;
        }
        // Init is reported only while nothing has been said yet, so later calls don't fire onInit
        // again; idle then runs what the app queued for the engine.
        if (shadowOf(last).getLastSpokenText() == null) {
            shadowOf(last).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.join(" ", shadowOf(last).getSpokenTextList());
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to finish and post before the next
                // idle; the loop gives up after 10 s of wall time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
