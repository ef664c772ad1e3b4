/*
 * Posts the B6 answer prompt through addPromptMessage with the activity's progressEnabled flag and
 * the caller's listener, passing a ContactResultTableListener whose onUpdate then looks up the
 * contacts for contactIndex.
 */
package com.pellatro.com.yardimciga.app;

class ContactLookupRunnable implements Runnable {
    final CEYDActivity activity;
    final int contactIndex;
    final CThreadListener listener;

    ContactLookupRunnable(CEYDActivity activity, int contactIndex, CThreadListener listener) {
        this.activity = activity;
        this.contactIndex = contactIndex;
        this.listener = listener;
    }

    @Override
    public void run() {
        this.activity.addPromptMessage(MessageKind.ANSWER, CEYDActivity.formatResponse(CEYDActivity.getResString(R.string.B6)), new ContactResultTableListener(this), this.activity.progressEnabled, this.listener);
    }
}
