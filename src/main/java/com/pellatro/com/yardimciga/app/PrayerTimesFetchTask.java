/*
 * Fetches prayer times in the background for the city and region given as params, falling back to
 * the shared current location name. It first syncs that name with the saved MYLOCATION setting,
 * then queries PrayerTimesService. An empty time reports an error and calls onLocationNotFound. On
 * success it saves the time and its name and computes the time remaining. It then either stores
 * every daily time and hands the time to an inactive listener, or shows a dialog whose completion
 * may offer a reminder.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

class  PrayerTimesFetchTask extends AsyncTask{
    final PrayerTimesLoader loader;
    @Override
    protected Object doInBackground(Object[] params) {
        String remaining;
        String location = CEYDActivity.currentLocation.name;
        // A missing name is filled from MYLOCATION, or from defaultLocation when that setting is
        // empty. A present name is saved as MYLOCATION instead.
        if (location == null || location.isEmpty())
            CEYDActivity.currentLocation.name = loader.activity.getSetting("MYLOCATION").isEmpty() ? loader.activity.defaultLocation : loader.activity.getSetting("MYLOCATION");
        else
            CEYDActivity.saveString("MYLOCATION",CEYDActivity.currentLocation.name);
        String city = (String) params[0];

        String region = (String) params[1];
        // A blank city falls back to the current location name. If that name is also empty, the
        // task reports it and returns without fetching.
        if(city.trim().isEmpty() ) city = CEYDActivity.currentLocation.name;
        if(city.isEmpty() ){loader.activity.showMessage("Hangi ildesiniz bilemedim. Konum tespit edilemedi. KONUM AYARLARI deyip ayarı açınız. Veya bulunduğum yer (şehir) diyerek yerinizi belirleyiniz") ;
          return null; }
        PrayerTimesService service = new PrayerTimesService();
        Vakit times = service.fetchPrayerTimes(city, region);
        loader.activity.setReady(false);
        if (times.time.isEmpty())
        {
            loader.activity.showMessage("Aldığım serviste geçici bir hata oluştu veya Namaz vakitleri için başına il ismi ekleyerek söyleyiniz.");
            loader.activity.onLocationNotFound(region);
        } else
        {
            CEYDActivity.saveString("staTime",times.time) ;
            CEYDActivity.saveString("staTimeQuestion",times.name) ;
            CEYDActivity.saveString("staDate","") ;
            CEYDActivity.saveString("staDateQuestion","") ;
            // The remaining minutes are split into hours and leftover minutes, and zero parts are
            // omitted. For example, 135 gives "2 saat 15 dakika kalmıştır", and 60 gives "1 saat
            // kalmıştır".
            int minutesLeft = (int)CEYDActivity.minutesUntil(CEYDActivity.toDateTime(times.time));
            int hours = minutesLeft / 60;
            int minutes = minutesLeft - hours * 60;
            remaining = "";
            if (hours > 0)
            {
                remaining = remaining + hours + " saat ";
            }
            if (minutes > 0)
            {
                remaining = remaining + minutes + " dakika ";
            }
            remaining = remaining + "kalmıştır";
            // Reached only on a successful fetch. The empty-city and failed-fetch paths end
            // without calling toggleProgress.
            loader.activity.toggleProgress();
            // An inactive listener gets the stored times and the time as its text and is updated
            // directly. An active one gets the dialog instead.
            if (!loader.listener.active)
            {
                CEYDActivity.saveString("staNamazSehir",times.city);
                CEYDActivity.saveString("staSabah",times.gunes);
                CEYDActivity.saveString("staOgle",times.ogle);
                CEYDActivity.saveString("staAksam",times.aksam);
                CEYDActivity.saveString("staIkindi",times.ikindi);
                CEYDActivity.saveString("staYatsi",times.yatsi);
                CEYDActivity.saveString("staImsak",times.imsak);

                loader.listener.text = times.time;

                loader.listener.onUpdate();


            } else
            {
                loader.activity.showDialog(AppStrings.KIND_DIALOG, city + " için " + times.name + " vakti " + times.time + " dir. " + remaining, new PrayerReminderPromptListener(this, false, minutesLeft, times));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    PrayerTimesFetchTask(PrayerTimesLoader loader) {
        super();
        this.loader = loader;
    }
}
