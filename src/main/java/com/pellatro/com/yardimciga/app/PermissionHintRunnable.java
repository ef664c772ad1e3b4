/*
 * UI-thread task that asks the activity to ensure permissions, reporting the outcome to
 * PermissionsHintListener.
 */
package com.pellatro.com.yardimciga.app;

class PermissionHintRunnable implements Runnable {
    final SendMessageTask sendTask;

    PermissionHintRunnable(SendMessageTask sendTask) {
        this.sendTask = sendTask;
    }

    @Override
    public void run() {
        sendTask.activity.ensurePermissions(true, false, new PermissionsHintListener(this));
    }
}
