/*
 * Shows the splash layout for three seconds, then opens LoginActivity and finishes itself. The
 * delayed jump is a Runnable posted on a Handler field, and pressing back or destroying the
 * activity cancels it.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds, 3 × 1000 = 3000.
     */
    private static final int SPLASH_DELAY_MS = 3 * 1000;

    private Handler handler = new Handler();
    private Runnable jumpRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startSplashTimer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pending jump is removed here as well, because finishing after back does not stop a
        // posted Runnable.
        this.handler.removeCallbacks(this.jumpRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed or recreated before the delay must not open the login screen as well.
        this.handler.removeCallbacks(this.jumpRunnable);
        this.handler = null;
    }

    private void startSplashTimer(){
        this.jumpRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
                // CLEAR_TOP clears any activities above an existing login screen in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        };

        this.handler.postDelayed(this.jumpRunnable, SPLASH_DELAY_MS);
    }

}
