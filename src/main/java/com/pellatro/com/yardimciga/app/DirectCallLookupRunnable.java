/*
 * Resolves a spoken name for the direct-call path. It searches the phone's contacts and uses
 * findRelation(doc, "HYPERNYMY") to describe the name as a male, female or generic person name.
 * With a contact found, it shows the contact card and DirectCallResultListener starts the call;
 * otherwise it answers that the query is such a name but has no entry. A SecurityException leads
 * to an answer about missing contacts access.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;

import org.json.JSONException;

class DirectCallLookupRunnable implements Runnable {
    final DirectCallTask directCall;
    final String name;
    final String doc;

    DirectCallLookupRunnable(DirectCallTask directCall, String name, String doc) {
        this.directCall = directCall;
        this.name = name;
        this.doc = doc;
    }

    @Override
    public void run() {
        try {
            PhoneCall phoneCall = new PhoneCall(this.directCall.owner.getApplicationContext());
            ArrayList<CallRecord> gsmContacts = this.directCall.owner.findContacts(phoneCall, this.name, 0);
            String rel = "";
            try {
                rel = this.directCall.owner.findRelation(this.doc, "HYPERNYMY").toLowerCase();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The relation marks a male (":e") or female (":k") name
            String persType = "kişi";
            if (rel.contains(":e")) {
                persType = "erkek";
            }
            // Checked after ":e", so ":k" wins when both markers appear.
            if (rel.contains(":k")) {
                persType = "kadın";
            }
            if (gsmContacts.size() > 0) {
                StringBuilder card = this.directCall.owner.buildContactCard(this.name, phoneCall);
                this.directCall.owner.showMessage(MessageKind.ANSWER + MessageKind.CONTACT_CARD, card.toString(), new DirectCallResultListener(this));
                // Returning here skips the no-entry answer below.
                return;
            }
            this.directCall.owner.addAnswer(MessageKind.ANSWER, this.directCall.query + " bir " + persType + " ismidir. Ancak telefonunuzda kaydı yoktur. Olsa idi <strong>" + this.name + " ara</strong> dediğinizde o kişiyi telefonla arayabilirdim.", true);
        } catch (SecurityException e) {
            this.directCall.owner.addAnswer(MessageKind.ANSWER, this.directCall.query + " bir kişi ismidir. Erişim iznim olmadığı için rehberinize bakamıyorum. İsterseniz ayarlardan izin verebilirsiniz.", true);
        }
    }
}
