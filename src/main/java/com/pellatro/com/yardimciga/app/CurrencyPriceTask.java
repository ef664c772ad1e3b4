/*
 * Fetches a currency page in the background and reads the buy or sell cell from the row that
 * matches the code in param[1]. A price of zero counts as unavailable and gets a fixed reply. If
 * the parent's callback exists and is inactive, it receives the raw price text. Otherwise the
 * activity clears its output and shows and speaks the price, and CurrencyPriceReadyListener
 * resumes listening afterwards. A progress message is shown in onPreExecute and hidden in
 * onPostExecute, around the background work.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

class CurrencyPriceTask extends AsyncTask {
    final CurrencyPriceListener parent;

    CurrencyPriceTask(CurrencyPriceListener parent) {
        this.parent = parent;
    }

    @Override
    protected Object doInBackground(Object param[]) {
        try {
            Double fiyat = 0.0D;
            String altIstekUrl = "https://dovizchi.com/pg/doviz";
            // The column follows parent.type: "buy" reads td.alis and any other type reads
            // td.satis. ISO-8859-9 is the Turkish Latin charset used to decode the page.
            fiyat = HtmlParsing.parseValueInMatch(CUtility.fetchPage(altIstekUrl, "ISO-8859-9", 22000, 22000), param[1].toString(), parent.type.equals("buy") ? "td.alis" : "td.satis", "tr.bliste");
            if (fiyat.equals(0.0D)) {
                parent.owner.reply("Geçici olarak piyasa bilgilerine ulaşılamıyor.");
            } else {
                String code = param[1].toString();
                // A type other than buy or sell leaves the label empty, so the sentence gets two
                // spaces in a row.
                String typeLabel = "";
                if (parent.type.equals("buy"))
                    typeLabel = "alış";
                if (parent.type.equals("sell"))
                    typeLabel = "satış";
                String priceText = fiyat.toString();
                if (parent.callback != null && !parent.callback.active) {
                    parent.callback.text = priceText;
                    parent.callback.onUpdate();
                } else {
                    parent.owner.clearOutput();
                    String shownText = code + " " + typeLabel + " fiyatı " + priceText + " liradır" + parent.owner.sourceCredit("Dovizchi.com");
                    String spokenText = code + " " + typeLabel + " fiyatı " + parent.owner.priceForSpeech(fiyat) + " liradır";
                    parent.owner.outputSpoken(OutputMode.TEXT + OutputMode.VOICE, shownText, spokenText, new CurrencyPriceReadyListener(this));
                }
            }
        } catch (Exception e) {
            // Any exception is printed. A resource message is replied only while
            // CEYDActivity.activeInstance is set.
            if (CEYDActivity.activeInstance != null)
                parent.owner.reply(CEYDActivity.formatResponse(CEYDActivity.getResString(R.string.De)));
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object param) {
        parent.owner.hideProgress();
        super.onPostExecute(param);
    }

    @Override
    protected void onPreExecute() {
        parent.owner.showProgress("Piyasa bilgileri aranıyor.", false);
        super.onPreExecute();
    }


}
