/*
 * Runs a sign-up screen that pre-fills an email, profile details and saved credentials, then
 * registers the user with a remote portal. onCreate takes the email from the launching intent. It
 * fills profile fields from the static AbstractGetNameTask.responseBody JSON when that is
 * non-empty, or derives them from the email, and stores each value through
 * CEYDActivity.saveString. onClick sends the username, password, email, app version, SDK level and
 * device name as a GET query in a background task, shows a toast built from the reply, saves the
 * credentials in CPreferences and finishes the activity. Other handlers open the privacy page, the
 * recovery page or CEYDActivity, and touches on the root layout hide the keyboard.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleHomeActivity extends Activity implements View.OnTouchListener {
    TextView privacyView, genderView, birthdayView;
    EditText usernameField, passwordField, emailField;
    /**
     * email is set in onCreate and is not null after it, because a missing intent extra becomes
     * ""; onClick reads emailField only while email is still empty.
     */
    String email, username, password, gender, birthday, pictureUrl, profileName;

    /**
     * Returns this package's versionName, or "" when the package lookup fails; the sign-up and
     * recovery URLs send it as the vs parameter.
     */
    private String getAppVersion() {
        String versionName = "";
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * Avoids repeating the brand: manufacturer "abc" with model "abc 10" gives "abc 10", while
     * model "Z2" gives "abc Z2".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
    /**
     * Performs a GET and returns the body as text, or an empty string for any status other than
     * 200 or 301; on a 301 it reopens the connection at the Location header before reading.
     */
    private String fetchPage(String urlName, String encoding, int connectTimeout, int readTimeout) throws IOException {
        StringBuilder builder = new StringBuilder("");
        URL url = new URL(urlName);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // A connectTimeout of 0 leaves the connection's default in place, while readTimeout is
        // always applied as given.
        if (connectTimeout != 0) {
            con.setConnectTimeout(connectTimeout);
        }
        con.setReadTimeout(readTimeout);
        int responseCode = con.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                con.setInstanceFollowRedirects(false);
                con.connect();
                String location = con.getHeaderField("Location");
                // Without a Location header, the body is read from the original 301 response.
                if (location != null) {
                    url = new URL(location);
                    con = (HttpURLConnection) url.openConnection();
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), encoding), 8192);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing newline, so a one-line body "x" comes back as
                    // "x\n"; callers trim the result.
                    builder.append(line).append("\n");
                }
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
    /**
     * Starts CEYDActivity with the prevactivity and developer extras, then finishes so that Back
     * does not return to this screen.
     */
    public void onAlreadyDeveloper(View view) {
        Intent intent = new Intent(this, CEYDActivity.class);
        intent.putExtra("prevactivity", "googlehomeactivity");
        intent.putExtra("developer", "3");
        this.startActivity(intent);
        this.finish();
    }
    /**
     * Reads the form, then does the sign-up request off the UI thread; every path ends by
     * finishing this activity.
     */
    public void onClick(View view) {
        // Looks the password field up again rather than relying on the reference stored in
        // onCreate.
        passwordField = (EditText) findViewById(R.id.dc);
        final String passwordStr = passwordField.getText().toString().trim();

        username = usernameField.getText().toString().trim();
        // An email passed in the intent wins; the typed email is used only when none was supplied.
        if (email.isEmpty()) {
            email = emailField.getText().toString().trim();
        }
        new AsyncTask(){
            protected Object doInBackground(Object[] params) {
                String toastMessage = "";
                boolean autoexit = true;
                try {
                    // Cleared before the request, so a failed or unrecognized sign-up leaves no
                    // stored profile email; only the two success markers write it back.
                    CEYDActivity.saveString(getApplicationContext(), "profileemail", "");
                    // The password is encoded with commons-codec URLCodec and the other values
                    // with URLEncoder in UTF-8; the username goes into both user and name, and the
                    // password into both pass and cpass.
                    String urlAdres = "https://portal.example/main/cyd_connectivity_signupget.php?&Submit=1&user=" + URLEncoder.encode(username, "UTF-8") + "&pass=" + new URLCodec().encode(passwordStr)
                            + "&name=" + URLEncoder.encode(username, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&cpass=" + new URLCodec().encode(passwordStr) + "&lang=TR"
                            + "&vs=" + URLEncoder.encode(getAppVersion(), "UTF-8") + "&avs=" + Build.VERSION.SDK_INT + "&p=" + URLEncoder.encode(getDeviceName(), "UTF-8");
                    // Uses 10-second connect and read timeouts; a non-200/301 status yields "",
                    // which matches neither marker and so opens the sign-up page.
                    String responseBody = fetchPage(urlAdres, "UTF-8", 10000, 10000).trim();
                    toastMessage = responseBody;
                    // "***U" is checked first, so a reply containing both markers takes this
                    // branch.
                    if (responseBody.contains("***U")) {
                        toastMessage = getString(R.string.E5);
                        CEYDActivity.saveString(getApplicationContext(), "profileemail", email);
                    } else if (responseBody.contains("***I")) {
                        toastMessage = "Kayıt işlemi yapılmıştır. Tekrar giriniz.";
                        CEYDActivity.saveString(getApplicationContext(), "profileemail", email);
                    } else {
                        // unrecognized response: the sign-up page is opened below
                        autoexit = false;
                    }
                    final String finalToastMessage = toastMessage;
                    // The toast must run on the UI thread; credentials are saved whenever a reply
                    // arrived, including an unrecognized one.
                    GoogleHomeActivity.this.runOnUiThread((new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), finalToastMessage, Toast.LENGTH_LONG).show();
                            CPreferences.putString("prefUsername", username);
                            CPreferences.putString("prefPassword", passwordStr);
                        }
                    }));
                } catch (UnsupportedEncodingException e) {
                    // These failures happen before toastMessage is assigned, so the toast and
                    // credential save are skipped and the sign-up page opens with an empty ret
                    // value.
                    autoexit = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    autoexit = false;
                    e.printStackTrace();
                } catch (EncoderException e) {
                    autoexit = false;
                    e.printStackTrace();
                }
                // For an unrecognized reply, ret carries the raw server text, so the browser page
                // can show it.
                if (!autoexit){
                    String readurl = "https://portal.example/main/signup_m.php?lang=TR&par=wrongpassword&ret=" + URLEncoder.encode(toastMessage);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(readurl));
                    startActivity(intent);
                }
                finish();
                return null;
            }
        }.execute();
    }

    /**
     * Binds the views, then fills them from the profile JSON or from the email, and finally from
     * saved preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.F);

        emailField = (EditText) findViewById(R.id.rb);
        genderView = (TextView) findViewById(R.id.tb);
        birthdayView = (TextView) findViewById(R.id.pb);
        usernameField = (EditText) findViewById(R.id.fc);
        passwordField = (EditText) findViewById(R.id.dc);

        privacyView = (TextView) findViewById(R.id.eb);
        // Only the privacy view and the root layout are null-checked, so a layout without them
        // still loads.
        if (privacyView != null) {
            privacyView.setText(Html.fromHtml("<a href=https://portal.example/main/gizlilik.html>Lütfen Gizlilik Koşullarını (Privacy Policy) Okuyunuz</a>"));
            privacyView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/main/gizlilik.html"));
                    startActivity(intent);
                }
            });
        }
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.q4);
        if (relativeLayout != null) {
            // Touches on the root layout go to onTouch, which hides the soft keyboard.
            relativeLayout.setOnTouchListener(this);
        }

        email = getIntent().getStringExtra("email_id");
        if (email == null) {
            email = "";
        }
        // The email field is enabled only when no email came with the intent.
        if (email.isEmpty()) {
            emailField.setEnabled(true);
        }

        // A JSONException jumps to the catch at the end, so the email, username and password
        // fields are then left unfilled.
        try {
        System.out.println("On Home Page***" + AbstractGetNameTask.responseBody);
        if (!AbstractGetNameTask.responseBody.isEmpty()) {
            JSONObject json = new JSONObject(AbstractGetNameTask.responseBody);
            // Each key is optional; a missing key leaves both the field and its stored value
            // untouched.
            if (json.has("picture")) {
                pictureUrl = json.getString("picture");
                CEYDActivity.saveString(getApplicationContext(), "profilepicture", pictureUrl);
                // Starts the picture download in the background; its bitmap is not applied to any
                // view here.
                new GetImageFromUrl().execute(pictureUrl);
            }
            if (json.has("name")) {
                profileName = json.getString("name");
                CEYDActivity.saveString(getApplicationContext(), "profilename", profileName);
            }
            if (json.has("gender")) {
                gender = json.getString("gender");
                genderView.setText(gender);
                CEYDActivity.saveString(getApplicationContext(), "profilegender", gender);
            }
            if (json.has("birthday")) {
                birthday = json.getString("birthday");
                birthdayView.setText(birthday);
                CEYDActivity.saveString(getApplicationContext(), "profilebirthday", birthday);
            }
        } else {
            pictureUrl = "";
            try {
                // An email "name@domain" gives "name"; an empty email gives "".
                profileName = email.split("@")[0];
            } catch (Exception e) {
                profileName = email;
            }
            CEYDActivity.saveString(getApplicationContext(), "profilepicture", pictureUrl);
            CEYDActivity.saveString(getApplicationContext(), "profilename", profileName);
            gender = "";
            genderView.setText(gender);
            CEYDActivity.saveString(getApplicationContext(), "profilegender", gender);
            birthday = "";
            birthdayView.setText(birthday);
            CEYDActivity.saveString(getApplicationContext(), "profilebirthday", birthday);
        }
        emailField.setText(email);
        // Rewrites profileemail with the current email, empty or not.
        CEYDActivity.saveString(getApplicationContext(), "profileemail", email);

        CPreferences settings = new CPreferences(getApplicationContext());
        // Credentials stored by onClick are read back here; without a saved username, the email is
        // used instead.
        username = CPreferences.getString("prefUsername", "");
        password = CPreferences.getString("prefPassword", "");
        if (username.isEmpty()) {
            username = email;
        }
        usernameField.setText(username);
        passwordField.setText(password);
        if (email.isEmpty()) {
            emailField.setEnabled(true);
        }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the recovery page in a browser, passing the email, app version and SDK level as query
     * parameters.
     */
    public void onRecoverInfo(View view) {
        String url = null;
        try {
            String action = "https://recover.example/forgot.php?lang=TR&email=";
            url = action + URLEncoder.encode(email, "UTF-8") + "&vs=" + URLEncoder.encode(getAppVersion(), "UTF-8") + "&avs=" + Build.VERSION.SDK_INT;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    /**
     * Downloads and decodes a bitmap from each given URL on a background thread.
     */
    public class GetImageFromUrl extends AsyncTask<String, Void, Bitmap> {
        /**
         * inSampleSize 1 decodes at full size; any failure is printed and yields a null bitmap.
         */
        private Bitmap decodeBitmap(String url) {
            Bitmap bm = null;
            BitmapFactory.Options bmOptions = null;
            bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            InputStream is = null;
            try {
                is = this.openImageStream(url);
                bm = BitmapFactory.decodeStream(is, null, bmOptions);
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bm;
        }
        /**
         * Returns the response stream only for HTTP 200; other statuses and errors give null.
         */
        private InputStream openImageStream(String url) throws IOException {
            URL myFileUrl = new URL(url);
            URLConnection conn = myFileUrl.openConnection();
            InputStream is = null;
            try {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setRequestMethod("GET");
                httpConn.connect();
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = httpConn.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return is;

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            for (String url : params) {
                bmp = decodeBitmap(url);
            }
            return bmp;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager == null) {
            return false;
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        return false;
    }

}
