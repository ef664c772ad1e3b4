/*
 * Handles the reply to a time question. It normalizes the text and tries a fixed series of time
 * patterns until one parses, converting the match to HH:mm. A parsed time becomes the next step's
 * label and Date and is saved with the question under staTime and staTimeQuestion; then the next
 * step runs. When nothing parses, a reply not starting with "iptal" either re-prompts with a
 * TimeCancelStep (when there is no raw time) or shows a retry and continues with the raw time.
 */
package com.pellatro.com.yardimciga.app;

import com.pellatro.lib.CUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Parses the corrected time and continues the original request. */
class TimeParseStep extends CThreadListener {
    TimeParseStep(final TimeInputStep step, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.step = step;
    }

    final TimeInputStep step;

    @Override
    public void onUpdate() {
        // Once the text starts with "0 ", every "0 " is joined to what follows, so "0 9" becomes
        // "09".
        if(step.activity.questionText.startsWith("0 "))
            step.activity.questionText=step.activity.questionText.replace("0 ","0");
        // For example, "7 buçuk" becomes "7 30", which the patterns below can read.
        step.activity.questionText=step.activity.questionText.replace("buçuk","30");
        // The normalized text, not the raw reply, is saved as questionstring.
        CEYDActivity.saveString("questionstring", step.activity.questionText);
        done = true;
        String timeString ="";
        // Each call throws ParseException when its pattern does not fit, so the patterns are tried
        // in this order: "HH mm", "H mm", "HHmm", "HHmm" with dotted output, "HH", "HH m" and
        // "HHm". The first that parses wins; if all fail, timeString stays empty.
        try {
            timeString = CUtility.convertDateFormat(step.activity.questionText,"HH mm","HH:mm");
        }catch (ParseException ex){
            ex.printStackTrace();
            try {
                timeString = CUtility.convertDateFormat(step.activity.questionText,"H mm","HH:mm");
            }catch (ParseException ex1){
                try {
                    timeString =  CUtility.convertDateFormat(step.activity.questionText,"HHmm","HH:mm");
                }
                catch (ParseException ex2){
                    try {
                        timeString =  CUtility.convertDateFormat(step.activity.questionText,"HHmm","HH.mm");
                    }catch (ParseException ex3){
                        try {
                            timeString = CUtility.convertDateFormat(step.activity.questionText,"HH","HH:mm");
                        }
                        catch (ParseException ex4){
                            try {
                                timeString =  CUtility.convertDateFormat(step.activity.questionText,"HH m","HH:mm");
                            }
                            catch (ParseException ex5){
                                try {
                                    timeString =  CUtility.convertDateFormat(step.activity.questionText,"HHm","HH:mm");
                                }catch (ParseException ex6){
                                    ex.printStackTrace();
                                }
                                ex.printStackTrace();
                            }
                            ex.printStackTrace();
                        }
                        ex.printStackTrace();
                    }
                    ex.printStackTrace();
                }
                ex.printStackTrace();
            }
        }
        // A non-empty result such as "07:30" is parsed with HH:mm into a Date, which is formatted
        // again for staTime.
        if (!timeString.isEmpty()) {
            step.next.label = timeString;
            Date date = null;
            try {
                date = new SimpleDateFormat("HH:mm").parse(timeString);
            }catch (ParseException ex5){
                ex5.printStackTrace();
            }
            step.next.date = date;

            CEYDActivity.saveString("staTime", new SimpleDateFormat("HH:mm").format(date));
            CEYDActivity.saveString("staTimeQuestion", step.timeQuestion);
            step.next.onUpdate();
        } else {
            // A reply starting with "iptal" skips both fallbacks and only resets state.
            if (!step.activity.questionText.startsWith("iptal")) {
                if (step.rawTime.isEmpty()) {
                    // An empty prompt returns without resetting state.
                    if (step.prompt.isEmpty())
                        return;
                    step.activity.showPromptWithListener(PromptKinds.promptKind, step.prompt,
                            new TimeCancelStep(this, true, step.prompt));
                }
                else{
                    // The retry uses kind promptKind plus retryOffset. The step then tries rawTime
                    // as "HH mm" and runs the next step only if that parses. It returns without a
                    // reset either way.
                    step.activity.showRetry(PromptKinds.promptKind+PromptKinds.retryOffset, step.prompt, false);
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("HH mm").parse(step.rawTime);
                        step.next.date = date;

                        CEYDActivity.saveString("staTime", new SimpleDateFormat("HH:mm").format(date));
                        CEYDActivity.saveString("staTimeQuestion", step.timeQuestion);
                        step.next.onUpdate();
                    }catch (ParseException ex5){
                        ex5.printStackTrace();
                    }

                    return;
                }
            }
            step.activity.resetState(true);
        }
    }
}
