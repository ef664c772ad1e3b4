/*
 * Splash screen that runs three guarded steps in order, each in its own try so that one failure
 * does not stop the rest. First it loads preferences. If the "prefHome" preference is on but no
 * preferred home activity of this package exists, it swaps the enabled states of the
 * MockupLauncher and MockupLauncher2 components. Then it shows the version name. After 250 ms it
 * starts CEYDActivity in a new task and finishes itself.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    private void returnToHome() {
        Handler mHandlerForReturnToHome = new Handler();


        // The runnable goes to the front of this thread's message queue, ahead of messages already
        // waiting.
        mHandlerForReturnToHome.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getPackageManager();

                try {
                    // Clears every stored default activity of this package, so the home intent
                    // below is no longer automatically resolved to it.
                    packageManager.clearPackagePreferredActivities("com.pellatro.com.yardimciga.app");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent homeIntent = new Intent();
                homeIntent.setAction(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);

                try {
                    // If no home activity can be started, it shows a short Turkish toast asking
                    // the user to disable another installed app of the same kind.
                    startActivity(homeIntent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Sistemde başka bir CEYD-A uygulaması var ise lütfen devre dışı bırakınız", Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    /**
     * Asks the PackageManager for the preferred activities that match MAIN plus HOME. Returns true
     * if any of them belongs to this package, and false for an empty result.
     */
    private boolean isDefaultHome() {
        boolean isHome = false;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();
        packageManager.getPreferredActivities(filters, activities, null);
        for (ComponentName activity : activities) {
            if ("com.pellatro.com.yardimciga.app".equals(activity.getPackageName())) {
                isHome = true;

            }
        }
        return isHome;
    }

    /**
     * Reads MockupLauncher's current setting, flips it, and gives MockupLauncher2 the opposite.
     * Because the default state (0) is not DISABLED, the first call disables MockupLauncher (2)
     * and sets MockupLauncher2 to 3 - 2 = 1, enabled. DONT_KILL_APP keeps the process alive
     * through the change.
     */
    private void toggleLauncherAliases(Context applicationContext) {
        PackageManager p = applicationContext.getPackageManager();
        ActivityInfo[] activities = null;
        try {
            activities = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            int newState;
            ComponentName componentName = new ComponentName("com.pellatro.com.yardimciga.app",
                    MockupLauncher.class.getName());
            ComponentName componentName2 = new ComponentName("com.pellatro.com.yardimciga.app",
                    MockupLauncher2.class.getName());

            // ENABLED is 1 and DISABLED is 2, so the 3 - newState below maps each to the other.
            if (p.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            } else {
                newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            }


            p.setComponentEnabledSetting(componentName,
                    newState, PackageManager.DONT_KILL_APP);
            // the second alias gets the opposite state (enabled <-> disabled)
            p.setComponentEnabledSetting(componentName2,
                    3 - newState, PackageManager.DONT_KILL_APP);


        } catch (Exception e) {
            // Failures are only logged, with an empty tag; a failure before the first set call
            // leaves both components unchanged.
            Log.e("", e.toString());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Preferences are set up before the prefHome read below; a failure is printed and the
            // read is still attempted.
            CPreferences.setupPreferences(getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            boolean isDefaultHome = CPreferences.getBooleanSynced("prefHome", false, false);

            if (isDefaultHome) {
                // The aliases are toggled only when the preference asks for home mode and the
                // system does not already list this package as the preferred home.
                if (!isDefaultHome()) {

                    toggleLauncherAliases(getApplicationContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setContentView(R.layout.J);
            TextView versionText = (TextView) findViewById(R.id.gc);
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Shows the version name with a leading "v", for example "v1.4".
            versionText.setText("v" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Waits 250 ms on the main thread before moving on, so the splash layout is visible
        // briefly.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent intent = new Intent(SplashActivity.this, CEYDActivity.class);
                // The start goes through the application context, which is not an activity, so
                // NEW_TASK is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    // If the first start throws, it is retried once through the Application object
                    // with the same intent.
                    getApplication().startActivity(intent);
                }

                // close this activity
                finish();
            }
        }, 250);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.f, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.t0) {
            // Selecting item t0 is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
