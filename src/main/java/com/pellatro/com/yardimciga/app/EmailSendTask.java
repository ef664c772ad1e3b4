/*
 * Sends the email on an AsyncTask worker thread. It walks back from the confirm step through the
 * body and subject steps to the compose step and passes the three filled holders to sendEmail. It
 * then shows a success or an error message depending on sendEmail's boolean result.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

/** Sends the composed email in the background and reports the result. */
class EmailSendTask extends AsyncTask {
    EmailSendTask(final EmailConfirmStep confirmStep) {
        this.confirmStep = confirmStep;
    }

    final EmailConfirmStep confirmStep;

    @Override
    protected Object doInBackground(Object[] objects) {
        final EmailComposeStep composeStep = confirmStep.bodyStep.subjectStep.composeStep;

        if (composeStep.activity.sendEmail(composeStep.toHolder[0], composeStep.subjectHolder[0], composeStep.bodyHolder[0]))
            composeStep.activity.showMessage("Email gönderilmiştir");
        else
            composeStep.activity.showMessage("Email gönderiminde hata.Alıcı email adresi yanlış olabilir veya ayarlardan Email Kullanıcı ve şifrenizi kontrol ediniz.");

        return null;
    }
}
