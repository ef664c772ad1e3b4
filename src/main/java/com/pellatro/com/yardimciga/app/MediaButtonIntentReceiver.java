/*
 * Receives volume-change, media-button and Bluetooth headset broadcasts and opens CEYDActivity at
 * "home" when one looks like a headset button press. A volume change first reports a click to
 * BluetoothAudio when the level moved by one step or its value is missing. Everything after that
 * needs a Bluetooth device extra and at least one of the prefMediaButton, prefHSVolumeOnButton and
 * prefHSVolumeButton preferences. Media-button and audio-state broadcasts with a key-down event
 * open the activity and abort the broadcast; a volume jump of one or two steps on a matching
 * action restores the music volume and opens the activity.
 */
package com.pellatro.com.yardimciga.app;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    protected static boolean mediaKeyHandled = false;
    protected static boolean headsetVolumeHandled = false;

    static final String REASON_KEY = "reason";
    static final String REASON_HOME_KEY = "homekey";
    static final String REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // intent açılacak activity yi belirler ve değişkenleri içerisinde taşır. Aşağıdaki metotla bekleyen(_pendingResult) intent abort edilir.

        String intentAction = intent.getAction();
        KeyEvent keyEvent;
        try {
            keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        } catch (Exception e) {
            e.printStackTrace();
        }



        if (intentAction != null && intentAction.equals("android.media.VOLUME_CHANGED_ACTION")) {
            if (intent.getExtras() == null) {
                return;
            }
            int volume;

            int prev_vol;

            if (intent.getExtras().containsKey("android.media.EXTRA_VOLUME_STREAM_VALUE")) {
                volume = intent.getExtras().getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");
            } else {
                volume = -1;
            }

            if (intent.getExtras().containsKey("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE")) {
                prev_vol = intent.getExtras().getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE");
            } else {
                prev_vol = -1;
            }

            // Example: volume 5 after 6 gives diff 1 and marks a click; a missing previous value
            // counts as -1, so volume 0 then also gives diff 1. A missing current value marks a
            // click whatever the previous one was.
            if (volume != -1) {
                int diff = Math.abs(volume - prev_vol);
                if (diff == 1) {
                    BluetoothAudio.markVolumeButtonClicked();
                }
            } else {
                BluetoothAudio.markVolumeButtonClicked();
            }
        }

        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        String address = "";
        // The device extra's toString serves as the address; broadcasts without a device end at
        // the empty check below, after any click mark above.
        if (bundle != null && bundle.containsKey(BluetoothDevice.EXTRA_DEVICE)) {
            address = bundle.get(BluetoothDevice.EXTRA_DEVICE).toString();
        }

        if (address.isEmpty()) {
            return;
        }

        CPreferences cPreferences = new CPreferences(context.getApplicationContext());
        boolean prefMedia = cPreferences.getBooleanSynced("prefMediaButton", false, false);
        boolean prefHSVolumeOn = cPreferences.getBooleanSynced("prefHSVolumeOnButton", false, false);
        boolean prefHSVolume = cPreferences.getBooleanSynced("prefHSVolumeButton", false, false);
        // With all three preferences off, nothing past the click mark runs.
        if (!(prefMedia || prefHSVolumeOn || prefHSVolume)) {
            return;
        }

        if (action != null && (action.equals(Intent.ACTION_MEDIA_BUTTON) || action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED"))) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                // Only key-down opens the activity, so a press delivered as both a down and an up
                // event opens it once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Intent intent2 = new Intent(context, CEYDActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra("start", "home");
                    intent2.putExtra("prevactivity", "mediabuttonintentreceiver");
                    context.startActivity(intent2);
                }
            }

            // abortBroadcast stops delivery to lower-priority receivers of an ordered broadcast;
            // it runs for these two actions whether or not a key event was present.
            abortBroadcast();
        }

        if (bundle == null) {
            return;
        } else if (!address.isEmpty() && action != null) {
            boolean isDevice = false;
            // Each case needs its own preference: prefHSVolumeOn for a volume change whose stream
            // type extra is 6, prefMedia for a headset connection or audio state change whose
            // state extra is missing or non-zero. prefHSVolume alone lets the receiver reach this
            // point but matches no case.
            if (prefHSVolumeOn && action.equals("android.media.VOLUME_CHANGED_ACTION") && bundle.containsKey("android.media.EXTRA_VOLUME_STREAM_TYPE") && bundle.getInt("android.media.EXTRA_VOLUME_STREAM_TYPE") == 6) {
                isDevice = true;
            } else if (prefMedia && action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED") && ((bundle.containsKey("android.bluetooth.profile.extra.STATE") && bundle.getInt("android.bluetooth.profile.extra.STATE") != 0) || !bundle.containsKey("android.bluetooth.profile.extra.STATE"))) {
                isDevice = true;
            } else if (prefMedia && action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED") && ((bundle.containsKey("android.bluetooth.profile.extra.STATE") && bundle.getInt("android.bluetooth.profile.extra.STATE") != 0) || !bundle.containsKey("android.bluetooth.profile.extra.STATE"))) {
                isDevice = true;
            }
            if (isDevice) {
                BluetoothAudio bta = new BluetoothAudio(context);
                // Read before the volume is set back, this is the level the press is undone to.
                int prev_vol = bta.getCurrentVolume();

                int diff = 0;

                int newVolume = intent.getExtras().containsKey("android.media.EXTRA_VOLUME_STREAM_VALUE") ? intent.getExtras().getInt("android.media.EXTRA_VOLUME_STREAM_VALUE") : -1;
                int oldVolume = intent.getExtras().containsKey("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE") ? intent.getExtras().getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE") : -1;
                // A missing extra makes its value -1. For example, newVolume 7 and oldVolume -1 give a diff of
                // 8, which does not open the activity.
                diff = Math.abs(newVolume - oldVolume);

                // Example: volume 4 after 6 gives diff 2 and counts as a press, while a state
                // broadcast without volume extras gives -1 and -1, diff 0, and opens nothing.
                if (diff == 1 || diff == 2) {
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audio != null) {
                        // Flag 0 sets the music stream back without showing the volume panel, so
                        // the press leaves the volume where it was.
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, prev_vol, 0);
                    }

                    Intent intent2 = new Intent(context, CEYDActivity.class);
                    intent2.putExtra("prevactivity", "mediabuttonintentreceiver");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra("start", "home");
                    context.startActivity(intent2);

                }
            }
        }

    }
}
