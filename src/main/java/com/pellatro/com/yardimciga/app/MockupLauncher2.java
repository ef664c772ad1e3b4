/*
 * Same timing as MockupLauncher but with its own static launch times, so the two activities are
 * timed separately. A second launch within one second opens CEYDActivity at "home" with
 * prevactivity "Mockuplauncher2", while a lone launch moves the task back, finishes and records
 * its time.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class MockupLauncher2 extends Activity {
    /**
     * True after startActivity or a back press until the next onStop.
     */
    private boolean navigatingAway = false;

    private static final long LAUNCH_WINDOW_MS = 1000;
    private static long currentLaunchTime = System.currentTimeMillis();
    private static long previousLaunchTime = 0;

    public void onBackPressed() {
        navigatingAway = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.G);
        currentLaunchTime = System.currentTimeMillis();
        // mockuplauncher ilk çalışmıyorsa yani bir önceki açılıştan 1 saniye sonra çalıştırıldığında mockuplauncher activity açılmadan bitsin
        if (currentLaunchTime - previousLaunchTime <= LAUNCH_WINDOW_MS) {
            // Example: a previous launch at 20000 ms and this one at 20900 give 900, within 1000,
            // so CEYDActivity opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MockupLauncher2.this,CEYDActivity.class);
                    intent.putExtra("start","home");
                    intent.putExtra("prevactivity","Mockuplauncher2");
                    startActivity(intent);
                    MockupLauncher2.this.finish();
                    // Resetting to 0 makes the next launch, however soon, count as a lone launch.
                    previousLaunchTime = 0;
                }
            }, 0);
            return;
        }
        moveTaskToBack(true);
        finish();
        previousLaunchTime = currentLaunchTime;
    }

    @Override
    protected void onStop() {
        super.onStop();
        navigatingAway = false;
    }

    @Override
    public void startActivity(Intent intent) {
        navigatingAway = true;
        super.startActivity(intent);
    }
}
