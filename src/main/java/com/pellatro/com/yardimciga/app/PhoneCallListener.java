/*
 * Reports phone call state changes to a CThreadListener by writing the incoming number into its
 * label and the state name into its text, then calling onUpdate. The constructor is private, so
 * register is the only way to create one, and register does nothing when the device provides no
 * telephony service.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

class PhoneCallListener extends PhoneStateListener {

	private CThreadListener listener = null;
	private PhoneCallListener(Context context, CThreadListener listener)
	{
		this.listener = listener;
	}

	public static void register(Context c, CThreadListener listener)
	{
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm != null)
			tm.listen(new PhoneCallListener(c, listener), PhoneStateListener.LISTEN_CALL_STATE);

	}

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

		listener.label = incomingNumber;

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
				listener.text = "IDLE";

				listener.onUpdate();

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
				listener.text = "OFFHOOK";

				listener.onUpdate();

                // force audio output to the speaker through the hidden AudioSystem API
                try {
                    Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
                    Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                    // setForceUse is static, hence the null receiver. Any failure of the lookup or
                    // the call is printed, and by then the state update above has already been
                    // sent.
                    setForceUse.invoke(null, 1, 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case TelephonyManager.CALL_STATE_RINGING:
				listener.text = "RINGING";

				listener.onUpdate();

                break;
            default:
                break;
        }

    }

}
