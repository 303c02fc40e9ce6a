/*
 * Shows a full-screen splash layout and, after a fixed delay while the activity is in the
 * foreground, launches the in-package activity that handles the enter action, then finishes
 * itself. onResume schedules the launch on a handler and onPause cancels it, so leaving and
 * returning restarts the full wait. If the application already has activities and the launch
 * intent was brought to front, the splash closes at once instead.
 */
package com.belvonix.sonictalk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.belvonix.ai.audio.BaseApplication;

public class SplashActivity extends AppCompatActivity {
    /**
     * Wait between each resume and the launch, in milliseconds.
     */
    private final long delayMillis = 1100L;
    protected boolean alreadyRunning = false;
    private final Handler handler = new Handler();

    private void scheduleEnter() {
        handler.postDelayed(() -> enterApp(), delayMillis);
    }

    private void enterApp() {
        Intent intent = new Intent();
        // Limiting the implicit intent to this app's package keeps the action from resolving to
        // another app.
        intent.setPackage(getPackageName());
        intent.setAction("com.belvonix.ai.sonictalk.Enter");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Theme and window settings are applied before super.onCreate and setContentView so the
        // first layout is built with them.
        setTheme(R.style.AppTheme);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Expand the display to notch area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window              window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Any activity already recorded in BaseApplication.activities means the app is up, which
        // makes the brought-to-front check below apply.
        if (BaseApplication.activities.size() > 0) {
            alreadyRunning = true;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Log.d("_SplashActivity", "onCreate: DPI: " +
                getResources().getDisplayMetrics().densityDpi);

        if (alreadyRunning) {
            Intent intent = getIntent();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("_SplashActivity", "onDestroy: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleEnter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delay starts again when the splash is resumed.
        handler.removeCallbacksAndMessages(null);
    }
}
