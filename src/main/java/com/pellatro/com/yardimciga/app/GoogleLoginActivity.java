/*
 * Takes an account name from the "email_id" extra, or else from the system account chooser limited
 * to Google accounts, and hands it with the profile scope to GetNameInForeground. The chooser's
 * answer comes back through onActivityResult. An authorization result reruns the same lookup for
 * the stored account.
 */
package com.pellatro.com.yardimciga.app;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sign-in with a Google account: the user picks an account, GetNameInForeground gets its token
 * and profile and opens the profile screen. An account passed as "email_id" skips the picker.
 */
public class GoogleLoginActivity extends Activity {
    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    /**
     * These two request codes let onActivityResult tell the chooser's answer from an authorization
     * answer.
     */
    static final int REQUEST_ACCOUNT = 1001;
    static final int REQUEST_AUTHORIZATION = 1002;
    /**
     * Kept in a field so that a later authorization result can rerun the lookup for the same
     * account.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = getIntent().getStringExtra("email_id");
        if (email == null || email.isEmpty()) {
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    null, null, null, null), REQUEST_ACCOUNT);
        } else {
            new GetNameInForeground(this, email, SCOPE).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a refused authorization closes the activity before the request
        // code is checked.
        if (resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_ACCOUNT) {
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            new GetNameInForeground(this, email, SCOPE).execute();
        } else if (requestCode == REQUEST_AUTHORIZATION) {
            new GetNameInForeground(this, email, SCOPE).execute();
        }
    }
}
