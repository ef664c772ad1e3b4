/*
 * Parses a nearby-search request in the background. It cuts a place name out of the text with the
 * config pattern and a list of Turkish suffixes, then resolves that name, or the current location
 * when no name is left. When the resolved place has an empty album, it falls back to the current
 * location. If that is still empty, it searches around CEYDActivity.defaultPlace at once.
 * Otherwise a notice is output first and LocationResultListener runs the search afterwards. The
 * suffix passed on is the second comma-separated part of coords.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LocationSearchTask extends AsyncTask {
    final CEYDActivity owner;
    final ConfigEntry config;
    final String coords;
    final String source;
    final CThreadListener callback;

    LocationSearchTask(CEYDActivity owner, ConfigEntry config, String coords, String source, CThreadListener callback) {
        this.owner = owner;
        this.config = config;
        this.coords = coords;
        this.source = source;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(final Object params[]) {
        String text = (String) params[0];

        String professions[] = {
            "en", "yakın", "yakınımdaki", "yakındaki"
        };
        List professionsList = new ArrayList(Arrays.asList(professions));
        boolean kipsizIstekMi = true;
        for (LabeledValue term : config.terms) {
            professionsList.add(term.label);
            String meslek = term.label;
            // A trailing % is dropped first. The term is then checked with the plural endings ler
            // and lar, joined or after a space, and any match sets kipsizIstekMi to false.
            if (meslek.endsWith("%"))
                meslek = meslek.substring(0, meslek.length() - 1);
            if (text.contains(meslek + "ler") || text.contains(meslek + " ler"))
                kipsizIstekMi = false;
            if (text.contains(meslek + "lar") || text.contains(meslek + " lar"))
                kipsizIstekMi = false;
        }

        ItemState item = new ItemState();
        item.name = CEYDActivity.matchGroup(text, config.pattern, 1);

        // Cümlede yer adını arıyoruz
        String place = CEYDActivity.matchGroup(item.name, "(.*?)(in|ğin|ğın|ın|teki|te|de|da|deki|daki|un|ün)\\b", 1, false);
        item.name = place;
        item.name = item.name.trim();

        // Yer adı yoksa mevcut konum kullanılıyor
        String mes = "";
        if (item.name.equals(mes))
            item = owner.fillCurrentLocation(item);
        else
            item = owner.lookupLocation(item.name);

        ItemState yer = item;
        String notice = "";
        // An empty album is taken to mean that the named place has no coordinates, so the notice
        // is prepared and the current location is used.
        if (yer.album.equals(mes)) {
            notice = place + " yeri için koordinat bulamadığım için mevcut yerinize göre arıyorum.";
            yer = owner.fillCurrentLocation(item);
        }
        // Still empty after the fallback, so the search goes straight to CEYDActivity.defaultPlace
        // with no notice.
        if (yer.album.isEmpty()) {
            String[] parts = coords.split(",");
            String coordinate = "";
            // A coords value that does not split into exactly two parts leaves the suffix empty.
            if (parts.length == 2)
                coordinate = parts[1];

            owner.searchNearby(mes, CEYDActivity.defaultPlace, null, source, kipsizIstekMi, callback, coordinate);
        } else {
            String[] parts = coords.split(",");
            String coordinate = mes;
            if (parts.length == 2)
                coordinate = parts[1];
            owner.outputStyled(OutputMode.TEXT, notice, new LocationResultListener(this, yer, kipsizIstekMi, coordinate), "none");
        }
        return null;
    }
}
