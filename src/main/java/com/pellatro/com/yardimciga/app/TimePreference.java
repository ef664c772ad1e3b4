/*
 * Edits a time of day in a 24-hour picker dialog and persists it as an "hour:minute" string.
 * onSetInitialValue parses the stored or default string into the hour and minute fields, and
 * onBindDialogView loads them into the picker. onDialogClosed writes the picked values back only
 * on the positive button and only if the change listener accepts them. Minutes are not
 * zero-padded, so 7:05 is stored as "7:5", which the parse helpers read back unchanged.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePreference extends DialogPreference {
    private int hour = 0;
    private int minute = 0;
    private TimePicker picker = null;

    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);

        setPositiveButtonText("Ayarla"); //Set
        setNegativeButtonText("Iptal"); //Cancel
    }

    @Override
    protected View onCreateDialogView() {
        // Recreated each time the dialog opens; onBindDialogView then fills it from the fields.
        picker = new TimePicker(getContext());
        picker.setIs24HourView(Boolean.TRUE);
        return (picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            hour = picker.getCurrentHour();
            minute = picker.getCurrentMinute();

            String time = String.valueOf(hour)+":"+String.valueOf(minute);

            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String time=null;

        // Restores the persisted string, or "00:00" when neither a stored value nor a default
        // exists. Without restoring, defaultValue must be non-null.
        if (restoreValue) {
            if (defaultValue==null) {
                time = getPersistedString("00:00");
            }
            else {
                time = getPersistedString(defaultValue.toString());
            }
        }
        else {
            time = defaultValue.toString();
        }

        hour = parseHour(time);
        minute = parseMinute(time);
    }

    /**
     * Both parsers expect a ':' with an integer on each side. "7:5" gives hour 7 and minute 5,
     * while text without a colon makes parseMinute throw.
     */
    private static int parseHour(String time) {
        return(Integer.parseInt(time.split(":")[0]));
    }

    private static int parseMinute(String time) {
        return(Integer.parseInt(time.split(":")[1]));
    }
}
