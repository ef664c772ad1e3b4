/*
 * Asks the activity, reached through the prompt's command chain, to ensure permissions. The
 * outcome goes to a ContactsPhonePermissionListener, which shows a hint when the result text is
 * not empty.
 */
package com.pellatro.com.yardimciga.app;

class ContactsPhonePermissionRunnable implements Runnable {

    final OrdinalPromptListener prompt;

    ContactsPhonePermissionRunnable(OrdinalPromptListener prompt) {
        this.prompt = prompt;
    }

    @Override
    public void run() {
        prompt.ordinalCommand.phoneCommand.activity.ensurePermissions(true, false, new ContactsPhonePermissionListener(this));
    }
}
