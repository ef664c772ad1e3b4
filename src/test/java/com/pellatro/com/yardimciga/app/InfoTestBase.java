package com.pellatro.com.yardimciga.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.WebStandIn;

/** The main screen with the web stand-in: tests serve pages, type commands and read the answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class InfoTestBase {
    WebStandIn web;
    CEYDActivity main;

    @Before
    public void startScreen() throws Exception {
        web = WebStandIn.start();
        main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
        StartTest.waitFor(() -> main.rulesLoaded && main.chatText().contains("Merhaba"));
    }

    @After
    public void stopWeb() {
        web.stop();
    }

    /** Types a command into the main screen; returns what is shown once it holds expected. */
    String type(String command, String expected) {
        String before = main.chatText();
        ((EditText) main.findViewById(R.id.input)).setText(command);
        main.findViewById(R.id.send).performClick();
        StartTest.waitFor(() -> since(before).contains(expected));
        return since(before);
    }

    /** The chat after what it showed before (all of it when an answer started a new page). */
    private String since(String before) {
        String chat = main.chatText();
        return chat.startsWith(before) ? chat.substring(before.length()) : chat;
    }

    /** Plays the speech engine to the end of what it was given; returns what it said. */
    static String spokenToEnd() {
        String said = StartTest.spoken();
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        for (int i = 0; i < 30 && shadowOf(last).getUtteranceProgressListener() != null; i++) {
            shadowOf(last).getUtteranceProgressListener().onDone("u");
        }
        shadowOf(Looper.getMainLooper()).idle();
        return said;
    }
}
