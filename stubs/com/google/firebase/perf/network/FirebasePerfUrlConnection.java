/*
 * Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served here):
 * instrument hands the connection back unmeasured.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
