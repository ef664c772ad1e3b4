/*
 * Home-screen widget whose button sends a broadcast back to this provider. On that action it
 * launches CEYDActivity in a new task, with extras asking it to enable hot-word listening and
 * naming the widget as the previous screen.
 */
package com.pellatro.com.yardimciga.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class SesleninceCalistirWidget extends AppWidgetProvider {
	private static final String SYNC_BUTTON_ACTION = "automaticWidgetSyncButtonClick";
	private PendingIntent createSyncPendingIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		// Request code 0 and the same action are used for every widget, so all instances share one
		// PendingIntent. A mutability flag must be given on newer Android versions.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.seslenince_calistir_widget);
		updateViews.setOnClickPendingIntent(R.id.widget_start_button, createSyncPendingIntent(context, SYNC_BUTTON_ACTION));
		appWidgetManager.updateAppWidget(widgetId, updateViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling super first lets AppWidgetProvider still dispatch onUpdate and the other widget
		// callbacks.
		super.onReceive(context, intent);
		if (SYNC_BUTTON_ACTION.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.seslenince_calistir_widget);
			ComponentName thisWidget = new ComponentName(context, SesleninceCalistirWidget.class);
			Intent launchIntent = new Intent(context.getApplicationContext(), CEYDActivity.class);
			// NEW_TASK is required to start an activity from a receiver context.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("start", "enable_hotword");
			launchIntent.putExtra("prevactivity", "seslenincecalistir");
			context.startActivity(launchIntent);
			manager.updateAppWidget(thisWidget, views);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each widget id gets its own RemoteViews, with the button bound to the shared broadcast.
		for (int widgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, widgetId);
		}
	}
}
