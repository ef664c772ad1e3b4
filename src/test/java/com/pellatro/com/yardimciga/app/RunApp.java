package com.pellatro.com.yardimciga.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start (README): the app from SplashActivity under Robolectric; each command of
 * -Dcommands (separated by ";") is typed into the main screen, and what is shown and spoken is
 * printed. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private int shown;

    @Test
    public void run() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class, next).setup().get();
        StartTest.waitFor(() -> main.rulesLoaded && !main.chatText().isEmpty());
        print(main);
        for (String command : System.getProperty("commands", "").split(";")) {
            if (command.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + command.trim());
            ((EditText) main.findViewById(R.id.input)).setText(command.trim());
            main.findViewById(R.id.send).performClick();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            print(main);
        }
    }

    private void print(CEYDActivity main) {
        String chat = main.chatText();
        System.out.println("shown: " + Jsoup.parse(chat.substring(shown)).text());
        shown = chat.length();
        System.out.println("spoken: " + StartTest.spoken());
    }
}
