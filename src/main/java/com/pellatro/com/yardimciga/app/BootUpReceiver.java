/*
 * On any broadcast it receives, the receiver starts the speech service if the preference allows it
 * and opens the main activity with background-start extras. It then loads active reminders from
 * the database and hands each one to TimeAlarm. Reminders with offset 2 are moved to the next
 * occurrence of their hour and minute first. The CPreferences constructor must run before the
 * preference read, because it fills the static preferences that the read depends on.
 */
package com.pellatro.com.yardimciga.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BootUpReceiver extends BroadcastReceiver {
    private static final int TIMEOUT_MS = 8000;
    private  Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Stored so that restartApp, an instance method, can reach a context.
        this.context = context;

        scheduleReminders(context);

    }

    private static void onRemindersScheduled(Context context) {

    }

    private static void scheduleReminders(final Context context) {
        // Created only for the constructor's side effect, which sets CPreferences' static prefs
        // and database helper. Without it, getBooleanSynced would fail inside its catch and return
        // the default of true.
        CPreferences cp = new CPreferences(context);
        // A missing preference counts as enabled, because the default passed here is true.
        boolean serviceEnabled = CPreferences.getBooleanSynced("prefService", true, false);
        if (serviceEnabled) {

            Intent speechintent = new Intent(context, CSpeechService.class);
            // From Android O on, a service started from the background must be started as a
            // foreground service.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(speechintent);
            } else {
                context.startService(speechintent);
            }
        }
        


        final Intent mainIntent = new Intent(context, CEYDActivity.class);
        // A new-task flag is required to start an activity from a non-activity context such as a
        // receiver.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("start", "start_background");
        mainIntent.putExtra("start3", "boot");
        mainIntent.putExtra("prevactivity", "bootupreceiver");
        context.startActivity(mainIntent);

        // The helper must be registered before getInstance and before any query through
        // DatabaseManager.helper.
        DatabaseManager.initializeInstance(new MySQLiteHelper(context));
        DatabaseManager.getInstance();
        // Stays null if the query throws, in which case no reminder is scheduled and
        // onRemindersScheduled is not called.
        List<Hatirlatma> list = null;

        try {
            list = DatabaseManager.helper.findActiveRemindersLocked(context.getString(R.string.reminder_type),false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null) {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);

            for (int x = 0; x < list.size(); x++) {
                Hatirlatma item = list.get(x);
                Date date = null;

                try {
                    // Reminders with no date are skipped entirely.
                    if (item.getDate() != null) {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(item.getDate() == null ? "" : item.getDate());
                        // The second date comes from getDateTime when that value is non-empty.
                        // Otherwise both dates parse the same text, so for example an empty
                        // getDateTime gives date2 equal to date.
                        Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(item.getDateTime().isEmpty() ? item.getDate() : item.getDateTime());

                        // For offset 2, both dates are replaced by the next occurrence computed
                        // from the stored time of day.
                        if (item.getOffset() == 2) {
                            item = setNextReminderTime(item, date);

                            date = item.getCalendar().getTime();
                            date2 = date;

                        } else {
                            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(item.getDate() == null ? "" : item.getDate());

                        }

                        // An empty name gets a fixed Turkish title, and a name of "0" is sent as
                        // an empty title.
                        if (item.getName().isEmpty())
                            TimeAlarm.scheduleReminder(context,"Bir hatırlatmanız var:",  item.getDescription(), date,2,"", "", "",true, date2, context.getString(R.string.reminder_type),item.getOffset());
                        else
                            TimeAlarm.scheduleReminder(context, item.getName().equals("0")?"":item.getName(), item.getDescription(), date, 2, "", "", "", true, date2, context.getString(R.string.reminder_type), item.getOffset());
                    }

                } catch (ParseException e) {
                    // A parse failure drops only this reminder, and the loop goes on with the next
                    // one.
                    e.printStackTrace();
                }
            }

            onRemindersScheduled(context);
        }
    }

    // Puts the reminder at today's hour and minute of the given date, or tomorrow if that time has passed.
    private static Hatirlatma setNextReminderTime(Hatirlatma reminder,Date date) {
        Calendar today = Calendar.getInstance();
        Calendar storedTime = Calendar.getInstance();
        storedTime.setTime(date);

        // Only the hour and minute are copied. Seconds and milliseconds keep the current time, so
        // a reminder set for the current minute usually lands just before "now" and is moved to
        // tomorrow.
        today.set(Calendar.HOUR_OF_DAY, storedTime.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, storedTime.get(Calendar.MINUTE));

        // Example: the stored time is 08:30 and it is now 09:00, so 08:30 today has passed and the
        // reminder is set for 08:30 tomorrow.
        if (today.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            today.add(Calendar.DATE, 1);
        }

        // The passed reminder is changed in place, and the same object is returned.
        reminder.setCalendar(today);
        return reminder;
    }

    /**
     * Reads the context field that onReceive sets. An exception from the package-manager or
     * process calls is only printed, and the home-screen launch still runs.
     */
    private void restartApp() {

        try {
            PackageManager pm = context.getPackageManager();
            pm.clearPackagePreferredActivities("com.pellatro.com.yardimciga.app");
            int pid = android.os.Process.getUidForName("com.pellatro.com.yardimciga.app");
            android.os.Process.killProcess(pid);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(startMain);
    }
}
