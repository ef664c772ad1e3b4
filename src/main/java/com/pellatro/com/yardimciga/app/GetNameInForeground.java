package com.pellatro.com.yardimciga.app;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;

public class GetNameInForeground extends AbstractGetNameTask {
    public GetNameInForeground(GoogleLoginActivity activity, String email, String scope) {
        super(activity, email, scope);
    }

    /** Gets an authentication token.
     *  Recoverable errors start the recovery activity, unrecoverable ones are passed to onError.
     */
    @Override
    protected String getToken() throws IOException
    {
        // Returns a token or null. GooglePlayServicesAvailabilityException extends
        // UserRecoverableAuthException, so its catch must stay first. It offers the user to install
        // or update Play services. An unrecoverable error goes to onError before null is returned.
        try {
            return GoogleAuthUtil.getToken(activity, email,scope);
        }
        catch (GooglePlayServicesAvailabilityException playEx) {
            activity.runOnUiThread(() -> GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, playEx.getConnectionStatusCode(), statusCode));
            return null;
        }
        catch (UserRecoverableAuthException userAuthEx) {
            // Start the user recoverable action using the intent returned by
            // getIntent()
            activity.startActivityForResult(userAuthEx.getIntent(), statusCode);
            // The result arrives in the activity's onActivityResult under statusCode.
            return null;
        }
        catch (GoogleAuthException unrecoverableException) {
            String msg = "Unrecoverable error " + unrecoverableException.getMessage();
            onError(msg, unrecoverableException);
        }
        catch(Exception e)
        {
            return null;
        }
        return null;
    }
}
