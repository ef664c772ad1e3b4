/*
 * Turns the contacts found for the lookup's contactIndex into a reply. A single match with a
 * non-null number goes to NumberDisplayRunnable on the UI thread. Anything else, including zero
 * matches or one match without a number, becomes an HTML table shown as a TABLE message. The done
 * listener of each branch calls setReady(true) on the activity.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;

class ContactResultTableListener extends CThreadListener {
    final ContactLookupRunnable lookup;

    ContactResultTableListener(ContactLookupRunnable lookup) {
        this.lookup = lookup;
    }

    @Override
    public void onUpdate() {
        ArrayList<CallRecord> matches = this.lookup.activity.findContacts(this.lookup.contactIndex);
        StringBuilder stringBuilder;
        if (matches.size() == 1 && matches.get(0).number != null) {
            // A single match with a number is shown directly instead of as a table
            String number = matches.get(0).number;
            this.lookup.activity.runOnUiThread(new NumberDisplayRunnable(this, number));
        } else {
            String html = "<table class=\"bordered hoverable ";
            StringBuilder themeBuilder;
            // Dark theme gets black text and light theme white text, appended after tableTheme in
            // the class attribute; with tableTheme "t" in dark theme the tag opens as
            // class="bordered hoverable t black-text".
            if (CEYDActivity.isDarkTheme) {
                themeBuilder = new StringBuilder();
                themeBuilder.append(CEYDActivity.tableTheme);
                themeBuilder.append(" black-text");
            } else {
                themeBuilder = new StringBuilder();
                themeBuilder.append(CEYDActivity.tableTheme);
                themeBuilder.append(" white-text");
            }
            stringBuilder = new StringBuilder();
            stringBuilder.append(html);
            stringBuilder.append(themeBuilder.toString());
            stringBuilder.append("\"  style=\"width: 95%; word-wrap:break-word;word-break:break-all;\">");
            html = stringBuilder.toString();
            // Adds one buildRow row per match: the e5 string before the name, the s7 string before
            // the detail, plus the link. Zero matches leave a table with no rows.
            for (CallRecord m : matches) {
                CEYDActivity activity = this.lookup.activity;
                html = html + activity.buildRow(0, "", CEYDActivity.getResString(R.string.e5) + m.name, "", "", "", "", CEYDActivity.getResString(R.string.s7) + m.detail, m.link, false);
            }
            html = html + "</table>";
            this.lookup.activity.showMessage(MessageKind.TABLE, html, new ContactTableDoneListener(this));
        }
        super.onUpdate();
    }
}
