/*
 * Splash screen that first reconciles the "prefHome" preference with the system's preferred home.
 * When the preference is on and this package is not the preferred home, it swaps the two launcher
 * components. When the preference is off and the package is the preferred home, it clears the
 * package's defaults and launches home. It then shows layout G and posts, with zero delay, a start
 * of CEYDActivity that is tagged "prevactivity"="splashhot" and forwards the optional "paramstr"
 * and "emptyparamstr" extras. Finally it finishes itself.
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

import java.util.ArrayList;
import java.util.List;

public class SplashHotActivity extends Activity {

    private void returnToHome() {
        Handler mHandlerForReturnToHome = new Handler();


        // The runnable is queued ahead of every pending message on this thread.
        mHandlerForReturnToHome.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getPackageManager();

                try {
                    // A failure to clear the package's stored defaults is printed, and the home
                    // launch still goes ahead.
                    packageManager.clearPackagePreferredActivities("com.pellatro.com.yardimciga.app");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent homeIntent = new Intent();
                homeIntent.setAction(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);

                startActivity(homeIntent);

            }
        });


    }

    /**
     * Returns true when any preferred MAIN/HOME activity belongs to this package, and false when
     * none do or the list is empty.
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
     * Flips MockupLauncher and gives MockupLauncher2 the opposite state via 3 - newState (ENABLED
     * 1 ↔ DISABLED 2). A default state (0) is treated as not disabled, so it becomes disabled.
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
            // Any failure is only logged, with an empty tag.
            Log.e("", e.toString());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CPreferences.setupPreferences(getApplicationContext());

        boolean isDefaultHome = CPreferences.getBooleanSynced("prefHome", false, false);

        // Both branches bring the system's home setting in line with the preference; nothing
        // happens when they already agree.
        if (isDefaultHome) {
            if (!isDefaultHome()) {

                toggleLauncherAliases(getApplicationContext());
            }
        } else {

            if (isDefaultHome()) {
                // returnToHome posts to the front of the queue, so its home launch is requested
                // before the zero-delay runnable posted below.
                returnToHome();


            }
        }


        setContentView(R.layout.G);

        // A delay of 0 still defers the start until onCreate has returned and earlier queued
        // messages have run.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent intent = new Intent(SplashHotActivity.this, CEYDActivity.class);

                // Tags the intent so CEYDActivity can tell it was started from here.
                intent.putExtra("prevactivity", "splashhot");
                Bundle bundle = getIntent().getExtras();
                // Each extra is copied only when the incoming intent carries it.
                if (bundle != null) {

                    if (bundle.containsKey("paramstr"))
                        intent.putExtra("paramstr", bundle.getString("paramstr"));
                    if (bundle.containsKey("emptyparamstr"))
                        intent.putExtra("emptyparamstr", bundle.getString("emptyparamstr"));
                }
                startActivity(intent);

                // Finishing removes this splash, so back does not return to it.
                finish();
            }
        }, 0);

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
