/*
 * Exercises the command engine through the activity's input paths: typed text, speech recognizer
 * results, launch and new intents, script runs, the hidden WebView reader and the local TCP
 * command server. start builds the activity through Robolectric's lifecycle and waits until the
 * rules are loaded and the greeting appears. type fills the input box, presses send and idles the
 * main looper, so replies posted there are in chatText when it returns. Replies that arrive later
 * are awaited with StartTest.waitFor, and CThreadListener collects results handed back by scripts
 * and the page reader.
 */
package com.pellatro.com.yardimciga.app;

import static com.pellatro.com.yardimciga.app.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * The intent may be null for a plain launch; setup drives create, start and resume, so extras
     * are handled before the wait. StartTest.spoken is called and the looper idled so each test
     * begins after the greeting.
     */
    static CEYDActivity start(Intent intent) {
        ActivityController<CEYDActivity> controller = Robolectric.buildActivity(CEYDActivity.class, intent);
        CEYDActivity main = controller.setup().get();
        waitFor(() -> main.rulesLoaded && main.chatText().contains("Merhaba"));
        StartTest.spoken();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Finishes only main-looper work before returning; output produced elsewhere still needs
     * waitFor.
     */
    static void type(CEYDActivity main, String text) {
        ((EditText) main.findViewById(R.id.input)).setText(text);
        main.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnknownCommandGetsTheDefaultAnswerAndSuggestions() {
        CEYDActivity main = start(null);
        type(main, "adın nedir acaba");
        // An unmatched utterance gets defaultMessage plus an HTML list of close commands, here the
        // shorter phrase sharing its words.
        assertTrue(main.chatText().contains(main.defaultMessage));
        assertTrue(main.chatText().contains("<li>adın ne</li>"));
    }

    @Test
    public void aSpokenCommandIsAnsweredAndContinuousModeListensAgain() {
        // Preferences are set up first so the continuous-recognition flag can be stored before the
        // activity starts.
        CPreferences.setupPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        CPreferences.putBoolean("prefRecognizeContinously", true);
        CEYDActivity main = start(null);
        main.findViewById(R.id.mic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric keeps the most recently created recognizer; a different instance appearing
        // later is how a restart of listening shows.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("tr-TR", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        Bundle results = new Bundle();
        // Delivers the recognised phrase as if spoken, with only RESULTS_RECOGNITION filled.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.List.of("adın ne")));
        shadowOf(recognizer).triggerOnResults(results);
        waitFor(() -> main.chatText().contains("Benim adım CEYD-A"));
        StartTest.spoken();
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != recognizer);
        assertTrue(main.isListening);
    }

    @Test
    public void aCommandArrivesByIntentAtStartAndLater() {
        // paramstr is run as a command as soon as the activity starts.
        CEYDActivity main = start(new Intent().putExtra("paramstr", "nasılsın").putExtra("prevactivity", "dialogactivity"));
        waitFor(() -> main.chatText().contains("İyiyim"));
        main.onNewIntent(new Intent().putExtra("paramstr", "adın ne"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.chatText().contains("Benim adım CEYD-A"));
        // The list request finds nothing stored, so the empty-list message ends the chat.
        main.onNewIntent(new Intent().putExtra("list", 2).putExtra("prevactivity", "timealarm"));
        assertTrue(main.chatText().endsWith("Kayıtlı bir şey yok.</div>"));
        // developer is forwarded to the settings screen with the same value, as the next checks
        // show.
        main.onNewIntent(new Intent().putExtra("developer", "3"));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("3", settings.getStringExtra("developer"));
    }

    @Test
    public void aTaughtAnswerIsGivenNextTimeAndCanBeDeleted() {
        CEYDActivity main = start(null);
        // Teaching takes three turns: the command, the phrase to learn, then its answer.
        type(main, "sana cevap öğreteyim");
        type(main, "en sevdiğin renk");
        type(main, "mavi");
        assertTrue(main.chatText().contains("Tamam, öğrendim"));
        type(main, "en sevdiğin renk");
        assertTrue(main.chatText().endsWith("mavi</div>"));
        // Deleting goes through the chat-button handler, keyed by the phrase just taught, after
        // which the phrase falls back to defaultMessage.
        main.onChatButton("btnkomutsil", main.customCommand.phrase);
        type(main, "en sevdiğin renk");
        assertTrue(main.chatText().contains(main.defaultMessage));
    }

    @Test
    public void theRulesReloadCommandSaysSo() {
        CEYDActivity main = start(null);
        type(main, "komutları yeniden yükle");
        waitFor(() -> main.chatText().contains("Komutlar yeniden yüklendi."));
    }

    @Test
    public void scriptsSetVariablesAndReturnAnswers() {
        CEYDActivity main = start(null);
        CThreadListener result = new CThreadListener(false);
        // SET stores $isim, the variable is replaced in the plain text, and RET is replaced by the
        // reply to the command inside it, giving the joined answer asserted below.
        main.runScript(new String[]{"{!SET $isim Ali!}$isim: {!RET nasılsın!}"}, result);
        assertEquals("Ali: İyiyim, teşekkür ederim. Siz nasılsınız?", result.text);
    }

    @Test
    public void aScriptRunsHeadlessWithItsTemplate() {
        CThreadListener result = new CThreadListener(false);
        // Runs without an activity, and run is called on this thread so the result is ready at
        // once; $timerresult in the template is filled with the command's reply.
        new ScriptRunnable(org.robolectric.RuntimeEnvironment.getApplication(), new String[]{"adın ne"},
                new String[]{"Cevap: $timerresult"}, result).run();
        assertEquals("Cevap: Benim adım CEYD-A. Sizin sesli asistanınızım.", result.text);
    }

    @Test
    public void placeholdersAreAskedForBeforeTheCommandRuns() {
        CEYDActivity main = start(null);
        // The engine first asks for the command's placeholder, then runs the command once the next
        // utterance supplies it, so the reply ends the chat.
        type(main, "bir şey soracağım");
        assertTrue(main.chatText().contains("lütfen soru söyleyiniz"));
        type(main, "nasılsın");
        assertTrue(main.chatText().endsWith("İyiyim, teşekkür ederim. Siz nasılsınız?</div>"));
        // an answer with a dollar sign runs as it was said
        type(main, "bir şey soracağım");
        // Chat length before the second round, so only that round's output is checked.
        int shown = main.chatText().length();
        type(main, "100$ kaç lira");
        // Reaching defaultMessage shows the text was treated as an ordinary command.
        assertTrue(main.chatText().substring(shown).contains(main.defaultMessage));
    }

    @Test
    public void aPageIsReadThroughTheHiddenWebView() {
        CEYDActivity main = start(null);
        CThreadListener page = new CThreadListener(false);
        // readPage loads the URL into the hidden WebView with id zc; since Robolectric does not
        // render pages, the test calls the bridge's showHTML itself with the page source.
        main.readPage("https://example.org/", page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/", shadowOf((android.webkit.WebView) main.findViewById(R.id.zc)).getLastLoadedUrl());
        // showHTML hands the page's visible text to the listener, here just the paragraph's text.
        main.new HtmlViewerBridge(main, page).showHTML("<html><body><p>Sayfa metni</p></body></html>");
        assertEquals("Sayfa metni", page.text);
    }

    @Test
    public void theLocalServerRunsEachLineUntilStop() throws Exception {
        CEYDActivity main = start(null);
        int port;
        // Binding port 0 lets the system pick a free port, which is released again for the command
        // server to bind.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        type(main, "komut sunucusunu başlat " + port);
        String reply = null;
        // Up to 50 attempts 100 ms apart, about 5 seconds, because the server may not be accepting
        // yet when the command returns and early connects are refused.
        for (int i = 0; i < 50 && reply == null; i++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                new PrintWriter(socket.getOutputStream(), true).println("adın ne");
                reply = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        // The server answers each line with a prefix and the line in upper case, and also runs it
        // as a command in the chat.
        assertEquals("FROM SERVER - ADIN NE", reply);
        waitFor(() -> main.chatText().contains("Benim adım CEYD-A"));
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // STOP ends the server; reading its reply waits until the line has been handled before
            // the test finishes.
            new PrintWriter(socket.getOutputStream(), true).println("STOP");
            new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }

    @Test
    public void aPendingQuestionTakesTheNextUtterance() {
        CEYDActivity main = start(null);
        CThreadListener answer = new CThreadListener(false);
        // RET question leaves the script waiting, and the next typed utterance is taken as the
        // answer instead of running as a command, reduced here to its first word.
        main.runScript(new String[]{"{!RET question Onaylıyor musunuz?!}"}, answer);
        type(main, "evet onaylıyorum");
        assertEquals("evet", answer.text);
        CThreadListener choice = new CThreadListener(false);
        main.runScript(new String[]{"{!RET choice Hangisi?!}"}, choice);
        // For a choice, an ordinal word comes back as its number: the second becomes 2.
        type(main, "ikincisi");
        assertEquals("2", choice.text);
        type(main, "nasılsın");
        // Once answered, no reply is pending, so a normal command runs again.
        assertFalse(main.replyExpected);
        assertTrue(main.chatText().endsWith("Siz nasılsınız?</div>"));
    }

    @Test
    public void theLoopGuardStopsACommandThatKeepsCallingItself() {
        CEYDActivity main = start(null);
        // Preset to 151 so the very next command is refused as calling itself; the guard then
        // resets the count to 0, as the last check asserts.
        main.retryCount = 151;
        type(main, "nasılsın");
        assertTrue(main.chatText().contains("sürekli kendini çağırıyor"));
        assertEquals(0, main.retryCount);
    }
}
