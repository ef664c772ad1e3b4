/*
 * Speaks a message either through CSpeechActivity, when prefReadWithoutDialog is set, or through a
 * new TTSSpeech stored on the activity. The spoken text is defaultMessage unless the listener text
 * holds a template. Only the TTS path attaches a SpeakFinishedListener, which reads resumeAfter,
 * the readAll argument.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Intent;

import java.util.Locale;

class SpeakMessageTask extends CThreadListener {

    final CEYDActivity activity;
    final String defaultMessage;
    final CharSequence message;
    final CharSequence title;
    final String appName;
    final boolean resumeAfter;
    final Locale locale;

    SpeakMessageTask(CEYDActivity activity, String defaultMessage, CharSequence message, CharSequence title, String appName, boolean readAll, Locale locale) {
        super();
        this.activity = activity;
        this.defaultMessage = defaultMessage;
        this.message = message;
        this.title = title;
        this.appName = appName;
        this.resumeAfter = readAll;
        this.locale = locale;
    }

    @Override
    public void onUpdate(){
        try {
            String spoken = defaultMessage;
            // the listener's text, when set, is a template for the spoken message
            if(!text.trim().isEmpty() && !text.trim().equals("#") && !text.trim().equals("!#!")) spoken = text.replace("{MESSAGE}", message).replace("{TITLE}", title).replace("{APPNAME}", appName);
            if(CPreferences.getBooleanSynced("prefReadWithoutDialog", false, false)) {
                Intent intent = new Intent(activity.getApplicationContext(), CSpeechActivity.class);
                intent.putExtra("message", spoken);
                intent.putExtra("type", "SMS");
                intent.putExtra("voice", activity.getSetting("pprefSpeechEngine"));
                // NEW_TASK is needed because the activity is started from the Application context
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                activity.getApplication().startActivity(intent);
            } else {
                activity.tts = new TTSSpeech(activity.getApplicationContext(), false, true, spoken, new SpeakFinishedListener(this), locale);
            }
        } catch (Exception x) {
           // Any failure, such as a null message or title during replacement, is only logged, and
           // super.onUpdate still runs.
           x.printStackTrace();
        }
        super.onUpdate();
    }
}
