/*
 * Returns the hashCode of the app's first signing certificate, read through PackageManager with
 * GET_SIGNATURES, as a decimal string that may start with a minus sign.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class MySigCheck{
    public static String getSignatureHash(Context context) {
        Signature[] sigs = new Signature[0];
        try {
            sigs = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(sigs[0].hashCode());
    }
}
