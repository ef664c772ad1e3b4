/*
 * Drives the location commands on the main screen through Robolectric's LocationManager and
 * Geocoder shadows. The setup resets the activity's static location state and installs a Geocoder
 * whose reverse lookups answer one Kadıköy address whatever the coordinates. Each test grants or
 * withholds permission, sets a last known fix or simulates a new one, types a command and waits
 * for the chat. Tests that move the phone swap CEYDActivity.geocoder. The weather and prayer tests
 * reuse inAnkara, and RefusingLocationManager counts single-update requests and throws when coarse
 * permission is missing.
 */
package com.pellatro.com.yardimciga.app;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.pellatro.com.yardimciga.app.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Location (E1-E5) typed on the main screen; Robolectric's LocationManager and Geocoder are the host. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private Application app;
    private LocationManager manager;
    private CEYDActivity main;

    /**
     * Statics on CEYDActivity are replaced before the activity is built, so values an earlier test
     * left behind are not read.
     */
    @Before
    public void openMainScreen() {
        app = RuntimeEnvironment.getApplication();
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        CEYDActivity.currentLocation = new ItemState();
        CEYDActivity.location = new LocationPoint();
        CEYDActivity.geocoder = new Geocoder(app);
        Address kadikoy = new Address(new Locale("tr", "TR"));
        kadikoy.setAddressLine(0, "Caferağa Mh., Moda Cd. No:1, 34710 Kadıköy/İstanbul, Türkiye");
        kadikoy.setLocality("Kadıköy");
        kadikoy.setAdminArea("İstanbul");
        kadikoy.setCountryName("Türkiye");
        kadikoy.setLatitude(40.99);
        kadikoy.setLongitude(29.03);
        // Every reverse lookup returns this one address, so the fix's coordinates do not change
        // the place named.
        shadowOf(CEYDActivity.geocoder).setFromLocation(Collections.singletonList(kadikoy));
        main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
        waitFor(() -> main.rulesLoaded && main.chatText().contains("Merhaba"));
        // Speech is off by default; the test that checks spoken text turns it back on.
        main.speechEnabled = false;
    }

    /**
     * Grants both fine and coarse location; tests that skip this run without permission.
     */
    private void allow() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    /** The phone holds a fix in Çankaya, Ankara, that the Geocoder knows; location is permitted. */
    static void inAnkara() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Address cankaya = new Address(new Locale("tr", "TR"));
        cankaya.setAddressLine(0, "Kızılay Mh., Atatürk Blv. No:5, 06420 Çankaya/Ankara, Türkiye");
        cankaya.setLocality("Çankaya");
        cankaya.setAdminArea("Ankara");
        cankaya.setCountryName("Türkiye");
        CEYDActivity.geocoder = new Geocoder(app);
        shadowOf(CEYDActivity.geocoder).setFromLocation(Collections.singletonList(cankaya));
        // Sets the last known GPS fix, and the pharmacy test expects these coordinates in its geo
        // URI.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.92, 32.85));
    }

    /**
     * A GPS fix with 10 m accuracy, stamped with the current time.
     */
    static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private void type(String text) {
        ((EditText) main.findViewById(R.id.input)).setText(text);
        main.findViewById(R.id.send).performClick();
        // Runs whatever the click posted. Unlike the base class's type, this does not wait for an
        // answer, so callers use waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whereAmIShowsTheAddressAndTheMapThenOffersToSaveThePlace() {
        allow();
        // The map link is built from the fix's own coordinates, while the address comes from the
        // Geocoder.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.98, 29.02));
        main.speechEnabled = true;
        // This preference makes the app offer to save the place after the address.
        CPreferences.putBoolean("prefAskLocationSave", true);
        type("Neredeyim");
        waitFor(() -> main.chatText().contains("adresindesiniz"));
        assertTrue(main.chatText().contains("Moda Cd. No:1, 34710 Kadıköy/İstanbul, Türkiye adresindesiniz"));
        assertTrue(main.chatText().contains("https://maps.google.com/maps?q=40.98,29.02&z=15"));
        String said = StartTest.spoken();
        assertTrue(said, said.contains("adresindesiniz"));
        waitFor(() -> main.chatText().contains("Bu yeri saklamak istermisiniz?"));
        // Accepting the offer stores the place.
        type("evet");
        waitFor(() -> main.chatText().contains("Saklandı."));
        type("neredeyim");
        // Once saved, the same spot is named with "Burası" and the full address line.
        waitFor(() -> main.chatText().contains("<strong>Burası Caferağa Mh., Moda Cd. No:1, 34710 Kadıköy/İstanbul, Türkiye</strong>"));
        said = StartTest.spoken();
        // The spoken form is lower-cased and has no HTML tags.
        assertTrue(said, said.contains("burası caferağa") && !said.contains("<"));
    }

    @Test
    public void whereAmINamesTheSavedPlaceThere() {
        allow();
        Hatirlatma home = new Hatirlatma();
        home.setDescription("Ev");
        home.setLatitude("40.9901");
        home.setLongitude("29.0301");
        // A saved place about a ten-thousandth of a degree from the fix below; its description
        // becomes the place's name.
        MySQLiteHelper.addReminder(home, false);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.99, 29.03));
        type("neredeyim");
        waitFor(() -> main.chatText().contains("adresindesiniz"));
        assertTrue(main.chatText().contains("<strong>Burası Ev</strong>"));
        // The matched saved place is also kept as CEYDActivity.currentPlace.
        assertEquals("Ev", CEYDActivity.currentPlace.name);
    }

    @Test
    public void coordinatesComeFromANewFixWithItsSpeedInKmPerHour() {
        allow();
        // The command comes first, so the answer must wait for the fix simulated afterwards.
        type("koordinatlarım");
        Location fix = fix(40.99, 29.03);
        // Location speed is in metres per second: 10 m/s × 3.6 = 36 km/h, the value asserted
        // below.
        fix.setSpeed(10f);
        shadowOf(manager).simulateLocation(fix);
        waitFor(() -> main.chatText().contains("40.99,29.03"));
        assertEquals(36f, CEYDActivity.currentSpeed, 0.01f);
    }

    @Test
    public void theTownAndTheCityOfTheFixAreNamed() {
        allow();
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.99, 29.03));
        // "Semt" is answered with the address locality, and "şehir" with its admin area.
        type("hangi semtteyim");
        waitFor(() -> main.chatText().contains("<div class=\"bot\">Kadıköy</div>"));
        type("hangi şehirdeyim");
        waitFor(() -> main.chatText().contains("<div class=\"bot\">İstanbul</div>"));
    }

    @Test
    public void trafficForANamedPlaceOpensTheTrafficMapAfterYes() {
        allow();
        type("Kadıköy trafik");
        waitFor(() -> main.chatText().contains("Trafik için istenilen yer bilgisi Kadıköy olarak gösterilsin mi?"));
        type("evet");
        // The traffic map is centred on the Kadıköy address's latitude and longitude, and opens
        // only after "evet".
        assertEquals("https://www.google.com/maps/@?api=1&map_action=map&center=40.99,29.03&zoom=13&layer=traffic",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void nearestPharmacyIsSearchedAroundTheCurrentPlace() {
        inAnkara();
        type("en yakın eczane");
        waitFor(() -> main.chatText().contains("En yakın eczane için Çankaya çevresinde haritada arıyorum."));
        // The pharmacy search opens a geo URI at the fix with the query "eczane".
        assertEquals("geo:39.92,32.85?q=eczane", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSecondLocationCommandIsAnsweredByTheNextFix() {
        inAnkara();
        type("hangi şehirdeyim");
        waitFor(() -> main.chatText().contains("<div class=\"bot\">Ankara</div>"));
        type("koordinatlarım");
        // The second command is answered by this new fix, not by the last known one the first
        // command used.
        shadowOf(manager).simulateLocation(fix(39.93, 32.86));
        waitFor(() -> main.chatText().contains("39.93,32.86"));
    }

    @Test
    public void theLastKnownFixTakenAfterTheWaitGetsItsOwnAddress() {
        // Keeps the Kadıköy Geocoder from the setup, because inAnkara replaces it.
        Geocoder istanbul = CEYDActivity.geocoder;
        inAnkara();
        type("hangi şehirdeyim");
        waitFor(() -> main.chatText().contains("<div class=\"bot\">Ankara</div>"));
        // the phone has moved to Kadıköy; no new fix comes, so the last known one is taken after the wait
        CEYDActivity.geocoder = istanbul;
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.99, 29.03));
        type("koordinatlarım");
        // Advances the main looper by 25 s, so the wait for a fresh fix ends and the last known
        // one is read.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        waitFor(() -> main.chatText().contains("40.99,29.03"));
        // The place name comes from the restored Geocoder's answer for the new fix.
        assertEquals("Kadıköy", CEYDActivity.currentLocation.name);
    }

    @Test
    public void withoutAFixTheAnswerComesAfterTheWait() {
        allow();
        type("koordinatlarım");
        // There is no fix at all, so only the end of the wait produces the answer.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        waitFor(() -> main.chatText().contains(app.getString(R.string.t7)));
    }

    @Test
    public void withLocationOffTheDefaultCityIsUsed() {
        allow();
        // Disables every provider, so no fix can be requested.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        type("koordinatlarım");
        waitFor(() -> main.chatText().contains(app.getString(R.string.t7)));
        assertTrue(main.chatText().contains(app.getString(R.string.xh)));
        // With location off, the current location falls back to the default city.
        assertEquals("İstanbul", CEYDActivity.currentLocation.name);
    }

    /** The host refuses fixes without the location permission, as Android does. */
    @Implements(LocationManager.class)
    public static class RefusingLocationManager extends ShadowLocationManager {
        /**
         * Static so a test can read it after the activity made its calls; reset at the start of
         * the test.
         */
        static int requests;

        @Implementation
        @Override
        protected void requestSingleUpdate(String provider, LocationListener listener, Looper looper) {
            // Counted before the permission check, so refused requests count too.
            requests++;
            if (RuntimeEnvironment.getApplication().checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no location permission");
            }
            super.requestSingleUpdate(provider, listener, looper);
        }
    }

    @Test
    @Config(shadows = RefusingLocationManager.class)
    public void aRefusedPermissionIsAskedForOnceAndNotRetriedEndlessly() {
        RefusingLocationManager.requests = 0;
        // No permission has been granted here, so the request is refused.
        type("koordinatlarım");
        waitFor(() -> main.chatText().contains(app.getString(R.string.t7)));
        assertTrue(main.chatText().contains("Konum İzni verilmemiş"));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Thirty seconds of looper time gives any retry the chance to run.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Exactly one fix request was made, and no retry after the denial.
        assertEquals(1, RefusingLocationManager.requests);
        // The permission message appears once, so its first and last positions are the same.
        assertEquals(main.chatText().indexOf("Konum İzni"), main.chatText().lastIndexOf("Konum İzni"));
    }
}
