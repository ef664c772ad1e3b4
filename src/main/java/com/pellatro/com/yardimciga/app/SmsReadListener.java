/*
 * Reads SMS messages once the permission step started by SmsReadRunnable reports back, and renders
 * them as an HTML list plus a spoken summary. Non-empty text from that step means failure: a
 * message is shown and listening resumes. Otherwise the box chosen by the runnable is read, capped
 * by limit. The result goes as plain text to an inactive listener, or to a confirmation dialog for
 * an active one. A SecurityException shows an error and retries the permission request on the UI
 * thread.
 */
package com.pellatro.com.yardimciga.app;

import android.text.Html;

import java.util.ArrayList;

class SmsReadListener extends CThreadListener {

    final SmsReadRunnable runnable;

    SmsReadListener(SmsReadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onUpdate() {

        if (!text.isEmpty()) {
            runnable.owner.showMessage(CEYDActivity.getResString( R.string.r2), false, true, false, false, false, false,"");
            runnable.owner.resumeListening(true);
            // Returning here skips the base update that the other paths run at the end.
            return;
        } else {
            try {

                SMS sms = new SMS(runnable.owner.getApplicationContext());
                ArrayList<String> gelenSmsList = (ArrayList<String>) sms.readInbox(runnable.box);

                String smsinput = "mesajlarınızı";
                // A limit of 1 selects the singular wording. A box of -1 switches the headings
                // from unread messages to latest messages.
                if (runnable.limit == 1) smsinput = "mesajınızı";

                String result = "<center>Okunmamış son " + smsinput + " aşağıdaki gibidir.</center>";
                if (runnable.box == -1)
                    result = "<center>Son " + smsinput + " aşağıdaki gibidir.</center>";
                result += "<ul class=\"collection\">";
                int i = 0;
                String speechresult = "Okunmamış " + smsinput + ":";

                if (runnable.box == -1)
                    speechresult = "Son " + smsinput + ":";

                // Each entry is "sender|date|message"; the message, even empty, is the third field
                for (String s : gelenSmsList) {
                    // A negative limit reads every entry. With a limit of 3, the loop stops once
                    // three entries have been added.
                    if (runnable.limit > -1 && runnable.limit <= i) break;
                    String[] vals = s.split("\\|", 3);
                    i++;
                    String entry = CEYDActivity.buildSmsEntry(runnable.owner.getApplicationContext(),0,0, vals[0], "", "", "", vals[2], "", vals[1], "phone", false, "", "");
                    result += entry;
                    speechresult = speechresult + i + " . Gönderen:" + vals[0] + "." + "Mesaj:" + vals[2];
                }

                result += "</ul>";
                // With no entries, the heading and list markup are replaced by a plain message.
                if (i == 0) result = "Hiçbir mesaj bulamadım";

                // A null listener gets neither text nor a dialog.
                if (runnable.listener != null) {

                    if (!runnable.listener.active) {
                        // The inactive listener gets the HTML-stripped text in text and the
                        // original HTML in label.
                        runnable.listener.text=Html.fromHtml(result).toString();
                        runnable.listener.label=result;
                        runnable.listener.onUpdate();
                    } else {
                        runnable.owner.askConfirmation(AppStrings.titlePrefix + AppStrings.titleSuffix, result, speechresult, new SmsRefreshListener(this));
                    }
                }


            } catch (SecurityException ex) {
                runnable.owner.showError("Komut işlerken sistemden gerekli SMS iznini alamadım. Lütfen ayarlardan izin veriniz");

                try {
                    runnable.owner.runOnUiThread(new SmsPermissionRetryRunnable(this));
                } catch (Exception e) {
                }
                // The listener is still updated, with empty text, after the permission error.
                if (runnable.listener != null) {
                    runnable.listener.text = "";
                    runnable.listener.onUpdate();
                }
            }
        }

        super.onUpdate();
    }
}
