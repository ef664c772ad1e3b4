/*
 * Offers once to save the current location, or otherwise resumes listening. The offer needs three
 * things: no known current place, the prefAskLocationSave preference on, and an empty
 * pasklocationsaveshown setting. Writing "1" to that setting after asking stops the offer from
 * repeating.
 */
package com.pellatro.com.yardimciga.app;

class SaveLocationPromptListener extends CThreadListener {
    final CEYDActivity owner;

    SaveLocationPromptListener(CEYDActivity activity, boolean active, String name) {
        super(active, name);
        this.owner = activity;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        boolean askSave = CPreferences.getBoolean("prefAskLocationSave", false);
        CEYDActivity activity = this.owner;
        // The shown flag is reread from settings into the activity field on every call, before the
        // check uses it.
        activity.savePromptShown = activity.getSetting("pasklocationsaveshown");
        if (CEYDActivity.currentPlace == null && askSave && this.owner.savePromptShown.isEmpty()) {
            // The reply continues the flow: the yes word saves the place that the offer is about,
            // any other reply runs as a command.
            this.owner.waitForReply(new CThreadListener() {
                @Override
                public void onResult() {
                    // The reply is lowercased before it is compared with the U3 resource text.
                    if (owner.lastInput.toLowerCase().equals(CEYDActivity.getResString(R.string.U3))) {
                        owner.saveNote("yer", CEYDActivity.currentLocation.artist, new CThreadListener(true));
                    } else {
                        owner.executeCommand(owner.lastInput, new CThreadListener(true));
                    }
                }
            });
            this.owner.reply("Bu yeri saklamak istermisiniz? EVET derseniz,sonrasında GELDİĞİMDE HATIRLAT veya GELDİĞİMDE Yap komutu için kullanabilirsiniz.<br><mute>" + CEYDActivity.preferenceLink("prefAskLocationSave", this.owner.appResources().getString(R.string.m1) + "</mute>", "", ""));
            CEYDActivity.saveString("pasklocationsaveshown", "1");
        } else {
            this.owner.resumeListening(true);
        }
        super.onResult();
    }
}
