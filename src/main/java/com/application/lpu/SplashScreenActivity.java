/*
 * Waits SPLASH_TIME milliseconds on the main thread's looper, then starts MainActivity, finishes
 * the splash and swaps the default animation for a fade.
 */
package com.application.lpu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown after sign-in: the splash, then MainActivity, finishing itself.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private static final int SPLASH_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
                // overridePendingTransition must come directly after startActivity and finish to
                // replace their animations.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, SPLASH_TIME);
    }
}
