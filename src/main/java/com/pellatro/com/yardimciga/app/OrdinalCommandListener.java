/*
 * Handles the reply to a call command that offered several numbers. It turns lastInput into a
 * 1-based position in the phone command's contact list and dials that number; otherwise it shows a
 * cancel dialog or asks again. It marks itself done first and clears the activity's pendingTask
 * after whichever branch runs.
 */
package com.pellatro.com.yardimciga.app;

class OrdinalCommandListener extends CThreadListener {
    final PhoneCommandStartListener phoneCommand;

    OrdinalCommandListener(PhoneCommandStartListener phoneCommand, boolean active) {
        super(active);
        this.phoneCommand = phoneCommand;
    }

    @Override
    public void onUpdate() {
        done = true;
        int index = 0;
        if (phoneCommand.mode == 1) {
            // a confirmation is expected here; anything else cancels
            index = phoneCommand.activity.lastInput.toLowerCase().startsWith(CEYDActivity.getResString(R.string.U3)) ? 1 : -2;
        } else {
            // Other modes parse a spoken ordinal. With three contacts, a result of 2 dials
            // contacts.get(1).number.
            index = phoneCommand.activity.findContactIndex(phoneCommand.activity.lastInput);
        }

        // Either prefix sets index to 1, the first contact, replacing whatever the mode branch
        // produced.
        if ((phoneCommand.activity.lastInput.toLowerCase().startsWith(CEYDActivity.getResString(R.string.U3)) ||
                phoneCommand.activity.lastInput.toLowerCase().startsWith(CEYDActivity.getResString(R.string.xa)))
        ) index = 1;
        // an ordinal past the list is not understood either
        if (index > phoneCommand.contacts.size()) index = -1;

        if (index > 0) {
            text = phoneCommand.contacts.get(index - 1).number;
            phoneCommand.activity.stopListening();
            try {
                // The speaker is on when the command asked for it, or else when the prefSpeakerOn
                // preference is true (false if unset).
                phoneCommand.activity.startCall(phoneCommand.call, text, phoneCommand.speakerOn ? true : CPreferences.getBoolean("prefSpeakerOn", false));
            } catch (SecurityException e) {
                // Without phone permission the call fails here: an error is shown and input
                // restarts on the UI thread. A failure while posting that restart is ignored.
                phoneCommand.activity.showError("Komut işlerken sistemden gerekli Telefon iznini alamadım. Lütfen ayarlardan izin veriniz");
                try {
                    phoneCommand.activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            phoneCommand.activity.startInput();
                        }

                    });

                } catch (Exception e2) {
                }
            }
        } else {
            // -2 comes only from the mode 1 branch, when the reply does not confirm.
            if (index == -2) {
                phoneCommand.activity.showDialog(AppStrings.TYPE_INFO, "Onaylıyorsanız evet demeliydiniz İşlem iptal edilmiştir.",
                        new ConfirmCancelResetListener(this)
                );
            } else {
                // Zero, -1, or an ordinal past the list gets one more chance through
                // OrdinalPromptListener.
                phoneCommand.activity.ask(AppStrings.TYPE_INFO,
                        "Birinci ikinci gibi sıra söylemeliydiniz. Tekrar eder misiniz ?",
                        new OrdinalPromptListener(this)
                );
            }
        }
        // Runs after every branch, including after a failed call.
        phoneCommand.activity.pendingTask = null;
    }
}
