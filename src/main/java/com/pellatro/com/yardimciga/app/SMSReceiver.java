package com.pellatro.com.yardimciga.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {
	private CThreadListener listener = null;

	public SMSReceiver(){

	}
	public SMSReceiver(CThreadListener listener){
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With several PDUs, the spoken text uses the last sender and every body part, while
		// strMessage joins every "sender|body" with "<br>". Speech starts only for a message and
		// only with the SMS reading setting on; the body is read with its own setting.
		String sender = "";
		String smsbody = "";
		Bundle myBundle = intent.getExtras();
		String strMessage = "";
		if (myBundle != null) {
			Object[] pdus = (Object[]) myBundle.get("pdus");
			if (pdus == null) {
				pdus = new Object[0];
			}
			for (Object element : pdus) {

				SmsMessage sms = SmsMessage.createFromPdu((byte[]) element, myBundle.getString("format"));
				PhoneCall phoneCall = new PhoneCall(context);
				sender = phoneCall.resolveContactName(sms.getOriginatingAddress());
				smsbody += sms.getMessageBody();
				strMessage += sender + "|" + sms.getMessageBody() + "<br>";
			}
		}
		new CPreferences(context);
		String gelecekmesaj = "Gönderen:" + sender + (CPreferences.getBooleanSynced("prefReadSMSBody", false, false) ? ":.İçerik:" + smsbody : "");
		Intent serviceIntent = new Intent(context, CSpeechService.class);
		serviceIntent.putExtra("message", gelecekmesaj);
		// From Android O a foreground service start is used, since a plain background start is
		// refused there.
		if (!strMessage.isEmpty() && CPreferences.getBooleanSynced("prefReadSMSAloud_SMS", false, false)) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				context.startForegroundService(serviceIntent);
			}
			else {
				context.startService(serviceIntent);
			}
		}
		if (listener != null) {
			listener.text = strMessage;
			listener.onUpdate();
		}
	}

}
