/*
 * Downloads a gold price page, extracts the selling price for one product code, and either shows
 * and speaks it under a readable product name or hands the raw number to a waiting listener. A
 * progress message is shown before the background work and hidden when it returns. A zero price
 * shows a temporary-unavailability error. A download failure shows the market error string, and a
 * NullPointerException is only logged.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import java.io.IOException;

class GoldPriceTask extends AsyncTask {
    final GoldPriceListener parent;

    GoldPriceTask(GoldPriceListener goldPriceListener) {
        this.parent = goldPriceListener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String productName;
        try {
            // The page is decoded as ISO-8859-1. params[1] is the product code looked up in rows
            // matching "tr.altin-bliste", and the value comes from their "td.satis" cell.
            Double valueInMatch = HtmlParsing.parseValueInMatch(this.parent.owner.downloadWithCharset("https://dovizchi.com/pg/altin", "ISO-8859-1"), params[1].toString(), "td.satis", "tr.altin-bliste");
            // 0.0 is treated as no price found; a null result throws here and ends in the
            // NullPointerException handler.
            if (valueInMatch.equals(Double.valueOf(0.0d))) {
                this.parent.owner.showError("Geçici olarak piyasa bilgilerine ulaşılamıyor.");
            } else {
                String code = params[1].toString();
                // Maps the code to a spoken name; unknown codes keep the code itself, e.g. "GRM"
                // becomes "Gram altın" while "XYZ" stays "XYZ". Every check compares the same
                // code, so at most one replaces the default.
                if (code.compareTo("CYR") == 0) {
                    productName = "Çeyrek altın";
                } else {
                    productName = code;
                }
                if (code.compareTo("YRM") == 0) {
                    productName = "Yarım altın";
                }
                if (code.compareTo("TEK") == 0) {
                    productName = "Teklik altın";
                }
                if (code.compareTo("22B") == 0) {
                    productName = "22 ayar bilezik gram";
                }
                if (code.compareTo("18A") == 0) {
                    productName = "18 ayar altın gram";
                }
                if (code.compareTo("14A") == 0) {
                    productName = "14 ayar altın gram";
                }
                if (code.compareTo("GRE") == 0) {
                    productName = "Gremse altın";
                }
                if (code.compareTo("ATA") == 0) {
                    productName = "Ata Cumhuriyet";
                }
                if (code.compareTo("RST") == 0) {
                    productName = "Reşat altın";
                }
                if (code.compareTo("HMT") == 0) {
                    productName = "Hamit altın";
                }
                if (code.compareTo("GRM") == 0) {
                    productName = "Gram altın";
                }
                if (code.compareTo("HAS") == 0) {
                    productName = "Has altın";
                }
                if (code.compareTo("GMS") == 0) {
                    productName = "Gümüş";
                }
                if (code.compareTo("ONS") == 0) {
                    productName = "Ons dolar olarak";
                }
                if (code.compareTo("XAU") == 0) {
                    productName = "Altın (1000 Troya Onsu)";
                }
                // With no listener or an active one, the price is shown in the chat. The text
                // version carries a source credit, and the spoken version formats the number for
                // speech. Otherwise only the listener receives the price as text, e.g. "2450.5".
                if (this.parent.listener == null || this.parent.listener.active) {
                    this.parent.owner.clearOutput();
                    // GoldPriceRefreshListener runs once this reply is done.
                    this.parent.owner.replyHtml(AppStrings.assistantTag + AppStrings.marketTag, productName + " fiyatı " + valueInMatch + " liradır" + this.parent.owner.sourceCredit("Dovizchi.com"), productName + " fiyatı " + this.parent.owner.priceForSpeech(valueInMatch) + " liradır", new GoldPriceRefreshListener(this));
                } else {
                    this.parent.listener.text = valueInMatch.toString();
                    this.parent.listener.onUpdate();
                }
            }
        } catch (IOException e) {
            this.parent.owner.showError(CEYDActivity.formatResponse(CEYDActivity.getResString(R.string.market_error)));
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object obj) {
        // Runs on the UI thread after doInBackground returns, whatever the outcome, hiding the
        // progress shown in onPreExecute.
        this.parent.owner.hideProgress();
        super.onPostExecute(obj);
    }

    @Override
    protected void onPreExecute() {
        this.parent.owner.showProgress("Altın bilgileri aranıyor.", false);
        super.onPreExecute();
    }
}
