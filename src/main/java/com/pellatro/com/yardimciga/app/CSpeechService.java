package com.pellatro.com.yardimciga.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * The speech service: kept in the foreground, it speaks each message it is handed (extra
 * "message"; "type" tells what it is: a reminder type, "EMAIL", "WEB", or none for an SMS).
 * Started without a message it looks for new mail; once stopped, RestartBroadcastReceiver brings
 * it back (through JobService and CSpeechWorker) while prefService is on.
 */
public class CSpeechService extends Service {
    static final String CHANNEL_ID = "cspeech";
    private PhoneCallReceiver phoneCallReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CEYDActivity.initialize(this);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle(getString(R.string.app_name))
                .build();
        startForeground(1001, notification);
        // the service watches the phone's calls: the caller is announced, a missed call filed
        phoneCallReceiver = new PhoneCallReceiver(this, new CThreadListener(false) {
            @Override
            public void onUpdate() {
                if ("RINGING".equals(label) && TelephonyManager.EXTRA_STATE_RINGING.equals(hint)
                        && CPreferences.getBooleanSynced("prefReadSMSAloudPhone", false, false)) {
                    String caller = new PhoneCall(getApplicationContext()).resolveContactName(text);
                    new TTSSpeech(CSpeechService.this, false, true, "Arayan " + caller, new CThreadListener(false), new Locale("tr", "TR"));
                }
            }
        });
        ContextCompat.registerReceiver(this, phoneCallReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(phoneCallReceiver);
        if (CPreferences.getBooleanSynced("prefService", true, false)) {
            sendBroadcast(new Intent(this, RestartBroadcastReceiver.class));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra("message");
        if (message != null && !message.trim().isEmpty()) {
            String engine = CPreferences.getStringSynced("prefSpeechEngine", "3", false);
            if (!engine.equals("3"))
                new CSpeech().speakWithListener(this, engine, null, message, new CThreadListener(false));
            else
                new TTSSpeech(this, false, true, message, new CThreadListener(false), new Locale("tr", "TR"));
        } else if (!CPreferences.getString("prefEmail", "").isEmpty()) {
            new Thread(this::checkNewMail).start();
        }
        return START_STICKY;
    }

    /** Each mail after the last number seen (memory "staLastEmailNumber") becomes a TimeAlarm e-mail notice (kind 3). */
    void checkNewMail() {
        Gmail gmail = CEYDActivity.mailbox(this);
        int last = CEYDActivity.getIntSetting(this, "staLastEmailNumber", false);
        for (MailEntry mail : gmail.fetchMessages(0, 10, last + 1, "")) {
            if (mail.source.isEmpty()) {
                last = Math.max(last, mail.position);
                TimeAlarm.scheduleAlarm(this, mail.link, mail.summary, mail.title, 0, 3, "", 0);
            }
        }
        CEYDActivity.saveString(this, "staLastEmailNumber", String.valueOf(last));
    }
}
