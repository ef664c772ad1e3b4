/*
 * Resets, each time a test's application is created, the static state the app would otherwise
 * carry from one test to the next. Singletons, contexts and helpers are set to null, the static
 * memory cache and script variables are emptied, and flags go back to false.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application of every test (robolectric.properties). Robolectric gives each test a new
 * application and files, but the app's static state would outlive the test: it is reset here.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            set(DatabaseManager.class, "instance", null);
            DatabaseManager.helper = null;
            set(CPreferences.class, "prefs", null);
            set(CPreferences.class, "context", null);
            set(CPreferences.class, "dbHelper", null);
            // The cache map is emptied in place rather than replaced, so the same map object stays
            // in use; a missing field or other reflection failure stops the test as an
            // AssertionError.
            Field cache = MySQLiteHelper.class.getDeclaredField("memoryCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BluetoothAudio.appContext = null;
        BluetoothAudio.audioManager = null;
        CEYDActivity.appContext = null;
        CEYDActivity.activeInstance = null;
        // The current location gets a fresh empty ItemState rather than null.
        CEYDActivity.currentLocation = new ItemState();
        CEYDActivity.currentPlace = null;
        CEYDActivity.geocoder = null;
        CEYDActivity.speechRecognizer = null;
        CEYDActivity.stopRequested = false;
        CEYDActivity.muteResponse = false;
        CEYDActivity.scriptVariables.clear();
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
