/*
 * Shared app helpers: build and version checks, reading config.json from the assets, and checks
 * that the configuration matches the manifest and drawables. Config reading feeds the base URL,
 * the menu filter and the validation, which walks every configured school. Missing or invalid
 * configuration is treated as fatal, through RuntimeException or a Guard assertion. Lookups that
 * may fail, such as drawable ids, return a Result for the caller to check. The remaining helpers
 * test strings and draw random integers from one shared Random.
 */
package com.peldano.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.peldano.model.Menu;
import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.EnvironmentSettings;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * One shared generator for all randInt calls.
     */
    private static final Random random = new Random();

    public static String getAppVersion(Context context) {
        return EnvironmentSettings.getCurrentVersionString(context);
    }

    /**
     * True when the app was built debuggable (a debug build).
     */
    public static boolean isDebugBuild(Context context) {
        Guard.AssertIsNotNull(context);
        // Tests the FLAG_DEBUGGABLE bit of the application flags; any other flags set alongside it
        // do not matter.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * True while developing: the app is a debug build. Enables the extra checks and the in-app tests.
     */
    public static boolean isDevelopmentEnvironment(Context context) {
        return isDebugBuild(context);
    }

    /**
     * Reads the given JSON configuration file (e.g. config.json) from the assets.
     */
    public static Schools readJsonConfigurationFile(Context context, String fileName) {
        Guard.AssertIsNotNull(context);
        // Decodes the asset as UTF-8; the reader is closed by try-with-resources on every path.
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
            Schools schools = new Gson().fromJson(reader, Schools.class);
            // Gson returns null for an empty file, so this turns empty input into an explicit
            // assertion.
            Guard.AssertIsNotNull(schools, "Configuration file [" + fileName + "] is empty.");
            return schools;
        } catch (IOException e) {
            throw new RuntimeException("Could not read configuration file [" + fileName + "]", e);
        }
    }

    /**
     * The CMS base URL (cms_url) of the configuration file.
     */
    public static String readJsonConfigReturnBaseURL(Context context, String fileName) {
        Schools schools = readJsonConfigurationFile(context, fileName);
        // The base URL comes from the first school only; a file with no schools fails here.
        Guard.AssertIsTrue(0 < schools.schools.size());
        return schools.schools.get(0).cms_url;
    }

    /**
     * A copy of the given schools without their disabled menu items.
     */
    public static Schools filterOutDisabledMenuItems(Schools schools) {
        Guard.AssertIsNotNull(schools);
        Gson gson = new Gson();
        // Round-tripping through JSON builds a deep copy, so removing items from the copy leaves
        // the caller's Schools untouched.
        Schools outSchools = gson.fromJson(gson.toJson(schools), Schools.class);
        for (School school : outSchools.schools) {
            if (school.menu == null) continue;
            List<Menu> menuListFiltered = new ArrayList<>();
            for (Menu menuItem : school.menu) {
                // Only the exact string "True" removes an item; "true", "False" or a null value
                // keep it.
                if (!"True".equals(menuItem.disabled)) {
                    menuListFiltered.add(menuItem);
                }
            }
            school.menu = menuListFiltered;
        }
        return outSchools;
    }

    public static void assertApplicationConfigurationIsValid(CoreDataSupplier supplier, Context context) {
        Guard.AssertIsNotNull(supplier);
        Guard.AssertIsNotNull(context);

        // Manifest and notification-image checks run first, before any per-school check.
        ResultGuard.AssertResultIsSuccessful(PushNotificationsToolbox.areNotificationsConfiguredCorrectlyInAndroidManifest(context));
        ResultGuard.AssertResultIsSuccessful(PushNotificationsToolbox.isNotificationImageConfiguredCorrectly(context));

        for (School school : supplier.getJsonConfig().schools) {
            // school_id must parse as an integer greater than 1: "12" passes, while "1" fails the
            // assertion. A non-numeric id makes parseInt throw NumberFormatException.
            Guard.AssertIsTrue(1 < Integer.parseInt(school.school_id), "Invalid school_id [" + school.school_id + "] in config.json");
            Guard.AssertIsTrue(school.cms_url.startsWith("https://"), "cms_url must start with https:// in config.json");
            Guard.AssertIsNotNull(school.color_codes, "color_codes is missing in config.json");
            // Each school needs two drawables named after its id; for school_id "12" these are
            // app_menu_header_12 and menu_background_12.
            for (String imageName : new String[]{"app_menu_header_" + school.school_id, "menu_background_" + school.school_id}) {
                Guard.AssertIsTrue(getResourceIdFromString(context, imageName).isSuccess(), "Could not find image [" + imageName + "].");
            }
        }
    }

    /**
     * The id of the drawable with the given name.
     */
    public static Result<Integer> getResourceIdFromString(Context context, String name) {
        Guard.AssertIsNotNull(context);
        // getIdentifier returns 0 when no drawable has that name, which is turned into a Failure
        // below.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (0 == id) {
            return new Failure<>("No drawable resource named [" + name + "]");
        }
        return new Success<>(id);
    }

    public static boolean isNonEmptyString(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isDoubleString(String value) {
        if (value == null) return false;
        try {
            // Any text Double.parseDouble accepts counts, including surrounding spaces, "NaN" and
            // "Infinity"; "52.37" is true and "abc" is false.
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A random integer between min and max, both inclusive.
     */
    public static int randInt(int min, int max) {
        // nextInt(max - min + 1) gives 0 to max - min, shifted by min: randInt(1, 6) draws
        // nextInt(6), 0 to 5, and returns 1 to 6. max must not be less than min, as a non-positive
        // bound makes nextInt throw IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }
}
