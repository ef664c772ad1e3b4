/*
 * UI-thread task posted by the resolver. It shows the activity's hint title and body only while
 * the static hintsEnabled flag is on.
 */
package com.pellatro.com.yardimciga.app;

class RefreshDisplayRunnable implements Runnable {
    ResolveRecipientListener resolver;

    RefreshDisplayRunnable(ResolveRecipientListener resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        if (CEYDActivity.hintsEnabled)
            CEYDActivity.showHint(resolver.recipientOrdinal.sendTask.activity.hintTitle,
                    resolver.recipientOrdinal.sendTask.activity.hintBody);
    }

}
