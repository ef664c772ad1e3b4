/*
 * Reports whether Google Play services are usable on this device as a two-value enum. A null
 * context, any result code other than SUCCESS, and any exception all give NO_SERVICES.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ServiceUtil {
    private static final String LOG_TAG = "ServiceUtil";

    public static DistributeType getDistributeType(Context context) {
        try {
            if (isGooglePlayAvailable(context)) {
                return DistributeType.GOOGLE_SERVICES;
            }
            return DistributeType.NO_SERVICES;
        }
        catch (Exception e) {
            e.printStackTrace();
            return DistributeType.NO_SERVICES;
        }
    }


    private static boolean isGooglePlayAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            // Codes such as one asking for an update count as unavailable, because only SUCCESS
            // passes.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            result = (resultCode == ConnectionResult.SUCCESS);
        }

        String msg = "isGmsAvailable: " + result;

        return result;
    }

    public enum DistributeType {
        GOOGLE_SERVICES, NO_SERVICES
    }
}
