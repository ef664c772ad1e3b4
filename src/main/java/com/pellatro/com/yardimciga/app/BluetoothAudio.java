/*
 * Mutes and restores the music and notification streams, and switches call-mode speaker routing.
 * All state is static and shared: the constructor or the first method that finds audioManager null
 * while appContext is set fills it in lazily. The musicMuted and notificationMuted flags gate the
 * restore methods, so a restore acts only after the matching mute has succeeded. muteMusic keeps
 * the last nonzero music level in savedVolume, which restoreMusicVolumeFromPrefs uses only as a
 * fallback behind stored preferences.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.lang.reflect.Method;

class BluetoothAudio {

    /**
     * Every method except setSpeakerphoneMode fetches this from appContext when it is null; when
     * appContext is also null they do nothing, and getCurrentVolume returns 0.
     */
    public static AudioManager audioManager;
    /**
     * Holds -1 until the constructor, muteMusic or setMusicVolume writes it;
     * restoreMusicVolumeFromPrefs falls back to it when the "staVolume" setting is not above 0.
     */
    public static int savedVolume = -1;
    /**
     * Written by setSpeakerphoneMode with the last value it was asked for.
     */
    public static boolean speakerphoneOn;
    /**
     * Set only by the first constructor call; later constructions keep the first context.
     */
    public static Context appContext;
    /**
     * True from a successful muteMusic until a successful restoreMusicVolumeFromPrefs, which does
     * nothing while it is false.
     */
    private static boolean musicMuted = false;
    /**
     * Stops a second muteNotification from storing the muted level over the saved one, and gates
     * restoreNotificationVolume.
     */
    private static boolean notificationMuted = false;

    /**
     * Any stored value other than "1", including the "0" written by resetVolumeButtonClicked,
     * reads as false.
     */
    public static boolean isVolumeButtonClicked() {
        return CEYDActivity.readStoredValue(appContext, "staVolumeButtonClicked").equals("1");
    }

    public static void resetVolumeButtonClicked() {
        CEYDActivity.saveString(appContext, "staVolumeButtonClicked", "0");
    }

    public static void markVolumeButtonClicked() {
        CEYDActivity.saveString(appContext, "staVolumeButtonClicked", "1");
    }

    public static int getCurrentVolume() {
        if (BluetoothAudio.audioManager == null && BluetoothAudio.appContext != null) {
            BluetoothAudio.audioManager = (AudioManager) appContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (BluetoothAudio.audioManager != null) {
            return BluetoothAudio.audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;

    }

    /* remember the current music volume and mute the music stream */
    public static void muteMusic() {
        if (BluetoothAudio.audioManager == null && BluetoothAudio.appContext != null) {
            BluetoothAudio.audioManager = (AudioManager) appContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (BluetoothAudio.audioManager != null) {
            try {
                int curVol = BluetoothAudio.audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                // A level of 0 is not kept, so muting an already silent stream leaves the earlier
                // level; e.g. savedVolume 7 with the stream at 0 stays 7.
                if (curVol > 0) {
                    BluetoothAudio.savedVolume = curVol;
                }
                BluetoothAudio.audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, 0, 0);
                // Reached only if setStreamVolume did not throw; on an exception the flag keeps
                // its previous value and a later restore may not run.
                musicMuted = true;
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }
    public static void muteNotification() {
        if (BluetoothAudio.audioManager == null && BluetoothAudio.appContext != null) {
            BluetoothAudio.audioManager = (AudioManager) appContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (BluetoothAudio.audioManager != null) {
            try {
                // The notification level is stored only on the first mute, before the stream is
                // silenced.
                if(!notificationMuted) {
                    try {
                        CEYDActivity.saveString(appContext, "staNotificationVolume",
                                String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // From API level 23 the stream is muted with ADJUST_MUTE, and earlier releases
                    // use setStreamMute; restoreNotificationVolume makes the matching unmute call.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                    } else {
                        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true );
                    }


                    notificationMuted = true;
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }
    /**
     * Blocks the calling thread for 500 ms before turning the speaker on. The three steps in each
     * branch are tried separately, so a failure in one is printed and the next still runs.
     */
    public static void setSpeakerphoneMode(Context context, boolean on) {
        if (on) {
            speakerphoneOn = true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            try {
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // Both branches set MODE_NORMAL and then MODE_IN_CALL, so the device is left
                    // in call mode whether the speaker is turned on or off.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // The hidden AudioSystem class is reached by reflection; when the class or method
                // cannot be found, the exception is printed and the AudioManager changes above
                // stay in place.
                Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                // The two branches differ only in the second argument: 1 when on, 0 when off.
                setForceUse.invoke(null, 1, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            speakerphoneOn = false;
            try {
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                setForceUse.invoke(null, 1, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /* restore the music volume */
    public static void restoreMusicVolume() {
        restoreMusicVolumeFromPrefs(true);
    }

    public static void restoreNotificationVolume() {
        if (notificationMuted) {
            if (audioManager == null && appContext != null) {
                audioManager = (AudioManager) appContext
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioManager != null) {
                try {
                    // The stream is unmuted before the stored level is reapplied; if nothing was
                    // stored, only the unmute happens.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
                    } else {
                        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                    }


                    String currentVolume;
                    currentVolume = CEYDActivity.readStoredValue(BluetoothAudio.appContext, "staNotificationVolume", true, false, false);
                    if(!currentVolume.isEmpty()) {
                        // A stored value that is not a number throws here, so notificationMuted
                        // stays true and a later call tries again.
                        int volume = Integer.valueOf(currentVolume);
                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
                    }

                    notificationMuted = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void restoreMusicVolumeFromPrefs(boolean setIfZero) {
        // Example: the stream is at 0, "staVolume" is 0 and savedVolume is 6, so 6 is applied; a
        // stored "staMusicVolume" of "9" then sets 9.
        if (musicMuted) {
            if (BluetoothAudio.audioManager == null
                    && BluetoothAudio.appContext != null) {
                BluetoothAudio.audioManager = (AudioManager) appContext
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            if (BluetoothAudio.audioManager != null) {
                try {
                    // If the stream is still 0, the "staVolume" int preference is applied first, or
                    // the level muteMusic saved when it is not stored. "staMusicVolume" then
                    // overrides it when non-empty.
                    if (BluetoothAudio.audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        int curVol = CEYDActivity.getIntSetting(BluetoothAudio.appContext, "staVolume", false);
                        BluetoothAudio.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVol > 0 ? curVol : savedVolume, 0);
                    }
                    String currentVolume;
                    currentVolume = CEYDActivity.readStoredValue(BluetoothAudio.appContext, "staMusicVolume", true, false, false);
                    if(!currentVolume.isEmpty()) {
                        int volume = Integer.valueOf(currentVolume);
                        BluetoothAudio.audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, volume, 0);
                    }
                    // Cleared only after every step succeeds; an exception leaves it true so the
                    // restore can be retried.
                    musicMuted = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the first construction stores the context, creates the AudioManager and clears
     * musicMuted. savedVolume is seeded from the current level while it is below 1; e.g. -1 with
     * music at 5 gives 5.
     */
    BluetoothAudio(Context context) {
        if (BluetoothAudio.appContext == null) {
            BluetoothAudio.appContext = context;
        }
        if (BluetoothAudio.audioManager == null) {
            BluetoothAudio.audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            musicMuted = false;
        }
        new CPreferences(context);
        if (BluetoothAudio.savedVolume < 1) {
            BluetoothAudio.savedVolume = getCurrentVolume();
        }
    }

    /* set to given volume */
    public static void setMusicVolume(int volume) {
        // The level is stored before the AudioManager is checked, so it is kept as the restore
        // fallback even when no AudioManager can be obtained; musicMuted is left unchanged.
        BluetoothAudio.savedVolume = volume;
        if (BluetoothAudio.audioManager == null
                && BluetoothAudio.appContext != null) {
            BluetoothAudio.audioManager = (AudioManager) appContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (BluetoothAudio.audioManager != null) {
            BluetoothAudio.audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, BluetoothAudio.savedVolume, 0);
        }
    }
}
