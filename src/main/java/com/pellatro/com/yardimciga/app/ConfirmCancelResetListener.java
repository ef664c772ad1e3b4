/*
 * Dialog callback for the cancelled confirmation. It resets the activity state through the ordinal
 * command's phone command, then runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class ConfirmCancelResetListener extends CThreadListener {
    final OrdinalCommandListener ordinalCommand;

    ConfirmCancelResetListener(OrdinalCommandListener ordinalCommand) {
        this.ordinalCommand = ordinalCommand;
    }

    @Override
    public void onUpdate() {
        ordinalCommand.phoneCommand.activity.resetState(true);
        super.onUpdate();
    }
}
