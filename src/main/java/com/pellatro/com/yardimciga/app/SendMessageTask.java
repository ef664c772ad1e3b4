/*
 * Starts sending a message to a spoken recipient. It looks up contacts matching recipientName,
 * builds an HTML table of numbered rows, and hands the candidates to the next listener. With no
 * name it asks whom to message instead; with no match it reports this and resets. Later listeners
 * reach the activity, recipientName and queryText through this object, and a non-empty queryText
 * lets them send without asking for a body.
 */
package com.pellatro.com.yardimciga.app;

import android.graphics.Bitmap;

import java.util.ArrayList;

class SendMessageTask extends CThreadListener {
    final String recipientName;
    final String queryText;
    final CEYDActivity activity;

    SendMessageTask(CEYDActivity activity, String recipientName, String queryText) {
        this.activity = activity;
        this.recipientName = recipientName;
        this.queryText = queryText;
    }

    @Override
    public void onUpdate() {
        // A non-empty text on entry skips the search entirely: it shows the r2 resource message,
        // resets the activity, and returns before the base update.
        if (!text.isEmpty()) {
            activity.showMessage(
                    CEYDActivity.getResString(R.string.r2),
                    false,
                    true,
                    false,
                    false,
                    false,
                    false,
                    ""
            );
            activity.resetState(true);
            return;
        } else {

            try {
                PhoneCall phoneCall = new PhoneCall(activity.getApplicationContext());

                // findContacts may throw SecurityException, which is handled by the catch below.
                ArrayList<CallRecord> contacts =
                        activity.findContacts(phoneCall, recipientName, 0);
                // No match ends the flow. The message and listener depend on whether a name was
                // given, and both listeners reset the activity.
                if (contacts.size() == 0) {
                    activity.showInput(
                            AppStrings.TYPE_INFO,
                            recipientName.isEmpty() ? "Kişi bulunamadı. İzin verilmemiş olabilir mi ?.İşlem iptal edildi." :
                                    recipientName + " adlı kişi bulunamadı.İşlem iptal edildi.",
                            "Kişi bulunamadı",
                            recipientName.isEmpty() ? new CancelResetListener(this) : new ResetUiAfterNotFoundListener(this)
                    );
                    return;
                }
                String tablestring = "Kaçıncı sıradaki numaraya mesaj gönderilecek?" +
                        "</center><br>Örnek: birinci,ikinci gibi<table>";
                int k = 0;
                for (CallRecord rec : contacts) {

                    // Default icon for rows that have no photo or come after the first five.
                    String imageString = "file:///android_asset/gifs/ic_action_person.png";
                    Bitmap bitmap = rec.photo;
                    // only the first few rows carry an embedded photo
                    if (bitmap != null && k < 5) imageString = CEYDActivity.encodeImage(bitmap);
                    k++;
                    // k is incremented before buildRow, so rows are numbered from 1, matching the
                    // 1-based ordinal the user speaks.
                    tablestring += activity.buildRow(k, imageString, rec.name, "", "", "", "", rec.number, "", false);
                    // Stops after k reaches 11, so at most 11 rows are rendered.
                    if (k > 10) break;
                }
                tablestring += "</table>";
                activity.setStatus(CEYDActivity.getResString(R.string.T0), false);
                // With no name, the table is not used and a dialog asks who the recipient is.
                if (recipientName.isEmpty()) {

                    activity.showDialog(AppStrings.TYPE_INFO, "Kime mesaj gönderilecek?",
                            new RecipientPromptListener(this, false)
                    );

                } else {
                    // The listener keeps the contact list so a spoken ordinal can be mapped back
                    // to a row.
                    RecipientOrdinalListener ordinalListener = new RecipientOrdinalListener(this, false, contacts);
                    activity.showInput(
                            AppStrings.TYPE_QUESTION + AppStrings.TYPE_INPUT,
                            tablestring,
                            "Kaçıncı sıra", ordinalListener
                    );
                }
            } catch (SecurityException e) {
                // Reached when contact or phone access is refused. After the error, a permission
                // request is posted to the UI thread, and a failure while posting it is ignored.
                activity.showError("Komut işlerken sistemden gerekli bir izni alamadım. Lütfen ayarlardan izin veriniz");
                try {
                    activity.runOnUiThread(new PermissionHintRunnable(this));
                } catch (Exception e2) {
                }
            }

        }
        // Reached after the table, no-name and permission-error paths; the early returns above
        // skip it.
        super.onUpdate();
    }
}
