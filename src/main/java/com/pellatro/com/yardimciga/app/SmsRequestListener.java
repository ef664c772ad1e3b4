/*
 * Runs when a location check ends. The first time, it builds a help-request text from the
 * SAHIBINADI setting and the current address, normalizes Turkish characters and posts an
 * SmsPermissionRunnable to send it. helpRequestSent stops repeat messages, and super.onUpdate runs
 * in every case.
 */
package com.pellatro.com.yardimciga.app;

import com.pellatro.lib.CUtility;

class SmsRequestListener extends CThreadListener {
    final CEYDActivity activity;
    final String phone;

    SmsRequestListener(final CEYDActivity activity, final String phone) {
        super();
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onUpdate() {
        if (!this.activity.helpRequestSent) {
            final StringBuilder messageBuilder = new StringBuilder().append(this.activity.getSetting("SAHIBINADI")).append(" sizden yard\u0131m talebi istedi. Yer bilgisi:");
            String address;
            if (CEYDActivity.currentLocation == null) {
                // With no current location, the message ends with an empty address.
                address = "";
            }
            else {
                address = CEYDActivity.currentLocation.artist;
            }
            final String message = CUtility.normalizeTurkishChars(messageBuilder.append(address).toString());
            try {
                this.activity.runOnUiThread(new SmsPermissionRunnable(this, message));
            }
            catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        this.activity.helpRequestSent = true;
        super.onUpdate();
    }
}
