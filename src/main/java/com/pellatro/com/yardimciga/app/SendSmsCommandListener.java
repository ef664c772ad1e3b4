/*
 * Handles a "sendsms <number>,<body>" command when the inherited text is empty. It parses number
 * and body, cleans the number and swaps in a matching contact's number and name, then asks the
 * user to confirm through SmsConfirmListener. A SecurityException from the contact search shows an
 * error, posts SmsPermissionRequestRunnable to the UI thread and reports an empty text to the
 * caller's listener. A non-empty text instead shows the r2 message, sets the activity ready and
 * returns before super.onUpdate.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;

class SendSmsCommandListener extends CThreadListener {
    final CEYDActivity activity;
    final String command;
    final CThreadListener listener;

    SendSmsCommandListener(CEYDActivity activity, String command, CThreadListener listener) {
        this.activity = activity;
        this.command = command;
        this.listener = listener;
    }

    @Override
    public void onUpdate() {
        if (this.text.isEmpty()) {
            // The number runs to the first comma. Example: "sendsms 555,hi, you" gives number
            // "555" and body "hi, you".
            String number = CEYDActivity.matchGroup(this.command, "sendsms ([^,]*),(.*)", 1, true, 32);
            String body = CEYDActivity.matchGroup(this.command, "sendsms ([^,]*),(.*)", 2, true, 32);
            String clean = this.activity.cleanNumber(number);
            String name = "";
            boolean permissionDenied = false;
            try {
                // Searches contacts by the cleaned number; the first match replaces both clean and
                // name, so the confirmation and the send use the stored number. With no match,
                // name stays empty.
                ArrayList<CallRecord> contacts = new PhoneCall(this.activity.getApplicationContext()).searchContacts(this.activity.getApplicationContext(), clean, 0);
                if (contacts.size() > 0) {
                    clean = contacts.get(0).number;
                    name = contacts.get(0).name;
                }
            } catch (SecurityException e) {
                permissionDenied = true;
            }
            if (!permissionDenied) {
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(this.activity.formatContact(name));
                    stringBuilder.append("<mute>(");
                    stringBuilder.append(clean);
                    stringBuilder.append(")</mute> gönderilecek içerik:<strong>");
                    stringBuilder.append(body);
                    stringBuilder.append("</strong>.");
                    stringBuilder.append(CEYDActivity.getResString(R.string.wa));
                    // clean goes in both as listener text and as number; SmsConfirmListener later
                    // hands it to SmsSendListener as the destination.
                    this.activity.ask(MessageKind.ANSWER + MessageKind.CONFIRMATION, stringBuilder.toString(), new SmsConfirmListener(this, clean, body, clean));
                } catch (Exception e3) {
                    // If building or asking fails, the caller's listener gets an empty text; a
                    // SecurityException thrown by that callback falls into the permission path
                    // below.
                    try {
                        this.listener.text = "";
                        this.listener.onUpdate();
                        e3.printStackTrace();
                    } catch (SecurityException e) {
                        permissionDenied = true;
                    }
                }
            }
            if (permissionDenied) {
                this.activity.showError("Komut işlerken sistemden gerekli bir Kişiler ve SMS izinlerini alamadım. Lütfen ayarlardan izin veriniz");
                try {
                    // Exceptions from posting the permission request are swallowed so the caller's
                    // listener is still told below.
                    this.activity.runOnUiThread(new SmsPermissionRequestRunnable(this));
                } catch (Exception e2) {
                }
                this.listener.text = "";
                this.listener.onUpdate();
            }
        } else {
            this.activity.showMessage(CEYDActivity.getResString(R.string.r2), false, true, false, false, false, false, "");
            this.activity.setReady(true);
            return;
        }
        super.onUpdate();
    }
}
