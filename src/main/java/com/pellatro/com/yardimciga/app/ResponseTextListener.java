/*
 * Post-processes the answer text for a query before it is shown, spoken or scripted. Text not
 * meant for this path goes to the owner's handleResult, and a passive result listener just
 * receives the raw text. For an active listener, a muted notice may explain missing sound, and a
 * matched answer may be saved. The text is then shown and spoken, handed to a custom-results
 * script, or, in script mode, passed to an onresultnotfound script.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;

class ResponseTextListener extends CThreadListener {
    final CEYDActivity owner;
    final String query;
    final CThreadListener resultListener;
    final ConfigEntry entry;
    final String tag;

    ResponseTextListener(CEYDActivity activity, String query, CThreadListener listener, ConfigEntry configEntry, String tag) {
        this.owner = activity;
        this.query = query;
        this.resultListener = listener;
        this.entry = configEntry;
        this.tag = tag;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        // Text is kept here when it is non-blank and not "###DICT", or when it is blank and the
        // query starts with "cmd" or "oncheck". For example, "###DICT" for any query, or blank
        // text for a query "hello", goes to handleResult instead.
        if (!((!this.text.trim().isEmpty() && !this.text.trim().equals("###DICT")) || (this.text.trim().isEmpty() && (this.query.startsWith("cmd") || this.query.startsWith("oncheck"))))) {
            this.owner.handleResult(this.text, this.resultListener);
            return;
        }
        ConfigEntry configEntry = null;
        // The "!#!" marker forces the listener active and notifies it here. Because it is now
        // active, the passive branch below is skipped and processing continues.
        if (this.text.trim().equals("!#!")) {
            this.resultListener.active = true;
            this.resultListener.onResult();
        }
        if (!this.resultListener.active) {
            this.resultListener.text = this.text;
            this.resultListener.onResult();
            return;
        }
        this.owner.clearStatus();
        // Explain to the user why no voice output is heard
        if (!this.owner.quietMode && !this.owner.speechEnabled) {
            // At most one notice is added, chosen in the order of these branches. The contains
            // check keeps a text that already carries the notice from getting it twice.
            String notice = " <mute><br><small>Ayarlardan SESLİ OKUMA seçilmediği için sesim çıkmamaktadır</small>" + this.owner.preferenceButton("btnsetpreferenceon", "prefSpeech", "Sesli Okuma Aç", "green") + "</mute>";
            if (!this.text.trim().contains(notice)) {
                this.text += notice;
            }
        } else if (!this.owner.quietMode && this.owner.bluetoothAudio) {
            // The Bluetooth branch needs both a headset and a non-empty stored device name. If
            // either is missing it adds nothing, and the later silent checks are still skipped.
            if (CEYDActivity.bluetoothHeadset != null) {
                String deviceName = this.owner.getSetting("staConnectedBluetoothDevice");
                if (!deviceName.isEmpty()) {
                    String notice = " <mute><br><small>BLUETOOTH AYARI seçildiği için ses kulaklıktan (" + deviceName + ") verilmektedir.</small></mute>";
                    if (!this.text.trim().contains(notice)) {
                        this.text += notice;
                    }
                }
            }
        } else if (!this.owner.quietMode && this.owner.startedSilent) {
            String notice = " <mute><br><small>Uygulama açıldığında SESSİZ veya TİTREŞİM modunda olduğu için sesim çıkmıyor. Düzeltmek için sesi açtıktan sonra uygulamayı da tekrar açmanız gerekmektedir.</small></mute>";
            if (!this.text.trim().contains(notice)) {
                this.text += notice;
            }
        } else if (!this.owner.quietMode && this.owner.isInSilentHours()) {
            String trimmed = this.text.trim();
            String notice = " <mute><br><small>Ayarlardan sessiz zaman dilimi seçildiği için sesim çıkmıyor</small></mute>";
            if (!trimmed.contains(notice)) {
                // Only in the silent-hours case is the whole answer also wrapped in mute tags
                // before the notice.
                this.text = "<mute>" + this.text + "</mute>" + notice;
            }
        }
        ArrayList<ResultItem> items = this.owner.matchedItems;
        String empty = "";
        // With matches present, the answer is saved when the entry has no code and answerMark is
        // "!", or whenever learnMark is "!". Only the first match's value is stored, and a null
        // entry counts as empty code and detail.
        if (items != null && this.owner.matchedItems.size() > 0) {
            ConfigEntry current = this.entry;
            if (current != null) {
                configEntry = current;
            }
            String code = configEntry != null ? configEntry.code : empty;
            if ((code.isEmpty() && this.owner.answerMark.equals("!")) || this.owner.learnMark.equals("!")) {
                CEYDActivity activity = this.owner;
                String input = activity.lastInput;
                String detail = configEntry != null ? configEntry.detail : empty;
                String firstValue = String.valueOf(this.owner.matchedItems.get(0).value);
                activity.saveAnswer(input, code, detail, firstValue, this.owner.lastInputSource);
            }
        }
        String firstAction = this.owner.activeCommand != null ? this.owner.activeCommand.actions.get(0).name : empty;
        // Script mode with text such as "### A12" fails every clause here and goes to the
        // onresultnotfound script. A cdict first action, or the bare "!#!" marker, still takes
        // this path.
        if (!this.owner.scriptMode || (!this.text.contains("###") && !this.text.trim().isEmpty()) || firstAction.startsWith("cdict") || this.text.trim().equals("!#!")) {
            // A pending result callback fires at most once, guarded by its done flag, and is then
            // cleared so a later answer cannot fire it.
            if (this.owner.callbacks != null && this.owner.callbacks.resultListener != null) {
                if (!this.owner.callbacks.resultListener.done) {
                    this.owner.callbacks.resultListener.done = true;
                    this.owner.callbacks.resultListener.onResult();
                }
                this.owner.callbacks.resultListener = null;
            }
            // When staCustomResultsOn is set, the text is saved and an oncommandfound script runs
            // with the last command's code and input, for example "{!RET oncommandfound
            // abc,hello!}".
            if (!this.owner.getSetting("staCustomResultsOn").equals("") && !this.text.trim().equals("!#!")) {
                this.text = this.text.replace("!#!", "");
                CEYDActivity.saveString("staResultString", this.text);
                StringBuilder sb = new StringBuilder();
                sb.append("{!RET oncommandfound ");
                sb.append(this.owner.lastCommand != null ? this.owner.lastCommand.code : empty);
                sb.append(",");
                sb.append(this.owner.lastInput);
                sb.append("!}");
                String script = sb.toString();
                ErrorMessageListener errorListener = new ErrorMessageListener(this);
                this.owner.runScript(new String[]{script}, errorListener);
                if (this.owner.callbacks != null && this.owner.callbacks.customResultListener != null) {
                    if (!this.owner.callbacks.customResultListener.done) {
                        this.owner.callbacks.customResultListener.done = true;
                        this.owner.callbacks.customResultListener.onResult();
                    }
                    this.owner.callbacks.customResultListener = null;
                }
            } else {
                // A message held back in script mode is shown first, then cleared.
                if (this.owner.scriptMode) {
                    CEYDActivity activity = this.owner;
                    activity.showMessage(activity.pendingMessage, false, true, false, false, false, "");
                    this.owner.pendingMessage = empty;
                }
                this.text = this.text.trim().replace("!#!", empty);
                // The voice is passed only for texts under 50 characters. A 49-character answer is
                // spoken with the owner's voice, while a 50-character one gets an empty voice.
                int type = MessageType.normal + (!this.tag.isEmpty() ? MessageType.extra : 0);
                String message = this.text;
                PostCommandListener postCommandListener = new PostCommandListener(this);
                this.owner.showAndSpeak(type, message, postCommandListener, this.text.length() < 50 ? this.owner.voice : empty);
            }
        } else {
            try {
                String code = "---";
                if (this.text.contains("###")) {
                    try {
                        // three-character code that follows "### "
                        String current = this.text;
                        String found = empty;
                        // For text longer than 7 characters, the code is the three characters
                        // after "### ", so "xx ### A12 rest" gives "A12". Without "### ", indexOf
                        // returns -1, start becomes 3, and characters 3 to 5 are taken. Text of 7
                        // characters or fewer gets "---". If fewer than three characters follow,
                        // the code stays empty.
                        int start = current.length() > 7 ? this.text.indexOf("### ") + 4 : -1;
                        if (start != -1) {
                            int end = start + 3;
                            if (end <= this.text.length()) {
                                found = this.text.substring(start, end);
                            }
                        } else {
                            found = "---";
                        }
                        code = found;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The script gets the code and the full text, for example "{!RET onresultnotfound
                // A12,...!}".
                String script = "{!RET onresultnotfound " + code + "," + this.text + "!}";
                CommandResultListener commandListener = new CommandResultListener(this);
                this.owner.runScript(new String[]{script}, commandListener);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
