/*
 * Stand-in for the Google sign-in token service of Play services' GoogleAuthUtil (a sign-in service,
 * not rebuilt): getToken asks the device's AccountManager for the account's token. It replaces the
 * served class of that name; the rest of play-services-auth is the real library.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        try {
            String token = AccountManager.get(context).blockingGetAuthToken(new Account(accountName, GOOGLE_ACCOUNT_TYPE), scope, true);
            if (token == null) {
                throw new GoogleAuthException("no token for " + accountName);
            }
            return token;
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }
}
