/*
 * Once the contact card message completes, posts DirectCallStartRunnable to the UI thread so the
 * call for the looked-up name starts there.
 */
package com.pellatro.com.yardimciga.app;

class DirectCallResultListener extends CThreadListener {
    final DirectCallLookupRunnable lookup;

    DirectCallResultListener(DirectCallLookupRunnable lookup) {
        this.lookup = lookup;
    }

    @Override
    public void onUpdate() {
        this.lookup.directCall.owner.runOnUiThread(new DirectCallStartRunnable(this));
        super.onUpdate();
    }
}
