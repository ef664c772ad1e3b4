/*
 * Runs after a location check and turns the current location into an address message. The artist
 * field serves as the address and falls back to category when empty. Reminders from
 * findReminders("") are compared with the location's album and path coordinates, and the first one
 * closer than 0.1 adds its description as a heading. An inactive next step receives the location
 * name; otherwise a prompt shows the address with a map. With no address, the flow resets.
 */
package com.pellatro.com.yardimciga.app;

import java.util.List;

/** Builds text/map output after asynchronous location detection. */
class LocationDetectResultStep extends CThreadListener {
    LocationDetectResultStep(final LocationDetectStep step, boolean activeInput, String identifier) {
        super(activeInput, identifier);
        this.step = step;
    }

    final LocationDetectStep step;

    @Override
    public void onUpdate() {
        done = true;
        String addressString = "";
        // Category fills an empty artist; if both are empty, the else branch below runs.
        if (CEYDActivity.currentLocation.artist.isEmpty()) {
            CEYDActivity.currentLocation.artist = CEYDActivity.currentLocation.category;
        }
        if (CEYDActivity.currentLocation.artist.compareTo("") != 0) {
            String benihaliSonuc = "";
            List<Hatirlatma> hatirlatmaList = CEYDActivity.findReminders("");
            // Coordinates are compared only when the location has both album and path set;
            // otherwise no heading is added.
            if (!CEYDActivity.currentLocation.album.isEmpty() && !CEYDActivity.currentLocation.path.isEmpty())
                for (Hatirlatma reminder : hatirlatmaList) {
                    // A reminder whose latitude or longitude is not numeric is skipped by the catch, and
                    // the loop moves on to the next one.
                    try {
                        Double lat1 = Double.parseDouble(CEYDActivity.currentLocation.album);
                        Double lon1 = Double.parseDouble(CEYDActivity.currentLocation.path);
                        Double lat2 = Double.parseDouble(reminder.getLatitude());
                        Double lon2 = Double.parseDouble(reminder.getLongitude());
                        double dist = CEYDActivity.calculateDistance(lat1, lon1, lat2, lon2);
                        // A distance of -1 never counts as a match. For example, 0.05 matches and
                        // stops the loop, while 0.2 lets the loop go on.
                        if (dist < 0.1 && dist != -1) {
                            benihaliSonuc = "<center><strong>Burası " + reminder.getDescription() + "</strong></center>";
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            addressString = benihaliSonuc + CEYDActivity.currentLocation.artist + " adresindesiniz";
            String resultText = "<div class=middle><center>" + addressString + "</center>" +
                    step.activity.buildMapHtml(15.0, CEYDActivity.currentLocation, "map", true) + "</div>";
            if (!step.next.active) {
                step.next.text = String.valueOf(CEYDActivity.currentLocation.name);
                step.next.onUpdate();
            } else {
                step.activity.showPrompt(PromptKinds.kindBase+32, resultText, addressString, new SaveLocationPromptListener(step.activity, true, addressString));
            }
        } else {
            // A counter of -1 only suppresses the message; state is reset either way.
            if (counter != -1)
                step.activity.showMessage("Tam adresi şu an çözemedim kusura bakma. Konum ayarları deyip ayarları gözden geçirebilirsin.");
            step.activity.resetState(true);
        }
    }
}
