package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

class  PrayerTimesFetchTask extends AsyncTask{
    final PrayerTimesLoader loader;
    @Override
    protected Object doInBackground(Object[] params) {
        String remaining;
        boolean flag;
        String location = CEYDActivity.currentLocation.name;
        if (location == null || location.isEmpty())
            CEYDActivity.currentLocation.name = loader.activity.getSetting("MYLOCATION").isEmpty() ? loader.activity.defaultLocation : loader.activity.getSetting("MYLOCATION");
        else
            CEYDActivity.saveString("MYLOCATION",CEYDActivity.currentLocation.name);
        String city = (String) params[0];

        String region = (String) params[1];
        if(city.trim().isEmpty() ) city = CEYDActivity.currentLocation.name;
        if(city.isEmpty() ){loader.activity.showMessage("Hangi ildesiniz bilemedim. Konum tespit edilemedi. KONUM AYARLARI deyip ayarı açınız. Veya bulunduğum yer (şehir) diyerek yerinizi belirleyiniz") ;
          return null; }
        PrayerTimesService service = new PrayerTimesService();
        Vakit prayertimes = service.fetchPrayerTimes(city, region);
        loader.activity.setReady(false);
        if (prayertimes.time.isEmpty())
        {
            loader.activity.showMessage("Aldığım serviste geçici bir hata oluştu veya Namaz vakitleri için başına il ismi ekleyerek söyleyiniz.");
            loader.activity.onLocationNotFound(region);
        } else
        {
            CEYDActivity.saveString("staTime",prayertimes.time) ;
            CEYDActivity.saveString("staTimeQuestion",prayertimes.name) ;
            CEYDActivity.saveString("staDate","") ;
            CEYDActivity.saveString("staDateQuestion","") ;
            int minutesLeft = (int)CEYDActivity.minutesUntil(CEYDActivity.toDateTime(prayertimes.time));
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
            loader.activity.toggleProgress();
            flag = loader.listener.active;
            PrayerTimesLoader prayertimesloader1 = loader;
            if (!flag)
            {
                CEYDActivity.saveString("staNamazSehir",prayertimes.city);
                CEYDActivity.saveString("staSabah",prayertimes.gunes);
                CEYDActivity.saveString("staOgle",prayertimes.ogle);
                CEYDActivity.saveString("staAksam",prayertimes.aksam);
                CEYDActivity.saveString("staIkindi",prayertimes.ikindi);
                CEYDActivity.saveString("staYatsi",prayertimes.yatsi);
                CEYDActivity.saveString("staImsak",prayertimes.imsak);

                prayertimesloader1.listener.text = prayertimes.time;

                prayertimesloader1.listener.onUpdate();


            } else
            {
                CEYDActivity ceydactivity = prayertimesloader1.activity;
                int l = AppStrings.KIND_DIALOG;
                String s1 = city + " için " + prayertimes.name + " vakti " + prayertimes.time + " dir. " + remaining;
                PrayerReminderPromptListener  prayerreminderpromptlistener = new PrayerReminderPromptListener(this, false, minutesLeft, prayertimes);
                ceydactivity.showDialog(l, s1, prayerreminderpromptlistener);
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
