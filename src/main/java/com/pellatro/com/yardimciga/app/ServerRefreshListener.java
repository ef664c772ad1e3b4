/*
 * Handles the message shown when a server command returns empty. On update it resumes listening on
 * the server's activity.
 */
package com.pellatro.com.yardimciga.app;

class ServerRefreshListener extends CThreadListener {

    final ServerCommandListener parent;

    ServerRefreshListener(ServerCommandListener parent) {
        this.parent = parent;
    }

    @Override
    public void onUpdate() {

        parent.runnable.owner.resumeListening(true);
        super.onUpdate();
    }
}
