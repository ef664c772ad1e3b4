package com.pellatro.com.yardimciga.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets a Google token for the chosen account (getToken), reads the account's profile with it and
 * opens the profile screen, GoogleHomeActivity, which reads the profile from responseBody.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Boolean> {
    static final String PROFILE_URL = "https://www.googleapis.com/oauth2/v1/userinfo?access_token=";
    /** The profile JSON of the last sign-in (picture, name, gender, birthday), "" when none. */
    public static String responseBody = "";

    protected GoogleLoginActivity activity;
    protected String email;
    protected String scope;
    protected int statusCode = GoogleLoginActivity.REQUEST_AUTHORIZATION;

    AbstractGetNameTask(GoogleLoginActivity activity, String email, String scope) {
        this.activity = activity;
        this.email = email;
        this.scope = scope;
    }

    /** The token, or null when there is none (the error was reported). */
    protected abstract String getToken() throws IOException;

    protected void onError(String msg, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_LONG).show());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String token = getToken();
            if (token == null) {
                return false;
            }
            HttpURLConnection con = (HttpURLConnection) new URL(PROFILE_URL + token).openConnection();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                onError("Profil bilgileri alınamadı: " + con.getResponseCode(), null);
                return false;
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    body.append(line);
                }
            }
            responseBody = body.toString();
            return true;
        } catch (IOException e) {
            onError("Bağlantı hatası: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean signedIn) {
        if (signedIn) {
            Intent intent = new Intent(activity, GoogleHomeActivity.class);
            intent.putExtra("email_id", email);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
