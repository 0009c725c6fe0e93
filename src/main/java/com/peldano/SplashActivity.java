/*
 * Base splash screen that starts a background task on creation. The task sets up the core data
 * cache, checks the app's configuration in development environments, refreshes each school's menu
 * from the CMS, stores the school list in the global configuration, and registers for push
 * notifications. Subclasses supply the layout through getContentResourseId. When
 * closeSplashScreenAutomaticallyAfterInitFinished is true at onCreate time, the task opens
 * MainMenuActivity with this activity's extras and finishes the splash. An exception in the
 * background work is stored and rethrown on the UI thread.
 */
package com.peldano;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.model.CmsMenuList;
import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.util.Guard;
import com.peldano.util.PushNotificationsToolbox;
import com.peldano.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

public abstract class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    // Used to check Google Play Services
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    Context context;

    /**
     * Duration of wait
     **/
    protected int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Set when Play Services reported a user-recoverable error and the resolution dialog was
     * shown.
     */
    protected boolean playServiceNeedsUpdate;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "MODEL: " + Build.MODEL + "\n" +
                "DEVICE: " + Build.DEVICE + "\n" +
                "BRAND: " + Build.BRAND + "\n" +
                "DISPLAY: " + Build.DISPLAY + "\n" +
                "BOARD: " + Build.BOARD + "\n" +
                "HOST: " + Build.HOST + "\n" +
                "MANUFACTURER: " + Build.MANUFACTURER + "\n" +
                "PRODUCT: " + Build.PRODUCT + "\n" +
                "VERSION: " + Build.VERSION.RELEASE
        );
        setContentView(getContentResourseId());

        // Application context, kept for sending the push registration from the background thread.
        context = this.getApplicationContext();

        ParseConfigurationFile worker = new ParseConfigurationFile();


        // The flag is read only here, so it must be set before onCreate runs, e.g. in a subclass
        // field initializer; setting it later does not affect this task.
        if (closeSplashScreenAutomaticallyAfterInitFinished) worker.currentSplashActivity = this;
        worker.execute(ConfigToolbox.configFiles);

    }

    public abstract int getContentResourseId();

    public boolean closeSplashScreenAutomaticallyAfterInitFinished = false;

    protected void registerForPushNotifications() {
        if (checkPlayServices()) {
            // Asks for the Firebase token only when Play Services is usable; the returned token is
            // not kept here.
            FirebaseInstanceId.getInstance().getToken();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }


    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // This runs on the task's background thread, which is why the error dialog is posted with
        // runOnUiThread.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // SUCCESS returns true; a user-recoverable error shows the resolution dialog and sets
        // playServiceNeedsUpdate; any other error finishes the activity. Both error cases return
        // false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                runOnUiThread(() -> GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show());
                playServiceNeedsUpdate = true;
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    // Load the configuration data and update the school menus from the CMS
    private class ParseConfigurationFile extends AsyncTask<String, Integer, Void> {
        private static final String TAG = "ParseConfigurationFile";
        public SplashActivity currentSplashActivity = null;
        private Exception runtimeException = null;

        Configuration configuration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            configuration = new Configuration();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rethrowing here moves the failure from the worker thread onto the UI thread, where
            // it stops the app instead of appearing only in the log.
            if (runtimeException != null) {

                throw new RuntimeException(runtimeException);
            }
            if (currentSplashActivity != null) {
                // The new intent carries this activity's extras, so a notification payload reaches
                // MainMenuActivity.
                Intent intent = new Intent(currentSplashActivity, MainMenuActivity.class).putExtras(getIntent());
                SplashActivity.this.startActivity(intent);
                currentSplashActivity.finish();
            }
        }

        /**
         * Returns a deep copy of schools in which each school's menu is replaced by its CMS menu,
         * leaving the input untouched. Each school id must parse to a positive int, and the
         * downloads run one school at a time.
         */
        public Schools updateSchoolToUserCmsMenuList(final Schools schools) {

            Guard.AssertIsNotNull(schools);

            Gson gson = new Gson();

            // Deep copy of the given Schools object via a JSON round trip
            Schools outSchools = gson.fromJson(gson.toJson(schools), Schools.class);

            for (School school : outSchools.schools) {
                int currentSchoolId = Integer.parseInt(school.school_id);
                Guard.AssertIsTrue(0 < currentSchoolId);
                // Retrieve the menu data for the current school
                com.peldano.util.functional.Result<CmsMenuList> result = CmsDataDownloader.downloadMenuData(RecdApplication.getRestAPIService(), currentSchoolId);

                if (result.isSuccess()) {
                    // Replace the menu data for current school in schools object with the updated menu data from CMS
                    CmsMenuList cmsMenu = result.getResult();
                    // A failed download or an empty CMS menu keeps the school's existing menu,
                    // e.g. a CMS list of 0 items changes nothing.
                    if (0 < cmsMenu.menu.size()) school.menu = cmsMenu.menu;
                }
            }
            return outSchools;
        }

        @Override
        protected Void doInBackground(String... urls) {

            // When the supplier is already initialized, all of this is skipped, so a repeat run in
            // the same process does not download or register again.
            if (!GlobalData.isCoreDataSupplierInitialized()) {

                try {
                    Context context = getApplicationContext();

                    // Initialize the core data cache
                    GlobalData.initializeCoreDataCache(context);
                    CoreDataSupplier supplier = GlobalData.getCoreDataSupplier();

                    // Validation runs only when Util reports a development environment.
                    if (Util.isDevelopmentEnvironment(context)) {
                        // Validate the application configuration
                        Util.assertApplicationConfigurationIsValid(supplier, context);
                        Log.d(TAG, "Application configuration validation was successful.");
                    }

                    // Disabled items are filtered out before the CMS merge; CMS menus then replace
                    // whole menus, so items that come from the CMS are not passed through this
                    // filter.
                    Schools tmpSchools = Util.filterOutDisabledMenuItems(GlobalData.getCoreDataSupplier().getJsonConfig());

                    tmpSchools = updateSchoolToUserCmsMenuList(tmpSchools);

                    // Comes after the CMS merge so that the stored list holds the refreshed menus.
                    setGlobalConfigurationSettings(context, tmpSchools);

                    // Sends the current push token to the server, using the supplier for
                    // configuration.
                    String token = PushNotificationsToolbox.getToken();
                    PushNotificationsToolbox.sendRegistrationToServer(supplier, SplashActivity.this.context, token);

                } catch (Exception e) {
                    // record the exception and rethrow the exception on the UI thread
                    runtimeException = e;
                    Log.e(TAG, "doInBackground()", e);
                    Log.e(TAG, e.toString());
                }

            }

            return null;
        }

        private void setGlobalConfigurationSettings(Context context, Schools tmpSchools) {
            Guard.AssertIsNotNull(context);
            Guard.AssertIsNotNull(tmpSchools);
            // Requires at least one school; an empty list fails this assertion.
            Guard.AssertIsTrue(0 < tmpSchools.schools.size());

            // Apply the updated schools (their menus from the CMS) to the configuration
            RecdApplication.getConfiguration().getSchoolAppConfigData().getSchoolsConfigData().schools = tmpSchools.schools;

            // Register for push notifications
            registerForPushNotifications();

            // Confirms the configuration data is still reported as loaded after the school list is
            // replaced.
            Guard.AssertIsTrue(RecdApplication.getConfiguration().HasDataBeenSet());
        }


    }

}
