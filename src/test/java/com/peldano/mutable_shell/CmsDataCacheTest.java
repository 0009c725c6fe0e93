/*
 * Checks how CmsDataCache.getNotifications keeps and refreshes the CMS notifications, using the
 * data under CmsStandInProcess.DATA and a fresh InMemoryCache for each test. The helper age moves
 * a cached copy back in time so expiry can be tested without waiting, and the notifications file
 * is edited and put back in finally. ids makes each call on a separate executor thread and blocks
 * for the result.
 */
package com.peldano.mutable_shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.peldano.CmsStandInProcess;
import com.peldano.cache.ICache;
import com.peldano.cache.InMemoryCache;
import com.peldano.model.notifications.Notification;
import com.peldano.model.notifications.Notifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The notifications from the CMS, kept ten minutes; a forced refresh or an expired copy downloads them again. */
@RunWith(RobolectricTestRunner.class)
public class CmsDataCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final InMemoryCache cache = new InMemoryCache();

    /** The ids of the notifications that getNotifications gives (it runs off the UI thread only). */
    private List<String> ids(int schoolId, boolean refresh) throws Exception {
        // getResult waits for the task, so the call is made on an executor thread, not on the
        // test's main thread.
        Callable<Notifications> call = () -> CmsDataCache.getNotifications(context, cache, schoolId, refresh).getResult();
        List<String> ids = new ArrayList<>();
        for (Notification notification : Executors.newSingleThreadExecutor().submit(call).get().notifications) {
            ids.add(notification.id);
        }
        return ids;
    }

    private void age(int schoolId, int seconds) {
        // The test relies on the cache storing each school's notifications under this key.
        String key = "CMS_Notification_school_" + schoolId;
        ICache.CachedValue cached = cache.get(key).getResult();
        // The cached date is moved back by the given seconds; 1000L keeps the product in long,
        // e.g. 601 seconds becomes 601000 ms.
        cache.add(key, new ICache.CachedValue(cached.getValue(), new Date(cached.getCachedDate().getTime() - seconds * 1000L)));
    }

    @Test
    public void theCopyServesTenMinutesThenOrOnARefreshTheCmsIsAskedAgain() throws Exception {
        File file = new File(CmsStandInProcess.DATA, "117/download/notifications.json");
        String sample = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        try {
            // The first call fills the cache from the file.
            assertEquals(List.of("9003", "9002", "9001"), ids(117, false));
            Files.write(file.toPath(), sample.replace("\"9003\"", "\"9004\"").getBytes("UTF-8"));
            // 590 seconds is still inside the ten minutes, so the old copy with 9003 is served
            // although the file now holds 9004.
            age(117, 590);
            assertEquals(List.of("9003", "9002", "9001"), ids(117, false));
            // A forced refresh skips the copy and reads the changed file, which also replaces the
            // cached copy.
            assertEquals(List.of("9004", "9002", "9001"), ids(117, true));

            Files.write(file.toPath(), sample.getBytes("UTF-8"));
            assertEquals(List.of("9004", "9002", "9001"), ids(117, false));
            // Once the file is restored, 9004 stays until the copy is 601 seconds old, just past
            // the 600-second limit.
            age(117, 601);
            assertEquals(List.of("9003", "9002", "9001"), ids(117, false));
        } finally {
            Files.write(file.toPath(), sample.getBytes("UTF-8"));
        }
    }

    @Test
    public void withoutAnAnswerTheLastCopyStaysElseTheListIsEmpty() throws Exception {
        // School 404 has no data, so with no copy yet the list comes back empty.
        assertEquals("refused: unknown school", List.of(), ids(404, false));

        assertEquals(List.of("9003", "9002", "9001"), ids(117, false));
        age(117, 601);
        // With no active network the expired copy is not replaced, and the last list stays.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("offline", List.of("9003", "9002", "9001"), ids(117, false));
    }
}
