/*
 * Handles a query that no command matched, on a background thread. A query equal to the
 * assistant's configured name or to "ceyda" gets an "Efendim?" dialog. A query equal to the
 * owner's name gets a reminder of that name. Any other query is looked up through a word-meaning
 * page. That result goes back as plain text to an inactive resultListener, opens a person lookup
 * on the UI thread, or becomes a confirmation prompt that reports to DirectCallFallbackListener.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.codec.net.URLCodec;
import org.json.JSONException;

class DirectCallTask extends AsyncTask {

    final CEYDActivity owner;
    final String query;
    final String relation;
    final String type;
    final CThreadListener resultListener;
    final String suffix;

    DirectCallTask(CEYDActivity owner, String query, String relation, String type, CThreadListener resultListener, String suffix) {
        this.owner = owner;
        this.query = query;
        this.relation = relation;
        this.type = type;
        this.resultListener = resultListener;
        this.suffix = suffix;
    }

    @Override
    protected Object doInBackground(Object[] params) {


        try {
            // The query is stored as the last question, in memory and in saved settings, before
            // any branch runs, so it is kept even when the lookup fails.
            owner.lastQuestion = query;
            CEYDActivity.saveString("lastquestionstring", owner.lastQuestion);

            String cevap = "Efendim? Bana seslendin sanırım.";
            String ceydam = "Efendim? Bana seslendin sanırım.";
            // The longer voice wake-up hints are appended only while prefEfendim1 or prefEfendim2
            // is still empty. The branches below set these to "1" when a hint is shown, so each
            // hint appears once.
            if (owner.getSetting("prefEfendim1").equals("")) {
                String sesCalistirilsin = "<center><button class=\"btn  grey darken-1 transparent  waves-effect waves-light tiny\" id=btnseslenincecalistir value=\"\">Seslenince Çlştr Aktive Et</button></center>";
                cevap += "<br>Eğer ayarlardan Dinleme Ayarları, Sesli algılama özelliğini aktive edersen, program kapalıyken de bana seslenebilirsin. Hatta sorunun içinde ismim geçerse, uyanıp sana cevabını verebilirim. Örneğin " + owner.getSetting("ASISTANADI") + " saat kaç?" + sesCalistirilsin;
            }
            if (owner.getSetting("prefEfendim2").equals("")) {
                String seslenincecalistirma = "<center><button class=\"btn grey darken-1  transparent  waves-effect waves-light tiny\" id=btnseslenincecalistirma value=\"\">Seslenince Çalıştırma</button></center>";
                ceydam += " Uygulama kapalıyken de bana seslenebilirsen cevap verebilirim. Hatta sorunun içinde ismim geçerse, uyanıp sana cevabını verebilirim. Örneğin " + owner.getSetting("ASISTANADI") + " saat kaç?" + seslenincecalistirma;
            }


            // The comparison uses the trimmed, lower-cased query. The cevap text is used when
            // there is no previous response, and ceydam otherwise.
            if (query.toLowerCase().trim().equals(owner.getSetting("ASISTANADI").toLowerCase()) || query.toLowerCase().trim().equals("ceyda")) {
                if (owner.lastResponse.isEmpty()) {
                    owner.showDialog(cevap,  "Efendim?", AppStrings.DEFAULT_TITLE, owner.dialogHost);
                    CEYDActivity.saveString("prefEfendim1", "1");
                } else {
                    owner.showDialog(ceydam, "Efendim?", AppStrings.DEFAULT_TITLE, owner.dialogHost);
                    CEYDActivity.saveString("prefEfendim2", "1");

                }
            } else if (query.toLowerCase().trim().equals(owner.getSetting("SAHIBINADI").toLowerCase())) {
                String kendisimi = CEYDActivity.getResString( R.string.D1) + "<br><mute><small>Kendi ismini bana <b>" + owner.getSetting("SAHIBINADI") + "</b> olarak belirtmiştin. Değiştirmek için benim ismimi değiştir diyebilirsin.</small></mute>";
                owner.showMessage(kendisimi);
            } else {
                String gidenuser=CPreferences.getString("prefUsername", "");
                String gidenpass=CPreferences.getString("prefPassword", "");
                String word = query;
                // replace removes every " bey" or " hanım" in the word, not only a trailing one,
                // so "ali bey" is looked up as "ali".
                if (word.trim().endsWith(" bey") || word.trim().endsWith(" hanım")) {
                    word = word.replace(" bey", "").replace(" hanım", "");
                }

                String doc = "";

                // The page is fetched only when the app language contains "tr". Otherwise doc
                // stays empty, so meaninginfos stays empty and bPerson stays false. Both timeouts
                // are 2000.
                if (CEYDActivity.appLanguage.contains("tr"))
                    doc = CUtility.fetchPage(CEYDActivity.scheme + "://assistant.example/main/cyd_wordmeaningraw.php?&username=" + URLEncoder.encode(gidenuser, "UTF-8") + "&password=" + new URLCodec().encode(com.pellatro.lib.CUtility.md5Hex(gidenpass)) + "&lang=" + CEYDActivity.appLanguage + "&word=" + URLEncoder.encode(word.trim(), "UTF-8") + "&relation=" + URLEncoder.encode(relation.trim(), "UTF-8") + "&type=" + type, "UTF-8", 2000, 2000);

                String meaninginfos = "";
                boolean bPerson = false;

                if (!doc.isEmpty()) {
                    meaninginfos = owner.findRelation(doc, type);
                    String ontypes = owner.findRelation(doc, "HYPERNYMY").toLowerCase();
                    // A hypernymy containing kişi, kadın or erkek marks the word as a person. That
                    // sends it to the person lookup instead of the confirmation prompt.
                    if (ontypes.contains("kişi") || ontypes.contains("kadın") || ontypes.contains("erkek")) bPerson = true;
                }

                // An inactive listener only wants the meaning text back
                if (resultListener != null && !resultListener.active) {
                    // Question marks are removed. Returning here skips the empty-text update at
                    // the end, so on this path the listener gets a single onUpdate.
                    resultListener.text = String.valueOf(meaninginfos).replace("?", "");

                    resultListener.onUpdate();
                    return null;
                }

                if (bPerson) {
                    owner.runOnUiThread(new DirectCallLookupRunnable(this, word, doc));
                } else {
                    String answer;
                    String soru;
                    // For a single-word query, the example phrasing is chosen from meaninginfos. A
                    // settlement word (il, ilçe, köy) picks one template, and " ülke " wins if
                    // both match because it is checked last. A multi-word query shows the suffix,
                    // or a default prompt when the suffix is empty.
                    if (query.split(" ").length == 1) {

                        String examples = String.format(CEYDActivity.getResString( R.string.xf), query, query);

                        if (meaninginfos.contains(" il ") || meaninginfos.contains(" ilçe ") || meaninginfos.contains(" köy ")) {
                            examples = String.format(CEYDActivity.getResString( R.string.zf), query, query, query, query);
                        }

                        if (meaninginfos.contains(" ülke ")) {
                            examples = String.format(CEYDActivity.getResString( R.string.yf), query, query, query);
                        }

                        // The static fgColorFocus is cleared just before the placeholder is
                        // filled, so ##fgcolorfocus## is replaced with an empty string on both
                        // branches.
                        CEYDActivity.fgColorFocus = "";

                        answer = query + " " + meaninginfos.toLowerCase(new Locale("tr", "TR")) + "." + String.format(CEYDActivity.getResString( R.string.W6), query)
                                + examples + ").<br>" + CEYDActivity.getResString( R.string.gh )
                                .replace("##fgcolorfocus##", CEYDActivity.fgColorFocus) + "</small>";

                        // The spoken question uses the meaning when one was found and falls back
                        // to the raw query otherwise.
                        soru = (meaninginfos.isEmpty() ? query : meaninginfos) + "? internette arayayım mı? <mute>(EVET / HAYIR)</mute>";
                    } else {

                        if (suffix.isEmpty()) {
                            soru = query + " ? " + CEYDActivity.formatResponse(CEYDActivity.getResString( R.string.i0));
                        } else {
                            soru = "<strong>" + query + "</strong>" + suffix;
                        }

                        CEYDActivity.fgColorFocus = "";
                        answer = soru + "<br><br><small>" + CEYDActivity.getResString( R.string.gh )
                                .replace("##fgcolorfocus##", CEYDActivity.fgColorFocus) + "</small>";
                    }
                    owner.askConfirmation(AppStrings.DEFAULT_TITLE, answer, soru, new DirectCallFallbackListener(this));
                }

            }



        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An IOException from URL encoding or the fetch shows an error message to the user.
            // The other exceptions are only logged.
            owner.showMessage(CEYDActivity.formatResponse( CEYDActivity.getResString( R.string.De)) + ". KOMUTLAR dersen anladığım örnekleri sana gösterebilirim");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }




        // This runs after the exception paths and every branch except the early return. An
        // inactive listener therefore still receives an update with empty text when the lookup
        // failed or a dialog was shown instead.
        if (resultListener != null) {
            if (!resultListener.active) {
                resultListener.text = "";
                resultListener.onUpdate();
            }
        }
        return null;
    }
}
