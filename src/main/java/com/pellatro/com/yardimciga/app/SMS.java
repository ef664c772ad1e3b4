/*
 * Wraps reading and sending SMS around a Context passed in. The class extends Activity but works
 * only through that stored context. readInbox returns at most ten inbox messages, each as
 * "name|dd/MM/yyyy HH:mm|body". The two send methods either open the messaging app with the body
 * filled in or send directly through SmsManager.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SMS extends Activity {

	private Context context;

	public SMS(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Filters on the provider's read column, so type 0 gives the selection "read = 0" and returns
	 * unread messages. Passing -1 removes the filter.
	 */
	public List<String> readInbox(int type) {
		String selection = "read = " + type;
		if (type == -1) {
			selection = "";
		}
		String uriSms = "content://sms/inbox";
		Cursor cursor = context.getContentResolver().query(Uri.parse(uriSms),
				null, selection, null, null);
		List<String> dataList = new ArrayList<String>();
		try {
			int counter = 0;
			while (cursor != null && cursor.moveToNext()) {
				counter = counter + 1;

				String date = cursor.getString(cursor.getColumnIndex("date"));
				Calendar calendar = Calendar.getInstance();
				// The date column holds epoch milliseconds as text; Long.valueOf throws if it is
				// null or not a number.
				calendar.setTimeInMillis(Long.valueOf(date));

				Date messageDate = calendar.getTime();


				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm",
						Locale.getDefault());
				String day = sdf.format(messageDate);

				String content = cursor.getString(cursor
						.getColumnIndex("body"));
				String number = cursor.getString(cursor
						.getColumnIndex("address"));
				PhoneCall phoneCall = new PhoneCall(context);
				// A body that contains "|" makes the result ambiguous for callers that split on
				// it.
				dataList.add(phoneCall.resolveContactName(number) + "|" + day + "|" + content);

				// at most ten messages are read
				if (counter == 10) {
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return dataList;


	}

	public void openSmsApp(String phoneNo, String msg) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", msg);
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);

	}

	public void sendSms(String phoneNo, String msg) {

		SmsManager smsManager = SmsManager.getDefault();
		// Null sent and delivery intents mean no sending status is reported back.
		smsManager.sendTextMessage(phoneNo, null, msg, null, null);

	}

}
