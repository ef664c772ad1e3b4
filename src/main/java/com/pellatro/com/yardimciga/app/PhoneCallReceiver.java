/*
 * Turns phone-state broadcasts into assistant actions. It reports ringing, in-call and idle
 * changes to a CThreadListener, stops ListenHotWordService during a call and starts it again when
 * the call ends, and schedules a missed-call reminder when ringing goes straight to idle. The call
 * state lives in static fields (lastState, ringingHandled, incomingNumber, hotWordPausedForCall),
 * so every instance sees the same call. answerIncomingCall and endCall first try the hidden
 * ITelephony object that the constructor fetched by reflection, then fall back to headset-hook key
 * events or media-button broadcasts.
 */
package com.pellatro.com.yardimciga.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;

public class PhoneCallReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "Phone call";
	/**
	 * Starts equal to TelephonyManager.EXTRA_STATE_IDLE. onReceive overwrites it on each
	 * broadcast, so the transition checks there always compare against the previous state.
	 */
	protected static String lastState = "IDLE";
	protected static boolean speakerOn = false;
	private static String incomingNumber = "";
	private CThreadListener listener = null;
	private Object telephony;
	/**
	 * When true, sendMediaButtonEvent also injects the key event through a root shell.
	 */
	private static boolean requireRoot = false;
	private static Context appContext;
	/**
	 * Only the first receiver constructed is stored here; later constructions leave it unchanged.
	 */
	protected static PhoneCallReceiver instance;
	/**
	 * True from the first RINGING broadcast of a call until IDLE clears it. This stops repeated
	 * RINGING broadcasts from being handled twice.
	 */
	protected static boolean ringingHandled = false;
	/**
	 * Set when the hot-word service was stopped for a call, at RINGING or at OFFHOOK. The IDLE
	 * broadcast that ends the call starts the service again.
	 */
	private static boolean hotWordPausedForCall = false;

	/**
	 * The listener must be non-null because its done flag is reset here. If the reflection below
	 * fails, telephony stays null, and answerIncomingCall and endCall then use their fallbacks.
	 */
	PhoneCallReceiver(Context context, CThreadListener listener) {
		try {
			// An exception from building CPreferences or from reading the preference leaves
			// requireRoot false.
			new CPreferences(context);
			requireRoot = CPreferences.getBooleanSynced("prefRequireRoot", false, false);
		}
		catch (Exception ee) {
			requireRoot = false;
		}
		if (instance == null) {
			instance = this;
		}
		appContext = context.getApplicationContext();
		this.listener = listener;
		this.listener.done = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// Obtain the hidden ITelephony interface via reflection
			try {
				// getDeclaredMethod only searches the exact runtime class. setAccessible is needed
				// because getITelephony is not public.
				Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
				Method method = telephonyClass.getDeclaredMethod("getITelephony");
				method.setAccessible(true);
				this.telephony = method.invoke(telephonyManager);
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Starts a single su shell and writes each command followed by "exit", then flushes and closes
	 * the stream. It neither waits for the process nor reads its output. If su cannot start,
	 * nothing is written. Each failed write is logged and the remaining lines are still sent.
	 */
	private static void runSuCommands(String[] commands) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
		if (process != null) {
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			try {
				for (String command : commands) {
					try {
						os.writeBytes(command + "\n");
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					os.writeBytes("exit\n");
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				try {
					os.flush();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			finally {
				try {
					os.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on its own thread so the blocking exec calls and reflection stay off the caller. The
	 * steps are: a plain input keyevent, then the same command through su if requireRoot is set,
	 * then a media-button down broadcast plus a reflective answerRingingCall. If the su step
	 * throws, a down and up broadcast pair is sent instead and the thread returns early.
	 */
	private static void sendMediaButtonEvent(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (requireRoot) {
						runSuCommands(new String[]{
								"input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK)
						});
					}
				}
				catch (Exception e) {
					// Fall back to broadcasting a headset button press and release
					try {
						Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
						Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
						// The ordered broadcast reaches only receivers that hold CALL_PRIVILEGED.
						context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
						context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
					}
					catch (Exception ee) {
						ee.printStackTrace();
					}
					return;
				}
				try {
					Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
					context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonyManager != null) {
						Class<?> c = telephonyManager.getClass();
						// getMethod finds only public methods; any failure here is ignored
						// silently.
						Method m = c.getMethod("answerRingingCall");
						m.invoke(telephonyManager);
					}
				}
				catch (Exception e1) {
				}
			}
		}).start();
	}

	/**
	 * The fallback sends only a headset-hook down event, through the static appContext, so a
	 * receiver must have been constructed before this is called.
	 */
	public void endCall() {
		try {
			try {
				// The hidden ITelephony call goes through reflection; a null telephony or a missing
				// method also takes the headset-hook fallback.
				telephony.getClass().getMethod("endCall").invoke(telephony);
			}
			catch (Exception re) {
				Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				appContext.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries ITelephony.answerRingingCall first and uses sendMediaButtonEvent only if telephony is
	 * null or the call throws. Stopping the hot-word service here does not set
	 * hotWordPausedForCall, so the IDLE broadcast restarts the service only if onReceive paused
	 * it.
	 */
	public void answerIncomingCall() {
		try {
			// Replaces appContext with the engine's context for everything below.
			appContext = CEYDActivity.appContext;
			boolean success = false;
			if (telephony != null) {
				try {
					telephony.getClass().getMethod("answerRingingCall").invoke(telephony);
					success = true;
				}
				catch (Exception e) {
				}
			}
			if (!success) {
				sendMediaButtonEvent(appContext);
			}
			try {
				if (com.pellatro.lib.CUtility.isServiceRunning(appContext, ListenHotWordService.class)) {
					appContext.stopService(new Intent(appContext, ListenHotWordService.class));
				}
			}
			catch (Exception e) {
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try, so speakerphone is still applied after a failure above.
		if (speakerOn || CPreferences.getBooleanSynced("prefSpeakerOn", false, false)) {
			BluetoothAudio.setSpeakerphoneMode(appContext, true);
		}
	}

	/**
	 * Handles one broadcast in a fixed order: the missed-call check, a late capture of the number,
	 * the lastState update, the per-state branch, and then the OFFHOOK speaker step. stateStr is
	 * used without a null check, so the intent must carry EXTRA_STATE.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// RINGING followed directly by IDLE counts as a missed call. An answered call goes
		// RINGING, OFFHOOK, IDLE, so at IDLE lastState is OFFHOOK and no reminder is scheduled.
		// incomingNumber is never null, so an unknown caller still gets a reminder, with an empty
		// number in the text.
		if ((lastState != null) && (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) && (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))) {
			ItemState currentItem = null;
			try {
				// When no item is current, the artist, path and album passed to the reminder fall
				// back to empty strings.
				currentItem = CEYDActivity.currentItem;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (CPreferences.getBooleanSynced("prefReadMissingCall", false, false)) {
				if (incomingNumber != null) {
					// missed call
					String callerText = incomingNumber;
					if (incomingNumber != null) {
						callerText = new PhoneCall(context.getApplicationContext()).resolveContactName(callerText);
						// The reminder text is the resolved name followed by the raw number in
						// parentheses.
						callerText += " ( " + incomingNumber + " )";
					}
					TimeAlarm.scheduleReminder(context.getApplicationContext(), "Cevapsız Arama", callerText, new Date(), 2, currentItem != null ? currentItem.artist : "", currentItem != null ? currentItem.path : "", currentItem != null ? currentItem.album : "", false, new Date(), "CEVAPSIZ ARAMA", 0);
				}
			}
		}
		String logStr = "Phone state changed to " + stateStr;
		// If the previous broadcast was RINGING and gave no number, this broadcast's
		// EXTRA_INCOMING_NUMBER is tried, because a later broadcast can carry the number when the
		// first did not.
		if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			if ((incomingNumber == null) || (incomingNumber.isEmpty())) {
				incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				logStr += ". Incoming number is " + incomingNumber;
				if (incomingNumber == null) {
					incomingNumber = "";
				}
				if (!incomingNumber.isEmpty()) {
					this.listener.text = incomingNumber;
					this.listener.label = "RINGING";
					this.listener.hint = stateStr;
					this.listener.onUpdate();
				}
			}
		}
		// Updated only after the checks above have read the old value.
		lastState = stateStr;
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
			if (!ringingHandled) {
				ringingHandled = true;
				try {
					if (com.pellatro.lib.CUtility.isServiceRunning(context, ListenHotWordService.class)) {
						context.stopService(new Intent(context, ListenHotWordService.class));
						hotWordPausedForCall = true;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (audio != null) {
					audio.getRingerMode();
				}
				// Overwrites any number captured above with this broadcast's extra, normalised to
				// an empty string when null.
				incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				logStr += ". Incoming number is " + incomingNumber;
				if (incomingNumber == null) {
					incomingNumber = "";
				}
				if (!incomingNumber.isEmpty()) {
					this.listener.text = incomingNumber;
					this.listener.label = "RINGING";
					this.listener.hint = stateStr;
					this.listener.onUpdate();
				}
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
			// Ring volume is restored to "intdefaultvolume" only when both preferences are on,
			// canAdjustVolume allows it, and the stored value is non-zero.
			if (ringingHandled) {
				// Clearing the flag lets the next call's RINGING be handled. The listener receives
				// text "IDLE" under the label "RINGING" to mark the end of a ringing call.
				ringingHandled = false;
				this.listener.text = "IDLE";
				this.listener.label = "RINGING";
				this.listener.hint = stateStr;
				this.listener.onUpdate();
				try {
					if (CPreferences.getBooleanSynced("prefAdjustSound", false, false)) {
						if ((CPreferences.getBooleanSynced("prefReadSMSAloudPhone", false, false)) && (com.pellatro.lib.CUtility.canAdjustVolume(context) && (CEYDActivity.getIntSetting(context, "intdefaultvolume", false) != 0))) {
							AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
							if (audio != null) {
								audio.setStreamVolume(AudioManager.STREAM_RING, CEYDActivity.getIntSetting(context, "intdefaultvolume", false), 0);
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Reached when IDLE arrives without a handled ring, for example at the end of an
				// outgoing call.
				this.listener.text = "UNKNOWN";
				this.listener.label = "IDLE";
				this.listener.hint = stateStr;
				this.listener.onUpdate();
			}
			// Restarts the service only if this receiver paused it, and clears the flag first so
			// the restart happens once.
			if (hotWordPausedForCall) {
				hotWordPausedForCall = false;
				CUtility.startServiceCompat(context, new Intent(context, ListenHotWordService.class));
			}
		} else {
			// An answered incoming call arrives here. ringingHandled is left true, so the
			// following IDLE takes the ringing-end path.
			if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && ringingHandled) {
				if (com.pellatro.lib.CUtility.isServiceRunning(context, ListenHotWordService.class)) {
					context.stopService(new Intent(context, ListenHotWordService.class));
					hotWordPausedForCall = true;
				}
				this.listener.label = stateStr;
				this.listener.hint = stateStr;
				this.listener.onUpdate();
			} else {
				// This covers OFFHOOK with no ring before it, such as an outgoing call, and any
				// other state string. Given the condition above, the inner block runs only for a
				// state that is none of the three standard ones while a ring is handled.
				if (ringingHandled) {
					ringingHandled = false;
					if (speakerOn || CPreferences.getBooleanSynced("prefSpeakerOn", false, false)) {
						BluetoothAudio.setSpeakerphoneMode(context, true);
					}
					this.listener.text = "IDLE";
					this.listener.label = "INCALL";
					this.listener.hint = stateStr;
					this.listener.onUpdate();
				}
				try {
					if (CPreferences.getBooleanSynced("prefAdjustSound", false, false)) {
						if ((CPreferences.getBooleanSynced("prefReadSMSAloudPhone", false, false)) && (com.pellatro.lib.CUtility.canAdjustVolume(context) && (CEYDActivity.getIntSetting(context, "intdefaultvolume", false) != 0))) {
							AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
							if (audio != null) {
								audio.setStreamVolume(AudioManager.STREAM_RING, CEYDActivity.getIntSetting(context, "intdefaultvolume", false), 0);
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					if (com.pellatro.lib.CUtility.isServiceRunning(context, ListenHotWordService.class)) {
						context.stopService(new Intent(context, ListenHotWordService.class));
						hotWordPausedForCall = true;
					}
				}
			}
		}
		// Runs for every OFFHOOK, whichever branch ran above. It applies speakerphone and records
		// "isOnCall" as "1".
		if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			if (BluetoothAudio.speakerphoneOn || CPreferences.getBooleanSynced("prefSpeakerOn", false, false)) {
				BluetoothAudio.setSpeakerphoneMode(context, true);
			}
			CEYDActivity.saveString(context, "isOnCall", "1");
		}
	}

}
