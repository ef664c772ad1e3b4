/*
 * Drives the assistant's mail commands end to end against a GreenMail server on loopback. The
 * activity's SMTP and IMAP hosts point at that server, and the stored account is set to the
 * mailbox GreenMail creates. Each test either speaks a dialogue through CommHost.type and inspects
 * what GreenMail received, or seeds the inbox with deliver and then reads, searches or polls it
 * through the activity or the speech service. A new server is built in each @Before and stopped in
 * @After, which also blanks the stored account.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import jakarta.mail.internet.MimeMessage;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * GreenMail serves SMTPS and IMAPS on the account's ports (465, 993) of the loopback host; the
 * JDK's TLS serves it (Conscrypt lacks the cipher suites GreenMail sets).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmailTest {
    private GreenMail mail;
    /**
     * The activity that CommHost.mainScreen returns; every voice step and mailbox query in these
     * tests goes through it.
     */
    private CEYDActivity main;

    @Before
    public void startServer() throws Exception {
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLContext.setDefault(trustAll);
        // Both servers bind the loopback address on the ports the account uses, so only the host
        // fields below need redirecting; the test needs ports 465 and 993 to be free.
        mail = new GreenMail(new ServerSetup[]{new ServerSetup(465, "127.0.0.1", "smtps"), new ServerSetup(993, "127.0.0.1", "imaps")});
        mail.start();
        // Login name and address are the same, matching the stored account below, and the password
        // must equal prefGmailPassword for login to succeed; aWrongPasswordIsReported depends on
        // that match.
        mail.setUser("ben@example.com", "ben@example.com", "gizli");
        main = CommHost.mainScreen();
        // These are static fields, so they apply to whichever activity instance runs the mail
        // command.
        CEYDActivity.smtpHost = "127.0.0.1";
        CEYDActivity.imapHost = "127.0.0.1";
        CPreferences.putString("prefEmail", "ben@example.com");
        CPreferences.putString("prefGmailPassword", "gizli");
    }

    @After
    public void stopServer() {
        // Blanks the account stored in @Before so it does not carry into the next test.
        mail.stop();
        CPreferences.putString("prefEmail", "");
        CPreferences.putString("prefGmailPassword", "");
    }

    @Test
    public void aMailComposedByVoiceIsSent() throws Exception {
        // Each step types one utterance, and the second argument is the prompt expected after it,
        // so the dialogue goes command, recipient, subject, body, then confirmation.
        CommHost.type(main, "email gönder", "Kime gönderilecek?");
        // The address is spoken in words; the assertion below shows it reaches SMTP as a joined
        // address.
        CommHost.type(main, "ali et example nokta com", "Konusu ne olacak?");
        CommHost.type(main, "Toplantı", "İçerik?");
        CommHost.type(main, "Yarın saat onda görüşelim", "Onaylıyor musunuz?");
        CommHost.type(main, "evet", "Email gönderilmiştir");
        // Only this dialogue sends mail, so the first received message is its result.
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("ali@example.com", sent.getAllRecipients()[0].toString());
        assertEquals("Toplantı", sent.getSubject());
        // The body arrives quoted-printable encoded, so it is decoded and read as UTF-8 before
        // comparing, and trim drops any surrounding line breaks.
        java.io.InputStream body = javax.mail.internet.MimeUtility.decode(new java.io.ByteArrayInputStream(GreenMailUtil.getBody(sent).getBytes()), "quoted-printable");
        assertEquals("Yarın saat onda görüşelim", new String(body.readAllBytes(), "UTF-8").trim());
    }

    @Test
    public void mailsAreListedAndSearchedBySubjectAndDay() throws Exception {
        deliver("muhasebe@example.com", "Fatura", "application/pdf", "%PDF-1.4");
        deliver("ayse@example.com", "Haftalık rapor", "Rapor ektedir.");
        deliver("veli@example.com", "Doğum günü", "Cumartesi gel.");
        // Reading waits for one subject; the other two subjects are then checked in the same chat
        // text.
        CommHost.type(main, "emaillerimi oku", "Doğum günü");
        assertTrue(main.chatText().contains("Haftalık rapor"));
        assertTrue(main.chatText().contains("Fatura"));
        // Chat length before the search, so the substring below holds only the search's output and
        // the listing above cannot satisfy or spoil the checks.
        int listed = main.chatText().length();
        CommHost.type(main, "rapor konulu emaili bul", "ayse@example.com");
        String found = main.chatText().substring(listed);
        assertTrue(found, found.contains("Rapor ektedir."));
        assertFalse(found, found.contains("Doğum günü"));
        // by the day sent (type 3): all were sent on 1 June 2026, none after 2 June
        assertEquals(3, CEYDActivity.mailbox(main).search("2026-06-01", 3).size());
        assertTrue(CEYDActivity.mailbox(main).search("2026-06-02", 3).isEmpty());
    }

    /** Puts a plain UTF-8 mail from sender into the inbox. */
    private void deliver(String sender, String subject, String body) throws Exception {
        // The default content type makes the Turkish bodies arrive as UTF-8 plain text.
        deliver(sender, subject, "text/plain; charset=UTF-8", body);
    }

    /**
     * Builds a raw RFC 822 message and puts it straight into the user's mailbox without going
     * through SMTP, so the test controls every header.
     */
    private void deliver(String sender, String subject, String type, String body) throws Exception {
        // The subject is RFC 2047 B-encoded so non-ASCII letters survive in the header. The fixed
        // Date header keeps the by-day search deterministic, and the 8bit body is turned into
        // UTF-8 bytes below.
        String raw = "From: " + sender + "\r\nTo: ben@example.com\r\nDate: Mon, 1 Jun 2026 10:00:00 +0000\r\nSubject: " + jakarta.mail.internet.MimeUtility.encodeText(subject, "UTF-8", "B")
                + "\r\nMIME-Version: 1.0\r\nContent-Type: " + type + "\r\nContent-Transfer-Encoding: 8bit\r\n\r\n" + body + "\r\n";
        // The session from the SMTPS setup is used only to parse the bytes into a MimeMessage.
        mail.getUserManager().getUser("ben@example.com").deliver(new MimeMessage(GreenMailUtil.getSession(mail.getSmtps().getServerSetup()),
                new java.io.ByteArrayInputStream(raw.getBytes("UTF-8"))));
    }

    @Test
    public void aNewMailIsNoticedWhenTheSpeechServiceStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        deliver("ayse@example.com", "Haftalık rapor", "Rapor ektedir.");
        CPreferences.putBoolean("prefEmailReadSubject", true);
        // Starting the service is what triggers the inbox check; its effect shows up later, so the
        // test polls until an alarm has been scheduled.
        Robolectric.buildService(CSpeechService.class).create().startCommand(0, 1);
        StartTest.waitFor(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Sends the alarm's PendingIntent at once rather than advancing time, and idling the main
        // looper then lets the notice be posted.
        shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by the id it is posted under; its title is the sender of the new mail.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234572);
        assertEquals("ayse@example.com", note.extras.getString(Notification.EXTRA_TITLE));
        // With prefEmailReadSubject on, the spoken notice still names only the sender and says the
        // subject and content need the Pro version.
        String notice = shadowOf(app).getNextStartedService().getStringExtra("message");
        assertTrue(notice, notice.contains("Gönderen:ayse@example.com. İçerik ve konuyu Pro sürümde okuyabilirim."));

        // the next start announces only what came after the last mail seen
        deliver("veli@example.com", "Doğum günü", "Cumartesi gel.");
        Robolectric.buildService(CSpeechService.class).create().startCommand(0, 2);
        // The stored last-seen number reaching 2 shows that the second start found the newer mail,
        // which also scheduled a second alarm.
        StartTest.waitFor(() -> CEYDActivity.readStoredValue(app, "staLastEmailNumber").equals("2"));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // Switched back off by hand, as @After does for the account settings.
        CPreferences.putBoolean("prefEmailReadSubject", false);
    }

    @Test
    public void aWrongPasswordIsReported() {
        // Differs from the password set on the GreenMail user, so login fails and the connection
        // error prompt is awaited.
        CPreferences.putString("prefGmailPassword", "yanlış");
        CommHost.type(main, "emaillerimi oku", "Email sunucusuna bağlanılamadı veya bilgiler yanlış.");
    }
}
