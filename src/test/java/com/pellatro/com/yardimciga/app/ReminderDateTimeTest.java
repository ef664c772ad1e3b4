/*
 * Drives the date and time question steps directly against a fresh engine. Each helper builds a
 * step with a new listener, calls onUpdate to ask, feeds one typed answer through processInput,
 * and reads the listener's result, or null when the listener never completed. The tests compare
 * parsed values with dates computed from the current clock and check the settings the steps leave
 * behind. They also check the chat and the pending listener when an answer is cancelled or not
 * understood, with and without a retry prompt.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The branches of the date and time input steps (DateInputStep/DateParseStep, TimeInputStep/TimeParseStep). */
@RunWith(RobolectricTestRunner.class)
public class ReminderDateTimeTest {
    CEYDActivity engine;
    /**
     * Listener of the latest date or time call, kept in a field so a test can still read next.date
     * after the helper has returned.
     */
    CThreadListener next;

    /**
     * initialize must run before the activity is constructed; each test gets its own engine, so
     * chat text only accumulates within one test.
     */
    @Before
    public void engine() {
        CEYDActivity.initialize(RuntimeEnvironment.getApplication());
        engine = new CEYDActivity();
    }

    /**
     * onUpdate asks the question and leaves the step waiting; the single processInput call answers
     * it, so the label is set only if that one answer completed the step.
     */
    String date(String answer, String prompt) {
        next = new CThreadListener(true);
        new DateInputStep(engine, true, "t", next, "ne zaman?", prompt).onUpdate();
        engine.processInput(answer, "typed");
        return next.done ? next.label : null;
    }

    /**
     * Same pattern as date, but the result is the listener's date reduced to HH:mm; rawTime is
     * handed to the step as a fallback time.
     */
    String time(String answer, String rawTime, String prompt) {
        next = new CThreadListener(true);
        new TimeInputStep(engine, true, "t", "saat kaçta?", next, rawTime, prompt).onUpdate();
        engine.processInput(answer, "typed");
        return next.done ? new SimpleDateFormat("HH:mm", Locale.US).format(next.date) : null;
    }

    /**
     * Today shifted by amount units of field, as yyyy-MM-dd; day(Calendar.DATE, 0) is today and
     * day(Calendar.DATE, 7) is one week later.
     */
    static String day(int field, int amount) {
        Calendar day = Calendar.getInstance();
        day.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    @Test
    public void spokenDates() {
        assertEquals(day(Calendar.DATE, 1), date("Yarın", "tekrar"));
        // Besides completing the listener, the step stores the parsed date in staDate and its
        // question in staDateQuestion.
        assertEquals(day(Calendar.DATE, 1), CEYDActivity.getSetting("staDate"));
        assertEquals("ne zaman?", CEYDActivity.getSetting("staDateQuestion"));
        assertEquals(day(Calendar.DATE, 3), date("3 gün sonra", "tekrar"));
        assertEquals("2030-05-12", date("12 mayıs 2030", "tekrar"));
        assertEquals("2030-05-12", date("12.05.2030", "tekrar"));
        // A day and month with no year is expected in the next calendar year, whose four-digit
        // year is taken from the front of day(Calendar.YEAR, 1).
        assertEquals(day(Calendar.YEAR, 1).substring(0, 4) + "-01-01", date("1 ocak", "tekrar"));
        String friday = date("cuma", "tekrar");
        Calendar at = Calendar.getInstance();
        at.setTime(next.date);
        assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
        // yyyy-MM-dd strings are fixed width, so string order is date order: the weekday must be
        // after today and no more than seven days ahead.
        assertTrue(friday.compareTo(day(Calendar.DATE, 0)) > 0 && friday.compareTo(day(Calendar.DATE, 7)) <= 0);
    }

    @Test
    public void aDateThatIsNotUnderstood() {
        assertNull(date("iptal", "tekrar söyleyin"));
        // A cancel ends the question without showing the retry prompt; this check runs before any
        // failed answer has put that prompt into the chat.
        assertFalse(engine.chatText().contains("tekrar söyleyin"));
        assertNull(engine.pendingListener);
        assertNull(date("bilmem", "tekrar söyleyin"));
        // An answer that is not understood shows the prompt, yet still leaves no listener pending,
        // so the question is not repeated.
        assertTrue(engine.chatText().contains("tekrar söyleyin"));
        assertNull(engine.pendingListener);
        // no prompt: the question just ends
        assertNull(date("bilmem", ""));
    }

    @Test
    public void spokenTimes() {
        assertEquals("09:00", time("0 9", "", "tekrar"));
        assertEquals("09:30", time("9 buçuk", "", "tekrar"));
        // The step writes the normalised spoken form to questionstring, with the half hour turned
        // into minutes 30.
        assertEquals("9 30", CEYDActivity.getSetting("questionstring"));
        // Four digits are split into hours and minutes, 1430 becoming 14:30; a bare hour gets
        // minute 00 and is stored in staTime.
        assertEquals("14:30", time("1430", "", "tekrar"));
        assertEquals("14:00", time("14", "", "tekrar"));
        assertEquals("14:00", CEYDActivity.getSetting("staTime"));
    }

    @Test
    public void aTimeThatIsNotUnderstood() {
        assertNull(time("iptal", "10 00", "tekrar söyleyin"));
        assertNull(engine.pendingListener);
        // When the answer is not understood but a raw time was given, the step falls back to it,
        // so "10 00" yields 10:00, and the given prompt is shown.
        assertEquals("10:00", time("bilmem", "10 00", "saat 10 aldım"));
        assertTrue(engine.chatText().contains("saat 10 aldım"));
        // With no raw time the failure shows the retry prompt and ends, returning null with no
        // pending listener.
        assertNull(time("bilmem", "", "tekrar söyleyin"));
        assertTrue(engine.chatText().contains("tekrar söyleyin"));
        assertNull(engine.pendingListener);
        assertNull(time("bilmem", "", ""));
    }
}
