/*
 * Receives the result of a command started by LocalServerRunnable. Empty text shows a default
 * response through a ServerRefreshListener and resets the command text. Otherwise the text is
 * executed as a command that reports to the server's listener.
 */
package com.pellatro.com.yardimciga.app;

class ServerCommandListener extends CThreadListener {

    final LocalServerRunnable runnable;

    ServerCommandListener(LocalServerRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onUpdate() {

        if (text.isEmpty()){
            runnable.owner.showMessage(AppStrings.DEFAULT_TITLE,CEYDActivity.formatResponse( CEYDActivity.getResString( R.string.i0)),new ServerRefreshListener(this));
            runnable.owner.setCommandText("",runnable.owner.defaultCommand);
        } else {
            runnable.listener.counter=987;
            runnable.owner.executeCommand(text, runnable.listener);
            super.onUpdate();
        }
    }
}
