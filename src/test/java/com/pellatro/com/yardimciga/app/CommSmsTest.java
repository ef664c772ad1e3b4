/*
 * Tests the SMS commands and incoming-SMS reading. Covered are sending to a chosen contact by
 * voice, an unknown recipient, a denied contacts permission, the sendsms command, the panic
 * phrase, reading unread messages, and speaking a received SMS. sent() reads the last message
 * recorded by the SmsManager shadow. deliverPdu builds a raw SMS-DELIVER PDU that SMSReceiver
 * decodes.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class CommSmsTest {

    /**
     * Returns null until a message is sent, and only the latest message after that.
     */
    private static ShadowSmsManager.TextSmsParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void aMessageByVoiceGoesToTheChosenContact() {
        CommHost.install(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        CommHost.contact("Ahmet Yılmaz", "05321111111");
        CommHost.contact("Ahmet Kaya", "05322222222");
        CEYDActivity main = CommHost.mainScreen();
        // Two contacts match "Ahmet", so the assistant asks which numbered entry to use.
        CommHost.type(main, "Ahmet'e mesaj gönder", "Kaçıncı sıradaki numaraya");
        // Both candidates must be listed in the chat.
        assertTrue(main.chatText().contains("Ahmet Kaya") && main.chatText().contains("Ahmet Yılmaz"));
        // The second entry is Ahmet Yılmaz, and the assistant then asks for the text.
        CommHost.type(main, "ikinci", "Mesaj içeriğini söyleyin.");
        CommHost.type(main, "Yarın geliyorum", "gönderilecek içerik:Yarın geliyorum");
        // After "evet" the message goes to Ahmet Yılmaz's number, as the next assertion checks.
        CommHost.type(main, "evet", "Mesaj Gönderilmiştir.");
        assertEquals("05321111111", sent().getDestinationAddress());
        assertEquals("Yarın geliyorum", sent().getText());
        // an ordinal past the list is asked again, then cancels
        CommHost.type(main, "Ahmet'e mesaj gönder", "Kaçıncı sıradaki numaraya");
        CommHost.type(main, "üçüncü", "Tekrar eder misiniz");
        // A second out-of-range position cancels with the S5 string.
        CommHost.type(main, "dördüncü", RuntimeEnvironment.getApplication().getString(R.string.S5));
    }

    @Test
    public void anUnknownRecipientCancels() {
        CommHost.install(Manifest.permission.READ_CONTACTS);
        CommHost.contact("Ahmet Kaya", "05322222222");
        CEYDActivity main = CommHost.mainScreen();
        // The unknown name appears in lower case, and the operation is cancelled without sending
        // anything.
        CommHost.type(main, "Mehmet'e mesaj gönder", "mehmet adlı kişi bulunamadı.İşlem iptal edildi.");
    }

    @Test
    public void withoutTheContactsPermissionNothingIsLookedUp() {
        // No permissions are granted, so the command makes the activity request one.
        CommHost.install();
        CEYDActivity main = CommHost.mainScreen();
        CommHost.type(main, "Ahmet'e mesaj gönder", "mesaj gönder");
        // The last permission request is answered as denied by calling the activity's result
        // handler directly with that request's code.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial must lead to the r2 string in the chat.
        StartTest.waitFor(() -> main.chatText().contains(RuntimeEnvironment.getApplication().getString(R.string.r2)));
    }

    @Test
    public void theSendsmsCommandSendsAfterYes() {
        CommHost.install(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        CEYDActivity main = CommHost.mainScreen();
        // Everything after the first comma is the message, and later commas stay in it. Spaces are
        // removed from the number, so "0555 333 44 55" becomes "05553334455".
        CommHost.type(main, "sendsms 0555 333 44 55,merhaba, nasılsın", "gönderilecek içerik:<strong>merhaba, nasılsın</strong>");
        CommHost.type(main, "evet", "Gönderilmiştir");
        assertEquals("05553334455", sent().getDestinationAddress());
        assertEquals("merhaba, nasılsın", sent().getText());
    }

    @Test
    public void thePanicPhraseSendsTheLocation() {
        CommHost.install(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        CEYDActivity main = CommHost.mainScreen();
        // The phrase is stored in lower case. The expected echo "mdat bana yard" leaves out the
        // first letter, so the dotted capital İ in the typed text does not have to match.
        CPreferences.putString("prefPANIKSOZU", "imdat bana yardım et");
        CPreferences.putString("prefPANIKTELEFONU", "05329998877");
        // A fixed Ankara location is set; its address appears in the message in lower case and
        // without Turkish letters.
        LocationTest.inAnkara();
        try {
            CommHost.type(main, "İmdat bana yardım et", "mdat bana yard");
            // The message is sent after the location lookup, so the test waits for one addressed
            // to the panic number.
            StartTest.waitFor(() -> sent() != null && "05329998877".equals(sent().getDestinationAddress()));
            assertTrue(sent().getText(), sent().getText().contains("sizden yardim talebi istedi. yer bilgisi:kizilay mh., ataturk blv. no:5, 06420 cankaya/ankara"));
        } finally {
            CPreferences.putString("prefPANIKSOZU", "");
            CPreferences.putString("prefPANIKTELEFONU", "");
        }
    }

    @Test
    public void theInboxIsRead() {
        CommHost.install(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        CommHost.contact("Ahmet Kaya", "05322222222");
        // The first message comes from a known contact. The second has an empty body and a sender
        // not in the contacts.
        CommHost.row("inbox", "address", "05322222222", "date", 1700000000000L, "body", "Akşam yemeğe gel", "read", 0);
        CommHost.row("inbox", "address", "05326666666", "date", 1700000100000L, "body", "", "read", 0);
        CEYDActivity main = CommHost.mainScreen();
        // The known sender must be shown by contact name and the unknown one by number.
        CommHost.type(main, "okunmamış mesajlarımı oku", "Akşam yemeğe gel");
        assertTrue(main.chatText().contains("Ahmet Kaya"));
        assertTrue(main.chatText().contains("05326666666"));
    }

    @Test
    public void anIncomingSmsIsReadAloud() {
        CommHost.install(Manifest.permission.READ_CONTACTS);
        CommHost.contact("Ahmet Kaya", "05322222222");
        CPreferences.putBoolean("prefReadSMSAloud_SMS", true);
        CPreferences.putBoolean("prefReadSMSBody", true);
        try {
            receiveAndSpeak();
        } finally {
            CPreferences.putBoolean("prefReadSMSAloud_SMS", false);
            CPreferences.putBoolean("prefReadSMSBody", false);
        }
    }

    private static void receiveAndSpeak() {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // One PDU in the "pdus" array and format "3gpp", laid out as in the platform's
        // SMS_RECEIVED broadcast.
        sms.putExtra("pdus", new Object[]{deliverPdu("05322222222", "Merhaba")});
        sms.putExtra("format", "3gpp");
        // The receiver is called directly rather than through a broadcast.
        new SMSReceiver().onReceive(RuntimeEnvironment.getApplication(), sms);
        Intent speech = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The receiver starts a service whose "message" extra holds the contact name and the body.
        assertEquals("Gönderen:Ahmet Kaya:.İçerik:Merhaba", speech.getStringExtra("message"));
        // The speech service is built with that intent, and startCommand with flags 0 and start id
        // 1 makes it speak.
        Robolectric.buildService(CSpeechService.class, speech).create().startCommand(0, 1);
        String said = StartTest.spoken();
        assertTrue(said, said.contains("ahmet kaya") && said.contains("merhaba"));
    }

    /** A GSM SMS-DELIVER PDU from a national number with a UCS-2 body. */
    static byte[] deliverPdu(String from, String body) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes: 11 for "05322222222".
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd number of digits is padded with F so the last byte is full: "05322222222" becomes
        // "05322222222F".
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair of digits is written with its two nibbles swapped: "05" gives 0x50, "32"
            // gives 0x23, and the final "2F" gives 0xF2.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        // These seven fixed bytes fill the timestamp field that follows the coding byte in an
        // SMS-DELIVER.
        for (int b : new int[]{0x42, 0x10, 0x71, 0x41, 0x00, 0x00, 0x00}) {
            pdu.write(b);
        }
        // A UCS-2 body is the text as big-endian UTF-16, so "Merhaba" gives 14 bytes.
        byte[] text = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        // For UCS-2 the user-data length is the byte count, 14 for "Merhaba".
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
