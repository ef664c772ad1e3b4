/*
 * Acts as a see-through activity that only shows a dialog asking for the text command the web
 * widget should run. Confirming saves the command under "staWidgetCommand", returns the widget id
 * as an OK result and broadcasts an update for that id to WebWidgetProvider, whose updateWidget
 * then reads the saved command. Cancelling finishes without setting a result.
 */
package com.pellatro.com.yardimciga.app;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class WidgetInputBoxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The background is fully transparent, so only the dialog shows over whatever is behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //invisible background

        // onCreate already runs on the UI thread, so runOnUiThread executes the body immediately
        // rather than queuing it.
        runOnUiThread(new Runnable() {

            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(WidgetInputBoxActivity.this);
                alert.setTitle("Lütfen Çalıştırılacak Komutu Giriniz");
                // Set an EditText view to get user input
                final EditText input = new EditText(WidgetInputBoxActivity.this);
                input.setHint("Alışveriş listesini göster");
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);
                alert.setPositiveButton(
                        "Komutu Kullan", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String value = input.getText().toString();
                                // An empty entry falls back to the hint, so this dialog never
                                // saves an empty command.
                                if (value.isEmpty()) {
                                    value = input.getHint().toString();
                                }

                                // Saved before the broadcast, so the provider's updateWidget reads
                                // the new command.
                                CEYDActivity.saveString(getApplicationContext(),"staWidgetCommand",value);
                                // As the widget's configure screen: accept the widget and show the command's result.
                                int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                                // If the activity was started without an id, INVALID_APPWIDGET_ID
                                // is used and passed on unchanged in both the result and the
                                // broadcast.
                                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
                                sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, getApplicationContext(), WebWidgetProvider.class)
                                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));

                                finish();
                            }
                        });

                alert.setNegativeButton(
                        "İptal", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                // With no setResult call, the activity's result stays at the
                                // default, RESULT_CANCELED.
                                finish();
                            }
                        });

                alert.show();
            }
        });

    }
}
