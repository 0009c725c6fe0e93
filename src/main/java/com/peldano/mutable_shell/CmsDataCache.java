/*
 * Returns a school's notifications, served from a shared cache for up to 600 seconds and otherwise
 * downloaded from the CMS. A stale or missing entry leads to a download when online, then a second
 * cache read so that data stored by another caller meanwhile wins; only when that read is also
 * stale does the method store its own result, falling back to the stale cached value or an empty
 * list. Every path shown returns a Success.
 */
package com.peldano.mutable_shell;

import android.content.Context;

import com.peldano.cache.ICache;
import com.peldano.model.notifications.Notifications;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.util.ArrayList;
import java.util.Date;

public class CmsDataCache {
    public static final int CACHE_TIMEOUT_IN_SECONDS = 600;

    public static Result<Notifications> getNotifications(Context currentContext, ICache cache, int schoolId) {
        return getNotifications(currentContext, cache, schoolId, false);
    }

    public static Result<Notifications> getNotifications(Context currentContext, ICache cache, int schoolId, boolean forceDataRefresh) {
        Guard.AssertIsNotNull(currentContext);
        Guard.AssertIsNotNull(cache);
        Guard.AssertIsTrue(schoolId > 0);
        // Must run off the UI thread because the miss path downloads synchronously.
        Guard.AssertIsTrue(!UiToolbox.isUiThread());

        final String cacheKey = "CMS_Notification_school_" + schoolId;
        // Captured once so both freshness checks measure against the time this call started.
        final Date currentDateTime = ICache.getCurrentDateTime();

        if (forceDataRefresh) {
            // Removing the entry forces the first freshness check to fail and a download to be
            // tried.
            cache.remove(cacheKey);
        }

        final Result<ICache.CachedValue> cachedValueResult = cache.get(cacheKey);
        // Fresh means a difference under 600 seconds: 599 serves the cached value, 600 goes on to
        // download.
        if (cachedValueResult.isSuccess()
                && ICache.calcDateDiffInSeconds(currentDateTime, cachedValueResult.getResult().getCachedDate()) < CACHE_TIMEOUT_IN_SECONDS) {
            return new Success<>((Notifications)cachedValueResult.getResult().getValue());
        } else {
            Notifications notifications = null;

            if (NetworkToolbox.IsConnectedToInternet(currentContext)) {
                Result<Notifications> notificationsRes = CmsDataDownloader.downloadNotificationsData(currentContext, schoolId);
                if (notificationsRes.isSuccess()) {
                    notifications = notificationsRes.getResult();
                }
            }

            // Check if the cache was updated while we were downloading data from the web site.
            final Result<ICache.CachedValue> cachedValueResult2 = cache.get(cacheKey);
            if (cachedValueResult2.isSuccess()
                    && ICache.calcDateDiffInSeconds(currentDateTime, cachedValueResult2.getResult().getCachedDate()) < CACHE_TIMEOUT_IN_SECONDS) {
                // Cache was updated, so return that data.
                return new Success<>((Notifications)cachedValueResult2.getResult().getValue());
            } else {
                // Cache was not updated, therefore our downloaded data (if any) is needed.
                Notifications notificationsToLoadIntoCache = new Notifications();
                notificationsToLoadIntoCache.notifications = new ArrayList<>();
                if (cachedValueResult2.isSuccess()) {
                    notificationsToLoadIntoCache = (Notifications) cachedValueResult2.getResult().getValue();
                }
                // Download failed or there was no connection, so the stale cached value, or an
                // empty list if none exists, is stored and returned.
                if (notifications == null) {
                    notifications = notificationsToLoadIntoCache;
                }
                cache.add(cacheKey, notifications);

                return new Success<>(notifications);
            }
        }
    }
}
