/*
 * Holds process-wide app state in static fields: a core data supplier created once, an in-memory
 * CMS cache, a notifications database opened on first use, and config data per school keyed by
 * school id. The user token is not kept in a field here; it is written to and read from the
 * application's user settings. Callers must run initializeCoreDataCache before
 * getCoreDataSupplier, and isCoreDataSupplierInitialized lets them check that first. Everything in
 * the static fields lasts only as long as the process.
 */
package com.peldano.mutable_shell;

import android.content.Context;

import com.peldano.RecdApplication;
import com.peldano.cache.ICache;
import com.peldano.cache.InMemoryCache;
import com.peldano.fragment.notifications.NotificationDbToolbox;
import com.peldano.immutable_core.ImmutableConfigData;
import com.peldano.model.persistance.SQLPersistenceDatabase;
import com.peldano.service.UserSettings;
import com.peldano.util.Guard;

import java.util.HashMap;

/**
 * Store application specific data.
 * Most data is stored in static variables - it will last only as long as the process running.
 */
public class GlobalData {

    private static SQLPersistenceDatabase notificationsDb = null;

    private static String userFusionToken = "";

    private static ICache cmsDataCache = new InMemoryCache();

    /**
     * Supplier of the core app data
     */
    private static CoreDataSupplier coreDataSupplier = null;

    /**
     * Initialize the core data supplier; may only be called once
     */
    public static void initializeCoreDataCache(Context context) {
        // A second call fails this guard rather than replacing the supplier that already exists.
        Guard.AssertIsTrue(coreDataSupplier == null);
        coreDataSupplier = new CoreDataSupplier(context);
    }

    public static CoreDataSupplier getCoreDataSupplier() {
        Guard.AssertIsTrue(coreDataSupplier != null, "coreDataCache has not yet been initialized");
        return coreDataSupplier;
    }

    public static boolean isCoreDataSupplierInitialized() {
        return (coreDataSupplier != null);
    }

    public static ICache getCmsDataCache() {
        return cmsDataCache;
    }

    public static SQLPersistenceDatabase getNotificationsDb(Context currentContext) {
        // Opened on the first request; later calls return the same database and ignore the context
        // they pass.
        if (notificationsDb == null) {
            notificationsDb = NotificationDbToolbox.getNotificationDb(currentContext);
        }
        return notificationsDb;
    }

    public static void setUserFusionToken(String token) {
        // An empty token fails the guard, because getUserFusionToken uses the empty string to mean
        // that no token is stored.
        Guard.AssertIsTrue(token.length() > 0);
        RecdApplication.getUserSettings().SetValue(UserSettings.Keys.Token, token);
    }

    public static String getUserFusionToken() {
        UserSettings settings = RecdApplication.getUserSettings();
        // When no token has been stored, the empty string is returned rather than null, so callers
        // can test the length.
        if (settings.IsExistingKey(UserSettings.Keys.Token)) {
            return settings.GetValue(UserSettings.Keys.Token);
        }
        return "";
    }

    /**
     * Config data for each school.
     */
    private static HashMap<Integer, ImmutableConfigData> configData = new HashMap<>();

    /**
     * schoolId is the key.
     */
    public static void setConfigDataForSchool(int schoolId, ImmutableConfigData data) {
        Guard.AssertIsTrue(schoolId > 0);
        Guard.AssertIsNotNull(data);
        // The map key must equal the id inside the data; a later put with the same id replaces the
        // earlier entry.
        Guard.AssertIsTrue(schoolId == data.schoolId);
        Guard.AssertIsTrue(configData != null);
        configData.put(schoolId, data);
    }

    public static ImmutableConfigData getConfigDataForSchool(int schoolId) {
        Guard.AssertIsTrue(schoolId > 0);
        Guard.AssertIsNotNull(configData.containsKey(schoolId));
        return configData.get(schoolId);
    }

    public static int getCurrentSchoolId() {
        // Delegates to the application object; no school id is stored in this class.
        return RecdApplication.getCurrentSchoolId();
    }
}
