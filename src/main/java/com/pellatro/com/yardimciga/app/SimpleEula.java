/*
 * Shows a licence dialog once per key and remembers acceptance in the default SharedPreferences.
 * The caller builds it with the host Activity and then calls showEula. The key is "eula_" plus the
 * first character of the app's versionCode, so every versionCode that starts with the same digit
 * shares one acceptance. Accepting stores the flag. Cancelling finishes the host activity without
 * storing anything.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class SimpleEula
{

    private String eulaKeyPrefix = "eula_";

    private Activity activity;

    public SimpleEula(Activity context)
    {
        activity = context;
    }

    /**
     * Returns null when the package lookup fails; the exception is only printed, and showEula then
     * falls back to the bare prefix key.
     */
    private PackageInfo getPackageInfo()
    {
        PackageInfo pi = null;
        try
        {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                                                                                             PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return pi;
    }

    public void showEula()
    {
        PackageInfo versionInfo = getPackageInfo();

        // For example, versionCode 215 gives "215", then substring(0, 1) gives "2", so the key is
        // "eula_2". With no package info the key is just "eula_".
        final String eulaKey = eulaKeyPrefix + (versionInfo == null ? "" : String.valueOf(versionInfo.versionCode)
                                                                                                     .substring(0,
                                                                                                                1));

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key reads as false, so a first run or a new leading digit shows the dialog.
        boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
        if (hasBeenShown == false)
        {

            String title = activity.getString(R.string.k0);
            String message = activity.getString(R.string.R3);
            try
            {
                // With setCancelable(false), back and outside touches do nothing, so the dialog
                // closes only through its two buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setMessage(Html.fromHtml(
                        message)).setPositiveButton(R.string.Y,
                  new DialogInterface.OnClickListener()
                  {

                      public void onClick(DialogInterface dialog, int which)
                      {
                          SharedPreferences.Editor editor = prefs.edit();
                          editor.putBoolean(eulaKey, true);
                          // commit() writes synchronously, so the flag is stored before the dialog
                          // goes away.
                          editor.commit();
                          dialog.dismiss();

                      }
                  }).setCancelable(false).setNegativeButton(android.R.string.cancel,

                  new DialogInterface.OnClickListener()
                  {

                      public void onClick(DialogInterface dialog, int which)
                      {

                          // Nothing is stored here, so the dialog appears again the next time
                          // showEula runs.
                          activity.finish();
                      }
                  });

                LayoutInflater inflater = LayoutInflater.from(activity);

                View eulaView = inflater.inflate(R.layout.L1, null);


                AlertDialog dlg = builder.create();
                dlg.show();
                // The message TextView is looked up after show(), once the dialog has built its
                // views, and then given small text and padding.
                TextView txt = (TextView) dlg.findViewById(android.R.id.message);
                txt.setTextSize(10);
                txt.setPadding(0x4, 0x0, 0x4, 0xa);
                dlg.setView(eulaView);
            }
            catch (Exception e)
            {
                // Any failure while building or showing the dialog is printed and swallowed; the
                // flag stays unset.
                e.printStackTrace();
            }
        }
    }
}
