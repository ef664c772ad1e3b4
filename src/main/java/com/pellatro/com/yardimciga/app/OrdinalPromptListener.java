/*
 * Second and final attempt to read an ordinal for the call command. A valid position dials that
 * contact's number, using the same speaker rule as the first attempt. Any other reply cancels
 * rather than asking a third time.
 */
package com.pellatro.com.yardimciga.app;

class OrdinalPromptListener extends CThreadListener {
    final OrdinalCommandListener ordinalCommand;

    OrdinalPromptListener(OrdinalCommandListener ordinalCommand) {
        this.ordinalCommand = ordinalCommand;
    }

    @Override
    public void onUpdate() {
        // Positive results are 1-based, so 2 selects contacts.get(1); zero or negative values, and
        // an ordinal past the list, never index the list.
        int index = ordinalCommand.phoneCommand.activity.findContactIndex(ordinalCommand.phoneCommand.activity.lastInput);
        if (index > ordinalCommand.phoneCommand.contacts.size()) index = -1;
        if (index > 0) {
            text = ordinalCommand.phoneCommand.contacts.get(index - 1).number;
            // Stops listening before the call is started.
            ordinalCommand.phoneCommand.activity.stopListening();
            try {
                ordinalCommand.phoneCommand.activity.startCall(
                        ordinalCommand.phoneCommand.call, text, ordinalCommand.phoneCommand.speakerOn ? true : CPreferences.getBoolean("prefSpeakerOn", false)
                );
            } catch (SecurityException e) {
                // If the call is refused for lack of permission, an error is shown and input
                // restarts on the UI thread. Any failure in posting that restart is ignored.
                ordinalCommand.phoneCommand.activity.showError("Komut işlerken sistemden gerekli bir izni alamadım. Lütfen ayarlardan izin veriniz");
                try {
                    ordinalCommand.phoneCommand.activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ordinalCommand.phoneCommand.activity.startInput();
                        }

                    });

                } catch (Exception e2) {
                }
            }
        } else {
            // -2 gets the same confirm-cancel dialog as the first attempt, here with an inline
            // listener that resets the activity state.
            if (index == -2) {
                ordinalCommand.phoneCommand.activity.showDialog(AppStrings.TYPE_INFO, "Onaylıyorsanız evet demeliydiniz İşlem iptal edilmiştir.",
                        new CThreadListener() {

                            @Override
                            public void onUpdate() {
                                ordinalCommand.phoneCommand.activity.resetState(true);
                                super.onUpdate();
                            }

                        }
                );
            } else {
                // Every other non-positive or out-of-range result ends the flow, and dismissing
                // the dialog resets the activity.
                ordinalCommand.phoneCommand.activity.showDialog(AppStrings.TYPE_INFO, "İşlem iptal edilmiştir.", new ResetUiAfterCancelListener(this));
            }
        }
        super.onUpdate();
    }
}
