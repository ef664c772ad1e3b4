/*
 * Robolectric tests of the calling and contact-lookup commands. Each test sets up the in-memory
 * providers and permissions through CommHost, opens the main screen and types Turkish commands. It
 * then checks the chat text or the activity intent the app starts. nextActivity is shared with
 * other test classes to wait for a launch.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommCallTest {

    /**
     * Polls until an activity start has been recorded, then consumes it, so successive calls
     * return successive launches in order.
     */
    static Intent nextActivity() {
        StartTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theChosenContactIsCalled() {
        CommHost.install(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        CommHost.contact("Ahmet Yılmaz", "05321111111");
        CommHost.contact("Ahmet Kaya", "05322222222");
        CEYDActivity main = CommHost.mainScreen();
        // Two contacts match "Ahmet", so the assistant asks for a position in the list before
        // calling anyone.
        CommHost.type(main, "Ahmet'i ara", "Kaçıncı sıradaki kişi aransın?");
        CommHost.type(main, "ikinci", "ikinci");
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The second entry is Ahmet Yılmaz's number, so the list shows Ahmet Kaya first even
        // though Kaya was inserted later.
        assertEquals("tel:05321111111", call.getDataString());
        // an ordinal past the list is asked again, then cancels
        CommHost.type(main, "Ahmet'i ara", "Kaçıncı sıradaki kişi aransın?");
        // With two matches, "third" is past the list and the question is repeated; a second
        // out-of-range answer ends the operation.
        CommHost.type(main, "üçüncü", "Tekrar eder misiniz");
        CommHost.type(main, "dördüncü", "İşlem iptal edilmiştir.");
    }

    @Test
    public void withoutThePhonePermissionTheCallIsRefused() {
        CommHost.install(Manifest.permission.READ_CONTACTS);
        CommHost.contact("Mehmet Demir", "05323333333");
        CEYDActivity main = CommHost.mainScreen();
        // With a single match the assistant asks for a yes or no directly instead of a position.
        CommHost.type(main, "Mehmet'i ara", "aransın mı?");
        // READ_CONTACTS is granted but CALL_PHONE is not, so the confirmed call is refused with a
        // message about the missing permission.
        CommHost.type(main, "evet", "gerekli Telefon iznini alamadım");
    }

    @Test
    public void aContactsNumberIsShown() {
        CommHost.install(Manifest.permission.READ_CONTACTS);
        CommHost.contact("Ahmet Kaya", "05322222222");
        CEYDActivity main = CommHost.mainScreen();
        CommHost.type(main, "Ahmet Kaya'nın numarası ne", "Telefon numarası: 05322222222");
        // a name with Turkish letters is found from the plain-letter name
        CommHost.contact("Şule Aslı Gür", "05325555555");
        // The name is typed in lower case and without Turkish letters, and it must still match
        // "Şule Aslı Gür".
        CommHost.type(main, "sule asli gur'un numarası ne", "Telefon numarası: 05325555555");
    }

    @Test
    public void missedCallsAreListed() {
        CommHost.install(Manifest.permission.READ_CALL_LOG);
        // Type 3 and type 1 are the platform CallLog values for missed and incoming calls. Only
        // the missed row may be listed.
        CommHost.row("calls", "name", "Ahmet Kaya", "date", 1700000000000L, "duration", 0, "number", "05322222222", "type", 3);
        CommHost.row("calls", "name", "Ayşe Can", "date", 1700000100000L, "duration", 30, "number", "05324444444", "type", 1);
        CEYDActivity main = CommHost.mainScreen();
        CommHost.type(main, "cevapsız aramalarım", "Ahmet Kaya");
        // Ayşe Can's call is an incoming call that lasted 30 seconds, so her name must not appear
        // among the missed calls.
        assertEquals(false, main.chatText().contains("Ayşe Can"));
    }

    @Test
    public void theAssistantsOwnNameAndTheOwnersNameAreAnswered() {
        CEYDActivity main = CommHost.mainScreen();
        // The owner name is stored after the screen is open. Typing that name then draws the D1
        // string resource as the answer.
        CEYDActivity.saveString("SAHIBINADI", "Ali");
        try {
            CommHost.type(main, "Ceyda", "Efendim? Bana seslendin sanırım.");
            CommHost.type(main, "Ali", RuntimeEnvironment.getApplication().getString(R.string.D1));
        } finally {
            // The stored owner name and prefEfendim1 are cleared whatever the outcome, so later
            // tests do not start with them.
            CEYDActivity.saveString("SAHIBINADI", "");
            CEYDActivity.saveString("prefEfendim1", "");
        }
    }

    @Test
    public void anotherWordGetsItsMeaningFromTheWordServiceAndTheNextCommandIsAnswered() throws Exception {
        // Starts standin.WebStandIn and registers a canned JSON answer for the word-meaning path.
        standin.WebStandIn web = standin.WebStandIn.start();
        try {
            web.serve("assistant.example/main/cyd_wordmeaningraw.php", "{\"MEANING\":\"Bir tür meyve\",\"HYPERNYMY\":\"meyve\"}");
            CommHost.install();
            CEYDActivity main = CommHost.mainScreen();
            // The unknown word gets an answer built from the MEANING field. The next command
            // checks that ordinary answering still works afterwards.
            CommHost.type(main, "elma", "elma bir tür meyve");
            CommHost.type(main, "nasılsın", "İyiyim");
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            web.stop();
        }
    }
}
