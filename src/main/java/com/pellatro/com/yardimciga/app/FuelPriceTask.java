/*
 * Downloads a fuel price page in the background and reads the value for the code in param[1] from
 * the blue price columns. A result of zero means no value was found and leads to an unavailable
 * reply. Otherwise the code is mapped to a readable fuel name. An inactive callback gets the raw
 * price text. Otherwise the activity clears its output and shows and speaks the price, with
 * FuelPriceReadyListener resuming listening afterwards. A progress message is shown before the
 * work and hidden after it.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import java.io.IOException;

class FuelPriceTask extends AsyncTask
{

    FuelPriceTask(FuelPriceListener parent)
    {
        this.parent = parent;
    }

    @Override
    protected Object doInBackground(Object param[])
    {
        try
        {
            String text = "";
            Double price = 0.0D;
            text = "https://benzin.doviz.com";
            String page = parent.owner.downloadPage(text);
            price = HtmlParsing.parseValueAfterLabel(page, "div.doviz-column.btblue", 2, param[1].toString());
            if(price.equals(0.0D))
            {
                text = "Geçici olarak piyasa bilgilerine ulaşılamıyor.";
                parent.owner.reply(text);
            } else
            {
                text = param[1].toString();
                // Only K95, K97, MO1 and GAZ get readable names. Any other code is shown and
                // spoken as given.
                if(text.compareTo("K95") == 0)
                    text = "Kurşunsuz 95";
                if(text.compareTo("K97") == 0)
                    text = "Kurşunsuz 97";
                if(text.compareTo("MO1") == 0)
                    text = "Motorin";
                if(text.compareTo("GAZ") == 0)
                    text = "Otogaz";

                if(parent.callback != null && !parent.callback.active)
                {
                    parent.callback.text = price.toString();
                    parent.callback.onUpdate();
                } else
                {
                    parent.owner.clearOutput();
                    parent.owner.outputSpoken(OutputMode.TEXT + OutputMode.VOICE, text + " litre fiyatı " + price.toString() + " liradır",  text + " litre fiyatı " + parent.owner.priceForSpeech(price) + " liradır", new FuelPriceReadyListener(this));
                }
            }
        }
        catch(IOException e)
        {
            // An IOException gets a resource message as a reply. A NullPointerException is only
            // printed.
            parent.owner.reply(CEYDActivity.formatResponse(CEYDActivity.getResString(R.string.De)));
            e.printStackTrace();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object param)
    {
        parent.owner.hideProgress();
        super.onPostExecute(param);
    }

    @Override
    protected void onPreExecute()
    {
        parent.owner.showProgress("Yakıt bilgileri aranıyor.", false);
        super.onPreExecute();
    }

    final FuelPriceListener parent;
}
