/*
 * Starts speech recognition for the starter's owner when allowed. Listening must not be disabled,
 * the app must not be speaking unless forceListen is set, and no session may already be running.
 * It installs the starter's callback, marks isListening, calls startListening, mutes sounds when
 * configured and clears forceListen. Any failure adds a red chat entry with troubleshooting text.
 * From the second start on, the listening prompt is shown unless it is suppressed, disabled,
 * blocked by quiet mode or an open dialog.
 */
package com.pellatro.com.yardimciga.app;

import com.pellatro.lib.CUtility;

class VoiceListenRunnable implements Runnable {
    final SpeechRecognizerStarter starter;

    VoiceListenRunnable(final SpeechRecognizerStarter starter) {
        super();
        this.starter = starter;
    }

    @Override
    public void run() {
        if (!this.starter.owner.listeningDisabled) {
            try {
                if ((!CEYDActivity.speaking || CEYDActivity.forceListen) && !this.starter.owner.isListening) {
                    if (!this.starter.owner.isListening && this.starter.listener != null) {
                        this.starter.owner.setListenCallback(this.starter.listener);
                    }
                    if (CEYDActivity.speechRecognizer != null && this.starter.owner.recognizerIntent != null) {
                        try {
                            if (CEYDActivity.speechRecognizer != null) {
                                // isListening is set before startListening, so the check above
                                // refuses later runs even if the call throws.
                                this.starter.owner.isListening = true;
                                CEYDActivity.speechRecognizer.startListening(this.starter.owner.recognizerIntent);
                                // Muting applies only when muteWhileListening is set and the
                                // device is not below API 21.
                                if (this.starter.owner.muteWhileListening && !CUtility.isBeforeApi21()) {
                                    this.starter.owner.muteSounds();
                                }
                            }
                            CEYDActivity.forceListen = false;
                        }
                        catch (final Exception ex) {
                            ex.printStackTrace();
                            // Errors from startListening stay in this inner catch, so the prompt
                            // logic below still runs.
                            this.starter.owner.addChatEntry("Ses analizi i\u00e7in dinleme yap\u0131lam\u0131yor.<br>\u00c7\u00f6z\u00fcmler:<br>* Ba\u015fka bir asistan veya mikrofonu kullanan bir uygulama kurulu ise devre d\u0131\u015f\u0131 b\u0131rak\u0131n\u0131z.<br>* Internet ba\u011flant\u0131n\u0131z\u0131 kontrol edininiz.<br>* Google uygulamas\u0131 kurulumunun yap\u0131ld\u0131\u011f\u0131ndan ve aktif oldu\u011fundan emin olunuz<br Detay:" + ex.getMessage() + "<br><button id=\"btngooglevoice\" value=https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox class=\"btn\" style=\"width:100%\">Google Kurulum</button>", false, true, false, true, true, false, " red ", "", "");
                        }
                        // listenedBefore is false on the very first run, so the prompt is skipped
                        // then. Quiet mode blocks the prompt only while both quietModeEnabled and
                        // quietModeActive are true.
                        if (this.starter.owner.listenedBefore && (!this.starter.owner.promptSuppressed && this.starter.owner.promptEnabled && (!this.starter.owner.quietModeEnabled || !this.starter.owner.quietModeActive)) && CEYDActivity.activeDialog == null) {
                            this.starter.owner.showListeningPrompt();
                        }
                        this.starter.owner.listenedBefore = true;
                    }
                }
            }
            catch (final Exception ex2) {
                this.starter.owner.addChatEntry("Ses analizi i\u00e7in dinleme yap\u0131lam\u0131yor.<br>\u00c7\u00f6z\u00fcmler:<br>* Ba\u015fka bir asistan veya mikrofonu kullanan bir uygulama kurulu ise devre d\u0131\u015f\u0131 b\u0131rak\u0131n\u0131z.<br>* Internet ba\u011flant\u0131n\u0131z\u0131 kontrol edininiz.<br>* Google uygulamas\u0131 kurulumunun yap\u0131ld\u0131\u011f\u0131ndan ve aktif oldu\u011fundan emin olunuz<br Detay:" + ex2.getMessage() + "<br><button id=\"btngooglevoice\" value=https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox class=\"btn\" style=\"width:100%\">Google Kurulum</button>", false, true, false, true, true, false, " red ", "", "");
            }
        }
    }
}
