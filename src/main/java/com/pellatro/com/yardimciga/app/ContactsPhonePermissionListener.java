/*
 * Shows the contacts-and-phone permission hint when the ensurePermissions call made by
 * ContactsPhonePermissionRunnable reports non-empty text. The base update runs in either case.
 */
package com.pellatro.com.yardimciga.app;

class ContactsPhonePermissionListener extends CThreadListener {

    final ContactsPhonePermissionRunnable runnable;

    ContactsPhonePermissionListener(ContactsPhonePermissionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onUpdate() {

        if (!text.isEmpty()) {
            runnable.prompt.ordinalCommand.phoneCommand.activity.showPermissionHint("Kişiler ve Telefon İzinleri");
        }

        super.onUpdate();
    }
}
