/*
 * Searches in the background for an app matching launcher.appName and launches the first term that
 * matches, using the activity's search terms, dotless "ı" variants and a few remapped misheard
 * names. On a match it mutes or readies the response depending on the activity's state flags,
 * stops the hot-word service if it is running, and calls onAppLaunched. Afterwards it calls
 * toggleProgress. It then either makes the activity ready or shows a dialog that lists launchable
 * app names and completes through AppLaunchDoneListener.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

class AppLaunchTask extends AsyncTask
{

    @Override
    protected Object doInBackground(Object params[])
    {
        boolean launched;
        launched = false;
        if (!launcher.appName.isEmpty())
        {
            // The loop below walks a clone of this list, so appending variants to the original
            // does not throw ConcurrentModificationException.
            ArrayList searchTerms = launcher.activity.buildSearchTerms(launcher.appName);
            // Also try each term with dotless "ı" in place of "i"
            for (Iterator iterator = ((ArrayList)searchTerms.clone()).iterator(); iterator.hasNext();)
            {
                String term = (String)iterator.next();
                // Every "i" is replaced at once, so "bilgi" adds only "bılgı" and no mixed forms.
                // Terms without "i" add nothing.
                if (term.contains("i"))
                    searchTerms.add(term.replace("i", "ı"));
            }

            // Terms are tried in list order, so the original terms are checked before the appended
            // dotless variants.
            for (Iterator iterator1 = searchTerms.iterator(); iterator1.hasNext();){

                String term = (String)iterator1.next();

                // Map commonly misheard app names
                if (term.equals("fakat"))
                    term = "pocket";

                if (term.equals("pocket"))
                    term = "pocket";
                if (term.equals("paket"))
                    term = "pocket";


                if (term.equals("takı"))
                    term = "pocket";
                if (term.equals("kip"))
                    term = "keep";
                if (term.equals("filli"))
                    term = "feedly";

                if (term.equals("philips port"))
                    term = "flipboard";
                if (term.equals("whats app"))
                    term = "whatsapp";
                // The second argument is true only when launcher.extra is non-empty. A term with
                // an empty search result moves on to the next term.
                if (launcher.activity.searchApps(term, !launcher.extra.isEmpty()).isEmpty())
                    continue;
                // The response is muted only when no input wait, settings, menu, dialog or paused
                // dialog is active. Otherwise the activity is made ready, unless the caller's
                // listener carries the "!#!" marker.
                if (!launcher.activity.waitingForInput && !CEYDActivity.inSettings && !CEYDActivity.inMenu && !CEYDActivity.inDialog && !launcher.activity.pausedDialog)
                {
                    CEYDActivity.muteResponse = true;
                }else{
                    if (!launcher.activity.containsMarker(launcher.listener, "!#!"))
                        launcher.activity.setReady(true);
                }
                // hotWordActive is cleared together with stopping the service, so the flag matches
                // the stopped service.
                if (launcher.activity.isServiceRunning(com.pellatro.com.yardimciga.app.ListenHotWordService.class))
                {
                    CEYDActivity.hotWordActive = false;
                    CEYDActivity.appContext.stopService(new Intent(CEYDActivity.appContext, com.pellatro.com.yardimciga.app.ListenHotWordService.class));
                }
                launcher.activity.onAppLaunched();
                launched = true;
                break;
            }
        } else
        {
            launcher.activity.showMessage("Hangi uygulamayı çalıştırmak istediğiizi de belirtmelisiniz. Örnek: Hesap makinesi aç");
        }
        launcher.activity.toggleProgress();
        if (launched) {
            launcher.activity.appLaunched = true;
            if (!launcher.activity.containsMarker(launcher.listener, "!#!"))
                launcher.activity.setReady(true);
        } else {
            // Each listed name is followed by ", ". For example, ["Saat", "Takvim"] becomes "Saat,
            // Takvim, " inside the muted small text.
            ArrayList<String> appNames = launcher.activity.listAppNames(true);
            String appList = "<small><mute>Aşağıdaki uygulamaları söyleyip sonuna ÇALIŞTIR diyebilirsiniz.<br>";
            for (int i = 0; i < appNames.size(); i++)
                appList = appList + appNames.get(i) + ", ";

            appList = appList + "</mute></small>";
            launcher.activity.showDialog(AppStrings.KIND_DIALOG, launcher.appName + " uygulaması tespit edilemedi.<br>" + appList, new AppLaunchDoneListener(this));
        
        }

        return null;

    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    final AppLauncher launcher;

    AppLaunchTask(AppLauncher launcher)
    {
        super();
        this.launcher = launcher;
    }
}
