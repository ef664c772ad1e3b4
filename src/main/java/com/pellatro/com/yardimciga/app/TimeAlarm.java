/*
 * Schedules and handles the app's timed events: scheduleReminder stores a reminder in SQLite and
 * passes it to scheduleAlarm, which arms an AlarmManager broadcast back to this receiver, and
 * scheduleDelayedAlarm does the same for a plain delayed message. Each broadcast carries a
 * requestCode extra. onReceive uses it to choose between ringing the alarm tone, posting a
 * notification, announcing an email or reading web text, and every branch ends by starting
 * CSpeechService. The title, detail and requestCode fields are per-broadcast state: onReceive
 * fills them before showNotification and openActivity read them. setSystemAlarm and
 * cancelSystemAlarm work through the Clock app's AlarmClock intents instead.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeAlarm extends BroadcastReceiver {

    /**
     * Last code handed out by nextRequestCode, shared by every scheduling call in the process and
     * reset to 0 when the process restarts.
     */
    private static int lastRequestCode;

    /**
     * The clock's milliseconds, but never one already given: alarms armed in the same millisecond
     * (the reminders re-armed at boot) would otherwise share a PendingIntent and replace each other.
     */
    private static synchronized int nextRequestCode() {
        // The cast keeps only the low 32 bits of the millisecond clock, so codes can be negative.
        // Taking the max with the previous code plus one keeps each new code above the last, short
        // of int overflow: two calls that both read 5000 yield 5000 and 5001.
        lastRequestCode = Math.max((int) System.currentTimeMillis(), lastRequestCode + 1);
        return lastRequestCode;
    }

    public String message;
    private String title;
    private String detail;
    /**
     * Set by onReceive from the broadcast's requestCode extra and read later by openActivity. It
     * is -1 when the broadcast carries no extras.
     */
    private int requestCode=0;
    /**
     * Fixed id used by showChannelNotification, so on API 26+ each new notification replaces the
     * previous one.
     */
    private final int NOTIFICATION_ID = 1234572;

    /**
     * Static so that stopRingtone, which has no receiver instance, can stop the tone started by
     * the requestCode 1 branch of onReceive. A newer alarm overwrites the reference.
     */
    private static Ringtone ringtone;
    private static PendingIntent pendingIntent = null;

    /**
     * Rebuilds the ACTION_SET_ALARM intent for the calendar's hour and minute, cancels the
     * PendingIntent that matches it, and then opens the Clock app's alarm list.
     */
    public static void cancelSystemAlarm(Context ctx, Calendar cal, String message) {
         int hour,minute;

        Intent i  = new Intent(AlarmClock.ACTION_SET_ALARM);
        i.putExtra(AlarmClock.EXTRA_MESSAGE,message);
        hour=cal.get(Calendar.HOUR_OF_DAY);
        minute=cal.get(Calendar.MINUTE);
        i.putExtra(AlarmClock.EXTRA_HOUR, hour);
        i.putExtra(AlarmClock.EXTRA_MINUTES,minute);
        i.putExtra(AlarmClock.EXTRA_SKIP_UI, true);


        // create a PendingIntent from the above Intent so it's not
        // executed right away
        PendingIntent pendingIntent;
        // PendingIntent identity ignores extras, so this resolves to the same token setSystemAlarm
        // creates for ACTION_SET_ALARM with request code 0, while that token exists.
        // FLAG_IMMUTABLE is only defined from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(
                    ctx.getApplicationContext(), 0,
                    i, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(
                ctx.getApplicationContext(), 0,
                i, PendingIntent.FLAG_UPDATE_CURRENT);


        // Cancelling through AlarmManager removes any alarm armed with this token, and
        // pendingIntent.cancel() then invalidates the token itself.
        AlarmManager mgr = (AlarmManager) ctx.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if(mgr != null)
            mgr.cancel(pendingIntent);
        pendingIntent.cancel();

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        Intent alarmIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.getApplicationContext().startActivity(alarmIntent);

    }

    /**
     * Stores the reminder unless it is a repeat, then arms an alarm at deadlineDate through
     * scheduleAlarm, one-shot or daily when level is 2. deadlineDate and repetitionEndDate must be
     * non-null because both are formatted.
     */
    public static void scheduleReminder(Context context,String message,String deadline,Date deadlineDate,int requestCode,String soundfileName,String category,String type,
                                        boolean isRepeat,Date repetitionEndDate,String repetitionText,int level) {

        // An empty repetitionText falls back to the reminder_type string, so the equals checks
        // below compare against that text instead.
        if (repetitionText.isEmpty()) repetitionText = context.getString(R.string.reminder_type);

        long delay;
        // The database singleton must be set up before the static MySQLiteHelper calls below use
        // it.
        DatabaseManager.initializeInstance(new MySQLiteHelper(context));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        String deadlineDateString = sdf.format(deadlineDate);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
        String repetitionEndDateString = sdf.format(repetitionEndDate);


        Calendar deadlineCalendar = Calendar.getInstance();
        deadlineCalendar.setTime(deadlineDate);
        Calendar current = Calendar.getInstance();
        // Whole minutes from now to the deadline, truncated toward zero. A deadline 150 seconds
        // ahead gives 2, and a deadline already passed gives zero or a negative delay.
        delay = ((deadlineCalendar.getTimeInMillis() - current.getTimeInMillis()) / 60000); // in minutes

        // Repeats skip the database entirely and go straight to scheduling with the caller's
        // level.
        if (!isRepeat) { //not a repetition
            // A reminder of kind "MAÇ BİLGİSİ" first deletes every stored one of that kind, so
            // only the newest is kept. It is saved through addReminder and forced to level 0 so it
            // never repeats daily.
            if (repetitionText.equals("MAÇ BİLGİSİ")) //remove current existing game
            {
                MySQLiteHelper.deleteReminders("MAÇ BİLGİSİ", "", "", "", "");
                Hatirlatma reminder = new Hatirlatma(message, deadlineDateString, soundfileName, deadline, repetitionText, category, type, 0, repetitionEndDateString);
                MySQLiteHelper.addReminder(reminder, true);
                level = 0;
            } else if (repetitionText.equals("HABER") || repetitionText.equals("BİLGİ")) {
                level = 0;
            } else {
                // A reminder already stored with the same kind, message, deadline text and date is
                // neither stored nor scheduled again.
                if (MySQLiteHelper.existsReminder(repetitionText, message, deadline, deadlineDateString))
                    return;

                Hatirlatma reminder = new Hatirlatma(message, deadline, soundfileName, 0, type, category, repetitionEndDateString, deadlineDateString, repetitionText, level, 0, 0);
                MySQLiteHelper.insertReminder(reminder);
                // The prefix is added after storing, so the saved reminder keeps the bare message
                // while the alarm title carries the prefix.
                message = "Bir hatırlatmanız var: " + message;
            }
        }

        // sender and id are empty, so scheduleAlarm skips its seen-id check. The caller's
        // requestCode picks the onReceive branch.
        scheduleAlarm(context, "", message, deadline, delay, requestCode, "", level);
    }


    /**
     * Arms a broadcast to this receiver delayMinutes from now. A non-empty id is armed only when
     * no "nt"-prefixed memory row exists for it, and level 2 makes the alarm repeat daily.
     */
    public static void scheduleAlarm(Context context,String sender,String title,String detail,long delayMinutes,int requestCode,String id,int level) {
        Calendar alarmStartTime;

        if (!id.isEmpty()) { // an id that is already stored is not scheduled again
            DatabaseManager.initializeInstance(new MySQLiteHelper(context));
            DatabaseManager.getInstance();

            // Read before the purge below, so a row older than 30 days still blocks this one call
            // before it is deleted.
            Hafiza memory = MySQLiteHelper.getMemory("nt" + id);

            Calendar cutoff = Calendar.getInstance();
            // The "nt" memories are purged against a cutoff 30 days back, formatted as yyyy-MM-dd.
            // On the 31st of a month, for example, the cutoff is the 1st.
            cutoff.add(Calendar.DAY_OF_MONTH,-30);
            SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            MySQLiteHelper.deleteMemoriesOlderThan("nt", dateformatter.format(cutoff.getTime()));

            if (memory != null) return;

            DatabaseManager.getInstance();

            // Recording the id before arming makes any later call with the same id return early.
            memory = new Hafiza(MySQLiteHelper.now(), "nt" + id, "1");
            MySQLiteHelper.saveMemory(memory);
        }

        alarmStartTime = Calendar.getInstance();
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        alarmStartTime.add(Calendar.MINUTE, (int) delayMinutes);

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // A fresh request code per alarm keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
        // never overwrites the extras of another pending alarm.
        int alarmRequestCode = nextRequestCode();
        Intent intent = new Intent(context, TimeAlarm.class);
        intent.putExtra("sender", sender);
        intent.putExtra("title", title);
        intent.putExtra("detail", detail);
        intent.putExtra("requestCode", requestCode); //2:tts message to open program 3:email 1:timed message 4:web address
        // onReceive does not read the repeat and minutes extras; they only travel with the intent.
        intent.putExtra("repeat", level);
        intent.putExtra("minutes", delayMinutes);

        String trace; int flags;
        // FLAG_IMMUTABLE exists only from API 23, and newer platforms reject PendingIntents that
        // specify neither mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            trace = "getBroadcast:" + title + ":" + detail + ":" + requestCode + ":" + delayMinutes + ":";
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), alarmRequestCode, intent,
                flags);

        // Any level other than 2 fires once at wall-clock time and wakes the device. Level 2
        // repeats roughly daily from the first trigger, and the system may shift delivery.
        if (level != 2) {
            trace = "alarmmanager:" + String.valueOf(alarmStartTime.getTimeInMillis());
            if (alarmManager != null)
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent);
        }

        else if (alarmManager!= null) //REPETITION, EVERY DAY AT THE TIME
        {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Arms a one-shot broadcast with requestCode 2, delay minutes from now, so onReceive posts the
     * CEYDActivity notification and speaks it. message becomes the title extra and sender the
     * detail extra.
     */
    public static void scheduleDelayedAlarm(Activity activity, String message, String sender, long delay) {
        Calendar alarmStartTime;
        alarmStartTime = Calendar.getInstance();
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        alarmStartTime.add(Calendar.MINUTE, (int) delay);

        Context context = activity.getApplicationContext();
        Context baseContext = activity.getBaseContext();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int alarmRequestCode = nextRequestCode();
        Intent intent = new Intent(activity, TimeAlarm.class);
        intent.putExtra("title", message);
        intent.putExtra("detail", sender);
        intent.putExtra("requestCode", 2);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(
                    activity.getApplicationContext(), alarmRequestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(
                activity.getApplicationContext(), alarmRequestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager != null)
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent);


    }

    /**
     * Hands an alarm for the calendar's hour and minute to the Clock app at once, with its
     * set-alarm screen shown. The caller's flags are kept, with FLAG_IMMUTABLE added from API 23.
     */
    public static void setSystemAlarm(Context ctx, Calendar cal, String message, int flags) {
        boolean skipUI;

        Intent i  = new Intent(AlarmClock.ACTION_SET_ALARM);
        i.putExtra(AlarmClock.EXTRA_MESSAGE,message);
        i.putExtra(AlarmClock.EXTRA_HOUR, cal.get(Calendar.HOUR_OF_DAY));
        i.putExtra(AlarmClock.EXTRA_MINUTES,cal.get(Calendar.MINUTE));
        skipUI = false;
        i.putExtra(AlarmClock.EXTRA_SKIP_UI, skipUI);

        int newFlags = flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                ctx.getApplicationContext(), 0,
                i, newFlags);

        // the Clock app gets the alarm now
        try {
            // A CanceledException is only logged, and in that case no alarm reaches the Clock app.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the accent color only on API 21+, where notification colors exist. The small icon is
     * set on every version.
     */
    private void applyNotificationStyle(Context context, Notification.Builder builder, int smallIcon, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(color));
        }
        builder.setSmallIcon(smallIcon);
    }

    /**
     * Targets CEYDActivity with the current requestCode as the list extra and a marker naming this
     * receiver as the previous screen. It posts that intent as a notification rather than starting
     * it directly.
     */
    private void openActivity(Context context) {
        Intent i = new Intent(context, CEYDActivity.class);
        i.putExtra("list",requestCode);
        i.putExtra("prevactivity","timealarm");
        showNotification(context, i, i.getExtras());
    }

    private void showNotification(Context ctx, Intent intent,Bundle bundle) {
        // detail must already be set. Both tags are stripped from the displayed text only when the
        // opening <mute> tag is present.
        String notificationText = detail;
        if (detail.contains("<mute>"))
            notificationText=detail.replace("<mute>","").replace("</mute>","");

        NotificationCompat.Builder nBuilder;

        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            // Brings an existing instance of the target activity to the top instead of stacking
            // another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The low 28 bits of the clock give each notification its own PendingIntent request
            // code, so FLAG_UPDATE_CURRENT does not rewrite an earlier pending intent's extras.
            int notificationRequestCode = (int) (System.currentTimeMillis() & 0xfffffff);
            int flags;

            PendingIntent pending = null;

            // The getActivity overload that takes a bundle exists from API 16. Below that the
            // notification has no tap action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                else
                    flags = PendingIntent.FLAG_UPDATE_CURRENT;
                pending = PendingIntent.getActivity(ctx, notificationRequestCode, intent, flags, bundle);
            }

            nBuilder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(notificationText);
            nBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
            if (pending != null)
                nBuilder.setContentIntent(pending);
            nBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            nBuilder.setAutoCancel(true);
            nBuilder.setExtras(bundle);

            // Id 1 is fixed, so on these versions each notification replaces the previous one.
            if (notificationManager != null)
                notificationManager.notify(1, nBuilder.build());
        }
        else
        {
            // API 26+ requires a notification channel, which showChannelNotification sets up.
            showChannelNotification(ctx, notificationManager, notificationText, intent);
        }
    }

    /**
     * Posts on the "CEYD-A_Reminder" channel. It is only reached on API 26+, which the
     * Notification.Builder constructor taking a channel id needs.
     */
    private void showChannelNotification(Context ctx, NotificationManager notificationManager,String message, Intent intent) {
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed and keeps the user's settings.
            // The sound is cleared and the badge hidden, so the notification itself plays nothing.
            mChannel = new NotificationChannel("CEYD-A_Reminder",
                    "CEYD-A", NotificationManager.IMPORTANCE_MAX);
            mChannel.setDescription("Channel description");
            mChannel.setSound(null,null);
            mChannel.setShowBadge(false);
        }
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mChannel != null)
                try {
                    notificationManager.createNotificationChannel(mChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        Notification notification = null;
        Notification.Builder builder = new Notification.Builder(ctx, "CEYD-A_Reminder");
        applyNotificationStyle(ctx, builder, R.drawable.notification_small_icon, R.color.notification_color);
        // Request code 0 with FLAG_UPDATE_CURRENT means later notifications with an equal intent
        // reuse this token and replace its extras.
        builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Both branches set the title; the big-text style lets the full message expand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            builder.setContentTitle(title);
            builder.setStyle(new Notification.BigTextStyle().bigText(message));

        }
        else
        {
            builder.setContentTitle(title);
        }
        notification = builder.build();
        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Stops the last tone started by onReceive, and does nothing before any alarm has rung in this
     * process.
     */
    public static void stopRingtone() {
        if (ringtone!=null)
            ringtone.stop();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // -1 marks a broadcast without extras. One with extras but no requestCode key reads as 0,
        // and in either case no branch below runs.
        requestCode = -1;

        if (intent != null && intent.getExtras()!=null)
        requestCode = intent.getExtras().getInt("requestCode");
        // A plain timed alarm: it rings the default alarm tone and has CSpeechService announce
        // alarm_message.
        if (requestCode == 1) {
            // play the alarm sound directly
            ringtone = RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            ringtone.play();

            Intent serviceIntent = new Intent(ctx, CSpeechService.class);
            // From API 26, a receiver running in the background must start the service as a
            // foreground service. The other branches repeat this check.
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O)
            {
                serviceIntent.putExtra("message", ctx.getString(R.string.alarm_message));
                ctx.startForegroundService(serviceIntent);

            } else
            {
                serviceIntent.putExtra("message", ctx.getString(R.string.alarm_message));
                ctx.startService(serviceIntent);
            }

        }
        else if (requestCode == 2) {
            // Reset first so the fields hold empty strings rather than earlier values when intent
            // is null.
            title=""; detail="";

            if (intent != null) {
                title = intent.getStringExtra("title");
                detail = intent.getStringExtra("detail");
            }

            openActivity(ctx);

            Intent serviceIntent = new Intent(ctx, CSpeechService.class);
            // Speaks whichever part is non-blank, or both joined by a comma. Title "A" with detail
            // " " gives "A", and title "A" with detail "B" gives "A,B".
            String ttsMessage = title.trim().isEmpty() ?  detail : detail.trim().isEmpty() ? title : title + "," + detail;
            serviceIntent.putExtra("message",ttsMessage);
            serviceIntent.putExtra("type", ctx.getString(R.string.reminder_type));

            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O)
            {
                ctx.startForegroundService(serviceIntent);
            } else
            {
                ctx.startService(serviceIntent);
            }
        }
        else if (requestCode == 3) {
            String sender = intent != null ? intent.getStringExtra("sender") : "";
            // the notification shows the sender as title and the subject as text
            title= sender;
            detail= intent != null ? intent.getStringExtra("title") : "";

            // The notification's tap opens an email app through the CATEGORY_APP_EMAIL launcher
            // intent.
            Intent launchNotifiedIntent = new Intent(Intent.ACTION_MAIN);
            launchNotifiedIntent.addCategory(Intent.CATEGORY_APP_EMAIL);

            Bundle extras = new Bundle();
            showNotification(ctx, launchNotifiedIntent, extras);
            // After the notification is posted, title and detail are reassigned to the subject and
            // body, which the spoken text below uses.
            title = intent != null ? intent.getStringExtra("title") : "";
            detail = intent != null ? intent.getStringExtra("detail") : "";

            Intent serviceIntent = new Intent(ctx, CSpeechService.class);
            CPreferences cPreferences = new CPreferences(ctx);
            // Each part after the notice is added only when its preference is set, and all default
            // to false. With only the subject preference on, the text is the notice plus ". Konu:"
            // and the subject.
            String emailMessage = CEYDActivity.toSpeechText(ctx.getString(R.string.email_notice)) +
                    (CPreferences.getBooleanSynced("prefEmailReadSender",false,false)?"Gönderen:"+sender:"") +
                    (CPreferences.getBooleanSynced("prefEmailReadSubject",false,false)?". Konu:"+title:"") +
                    (CPreferences.getBooleanSynced("prefEmailReadBody",false,false) ? " İçerik: " + detail : "") ;

            // Outside the pro version the text is replaced by the notice, the sender when the
            // subject preference is set, and a fixed sentence in place of subject and body.
            if (!CUtility.isProVersion(ctx))
                emailMessage = CEYDActivity.toSpeechText(ctx.getString(R.string.email_notice)) +
                     (CPreferences.getBooleanSynced("prefEmailReadSubject", false, false) ? "Gönderen:" + sender : "") +
                             ". İçerik ve konuyu Pro sürümde okuyabilirim.";

            serviceIntent.putExtra("message",emailMessage);
            serviceIntent.putExtra("type", "EMAIL");

            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O)
            {
                ctx.startForegroundService(serviceIntent);

            } else
            {
                ctx.startService(serviceIntent);
            }

        }
        else if (requestCode == 4) {
            // Web text path: only detail is spoken, tagged with type WEB, and no notification is
            // posted.
            title=""; detail="";

            if (intent != null) {
                title = intent.getStringExtra("title");
                detail = intent.getStringExtra("detail");
            }

            Intent serviceIntent = new Intent(ctx, CSpeechService.class);
            serviceIntent.putExtra("message",detail);
            serviceIntent.putExtra("type", "WEB");

            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O)
            {
                ctx.startForegroundService(serviceIntent);
            } else
            {
                ctx.startService(serviceIntent);
            }
        }
    }

}
