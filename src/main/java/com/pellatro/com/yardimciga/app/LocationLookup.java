/*
 * Resolves the place named in a traffic request. It scores the spoken words for distance keywords,
 * takes the place from the query with the TRAFIK command's pattern and looks it up. It then either
 * asks for confirmation through LocationConfirmListener or calls showTraffic directly.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;
import java.util.Arrays;

class LocationLookup extends CThreadListener {

    ArrayList words = null;
    String query = "";

    CEYDActivity activity;

    LocationLookup(CEYDActivity activity,ArrayList words, String query) {

        this.activity = activity;
        this.words = words;
        this.query = query;
    }


    @Override
    public void onUpdate() {
        activity.runLocationCheck(true, true, true, new EmptyListener(this));
        ScoredValue scored = new ScoredValue();

        // The score starts at 13.0, and each keyword is scored with its own weight; each
        // scoreKeyword result is passed into the next call.
        ArrayList<String> keywords = new ArrayList<String>(Arrays.asList("yakın", "uzak", "sokak"));
        scored.score = 13.0;
        scored = activity.scoreKeyword(words, keywords.get(0), 14.0, 0, "", false, "yakın", scored);
        scored = activity.scoreKeyword(words, keywords.get(1), 10.0, 0, "", false, "uzak", scored);
        scored = activity.scoreKeyword(words, keywords.get(2), 18.0, 0, "", false, "sokak", scored);

        // When no current location name is known, the MYLOCATION setting is used, or
        // defaultLocation if that setting is empty.
        if (activity.currentLocation.name.compareTo("") == 0) {
            String val = activity.getSetting("MYLOCATION");

            activity.currentLocation.name = val.isEmpty() ? activity.defaultLocation : activity.getSetting("MYLOCATION");
        }

        ItemState loc = new ItemState();
        ConfigEntry trafficCommand = activity.findCommand("TRAFIK");
        if (trafficCommand != null) {
            String title = query;

            // Group 2 of the TRAFIK command's phrase pattern is taken as the place name.
            title = activity.matchGroup(title, trafficCommand.phrase, 2);
            ArrayList<String> names = new ArrayList<String>(Arrays.asList(title));
            // names holds a single entry, so the body runs once: a blank name fills in the current
            // location, and any other name is looked up.
            loloop:
            for (int i = 0; i < names.size(); i++) {
                title = names.get(i);
                loc.name = title;
                if (title.trim().compareTo("") == 0) {
                    loc = activity.fillCurrentLocation(loc);
                } else {
                    loc = activity.lookupLocation(loc.name);
                    if ((loc.note.toLowerCase().equals("türkiye") && loc.album.equals("") == false) || (loc.note.toLowerCase().equals("türkiye") && loc.album.equals("") == false)) break loloop;
                }
            }
            // A result that is not active but has a non-empty album is shown for confirmation
            // before any traffic is displayed.
            if (loc.active == false && loc.album.isEmpty() == false) {
                boolean destroyonscreenoff = false;

                activity.showTitle(CEYDActivity.getResString(R.string.traffic_location_title), destroyonscreenoff);
                activity.showMessage(DisplayMode.QUESTION, title + " yeri için semt bilgisi aradım. Trafik için istenilen yer bilgisi " + loc.name + " olarak gösterilsin mi?", new LocationConfirmListener(this, destroyonscreenoff, loc, scored));

            } else {
                // With an empty album, the static currentLocation replaces the lookup result.
                if(loc.album.isEmpty())loc = CEYDActivity.currentLocation;
                boolean listenon = true;

                activity.showTraffic(loc, scored, listenon);
            }
        }
    }
}
