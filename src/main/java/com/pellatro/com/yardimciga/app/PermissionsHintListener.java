/*
 * Callback for the permission check. When its result text is non-empty, it shows a message about
 * contacts and phone permissions, then runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class PermissionsHintListener extends CThreadListener {
    final PermissionHintRunnable permissionHint;

    PermissionsHintListener(PermissionHintRunnable permissionHint) {
        this.permissionHint = permissionHint;
    }

    @Override
    public void onUpdate() {
        if (!text.isEmpty())
            permissionHint
                    .sendTask
                    .activity
                    .showMessage("Kişiler ve Telefon İzinleri");
        super.onUpdate();
    }
}
