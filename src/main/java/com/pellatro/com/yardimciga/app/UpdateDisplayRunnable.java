/*
 * UI-thread task posted just before the body input is shown. It displays the activity's hint title
 * and body only while hintsEnabled is set.
 */
package com.pellatro.com.yardimciga.app;

class UpdateDisplayRunnable implements Runnable {
    ResolveRecipientListener resolver;

    UpdateDisplayRunnable(ResolveRecipientListener resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        if (CEYDActivity.hintsEnabled)
            CEYDActivity.showHint(resolver.recipientOrdinal.sendTask.activity.hintTitle,
                    resolver.recipientOrdinal.sendTask.activity.hintBody);
    }

}
