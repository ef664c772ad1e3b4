/*
 * Listens to posted notifications and, when the preference flag is on, relays each notification's
 * package, ticker, title and text in a local broadcast with action "Msg". onStartCommand reloads
 * that flag, creates the notification channel on Android O and later, and runs the service in the
 * foreground. The two-argument onNotificationPosted is the gate: the library's default
 * implementation of that overload calls the one-argument overload, which builds the broadcast.
 * When the listener disconnects on Android N and later, the service asks the system to rebind it.
 */
package com.pellatro.com.yardimciga.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {

    private boolean bound = false;
    private Context appContext;
    /**
     * Static, so the value read in onCreate or onStartCommand applies to every instance; while it
     * is false, incoming notifications are dropped.
     */
    private static boolean notificationsEnabled;
    private Notification.Builder builder;
    private Notification notification;
    /**
     * The same id is passed to startForeground and to notify, so both calls refer to a single
     * notification.
     */
    private int notificationId = 921;

    private void showForegroundNotification(){
        try {
            // On Android O and later, setupChannel has already created a builder bound to the
            // "default1" channel, which that platform requires; this fallback builder has no
            // channel.
            if (builder == null) {
                builder = new Notification.Builder(this);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
                builder.setContentTitle("Bildirim Servisi");
                builder.setContentText("CEYD-A tarafından sosyal medya bildirimlerini sesli söylemesi için arka planda çalışır.");
                builder.setSmallIcon(R.drawable.ia);
                builder.setStyle(new Notification.BigTextStyle().bigText("CEYD-A tarafından sosyal medya bildirimlerini sesli söylemesi için arka planda çalışır."));
                builder.setPriority(Notification.PRIORITY_LOW);
                notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // FLAG_NO_CLEAR keeps the notification in place when the user clears all
                // notifications.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                startForeground(notificationId, notification);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setupChannel(Context context) {
        // Channels do not exist before Android O, so only a plain builder is prepared.
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.O){
            if(builder == null) {
                builder = new Notification.Builder(this.getApplicationContext());
            }
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("default1",
                    "CEYD-A Bildirim Servisi",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("Channel description");
            channel.setSound(null,null);
            channel.setShowBadge(false);
            channel.setImportance(NotificationManager.IMPORTANCE_MIN);
        }
        if (nm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null) {
            nm.createNotificationChannel(channel);
        }
        if(builder == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Marked ongoing so the user cannot swipe the foreground notification away.
            builder = new Notification.Builder(this, "default1").setOngoing(true);
        }
    }

    public boolean isBound(){
        return bound;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Set here only; onUnbind does not reset it.
        bound = true;
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        new CPreferences(appContext);
        notificationsEnabled = CPreferences.getBoolean("prefNotificationSettings", false);
    }

    private class NotificationBinder extends Binder{
        NotificationService getService(){
            return NotificationService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onListenerDisconnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(this, NotificationService.class));
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if(sbn != null) {
            String packageName = sbn.getPackageName();
            Notification n = sbn.getNotification();
            String tickerText="";
            String title="";
            String text="";
            if(n != null) {
                CharSequence cs = n.tickerText;
                if (cs != null) tickerText = cs.toString();
            }
            Bundle extras = null;
            if(n != null){
                extras = n.extras;

                // Assumes a non-null notification always has a non-null extras bundle.
                if (extras.containsKey(Notification.EXTRA_TITLE)) {
                    Object titleObject = extras.get(Notification.EXTRA_TITLE);
                    // Any text title is taken, styled or not. Other title types are ignored, which
                    // leaves title empty and suppresses the broadcast.
                    if (titleObject != null && titleObject instanceof CharSequence) {
                        title = "" + titleObject;
                    }
                }

                if (extras.containsKey(Notification.EXTRA_TEXT)) {
                    CharSequence cs = extras.getCharSequence(Notification.EXTRA_TEXT);
                    if (cs != null)
                        text = cs.toString();
                }
            }

            // Only notifications with a title are relayed; for example, one with text but no title
            // sends nothing.
            if(!title.isEmpty()) {
                Intent intent = new Intent("Msg");
                intent.putExtra("package", packageName);
                intent.putExtra("ticker", tickerText);
                intent.putExtra("title", title);
                intent.putExtra("text", text);
                // A local broadcast reaches only receivers registered in this app's process.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        // Returning early skips the super call, and so skips the one-argument overload that would
        // send the broadcast.
        if( !notificationsEnabled ) return;
        super.onNotificationPosted(sbn, rankingMap);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = getApplicationContext();
        new CPreferences(getApplicationContext());
        // Re-read on each start command, so a changed preference takes effect the next time the
        // service is started.
        notificationsEnabled = CPreferences.getBoolean("prefNotificationSettings", false);
        this.setupChannel(getApplicationContext());
        this.showForegroundNotification();
        // START_STICKY asks the system to recreate the service after it kills it.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
