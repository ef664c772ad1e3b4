/*
 * Launcher activity that tells a lone launch from two launches within one second. A lone launch
 * moves the task to the back, finishes and records its time in a static field shared by every
 * instance in the process. A second launch within LAUNCH_WINDOW_MS starts CEYDActivity at "home"
 * and clears the recorded time, so a third quick launch counts as lone again.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class MockupLauncher extends Activity {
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
            // Example: launches at 10000 and 10600 ms differ by 600, within 1000, so CEYDActivity
            // opens; a first launch compares against 0 and so is always lone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MockupLauncher.this, CEYDActivity.class);
                    intent.putExtra("prevactivity", "mockuplauncher"); // gönderen activity
                    intent.putExtra("start", "home");
                    startActivity(intent);
                    MockupLauncher.this.finish();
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
