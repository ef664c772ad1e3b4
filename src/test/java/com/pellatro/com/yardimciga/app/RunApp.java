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
 * printed; -Dserve hands the web stand-in its pages. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private String shown = "";

    @Test
    public void run() throws java.io.IOException {
        // -Dserve=host/path=file,...: the web stand-in serves each file for its address
        standin.WebStandIn web = standin.WebStandIn.start();
        for (String page : System.getProperty("serve", "").split(",")) {
            if (page.contains("=")) {
                web.serve(page.substring(0, page.lastIndexOf('=')), java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(page.substring(page.lastIndexOf('=') + 1))));
            }
        }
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
            String before = main.chatText();
            main.findViewById(R.id.send).performClick();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            // answers fetched on background threads: wait up to 10 s for one
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && !(main.chatText().startsWith(before) ? main.chatText().substring(before.length()) : main.chatText()).contains("class=\"bot\""); ) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            print(main);
        }
    }

    private void print(CEYDActivity main) {
        String chat = main.chatText();
        // an answer that started a new page is printed whole
        System.out.println("shown: " + Jsoup.parse(chat.startsWith(shown) ? chat.substring(shown.length()) : chat).text());
        shown = chat;
        System.out.println("spoken: " + StartTest.spoken());
    }
}
