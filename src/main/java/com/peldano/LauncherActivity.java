package com.peldano;

/**
 * The app's launcher: shows the splash screen while the app initializes, then opens the main menu.
 */
public class LauncherActivity extends SplashActivity {
    private static final String TAG = LauncherActivity.class.getSimpleName();

    public LauncherActivity() {
        closeSplashScreenAutomaticallyAfterInitFinished = true;
    }

    @Override
    public int getContentResourseId() {
        return R.layout.activity_splash;
    }
}
