/*
 * Checks the debug-only self-test behind a long press on the main menu's ad image. A build that is
 * not debuggable attaches no long-press listener. A debuggable one runs the self-tests on that
 * press, and the test then checks for uncaught failures on other threads, the requests
 * CmsStandInProcess recorded, the MasterTest finish log and a user setting the smoke test writes.
 */
package com.peldano.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.widget.ImageView;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelfTestTest {
    @Test
    public void thisReleaseBuildOffersNoLongPressOnTheAd() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        // The application here is not flagged debuggable, so the development check must report
        // false before the missing listener proves anything.
        assertFalse(Util.isDevelopmentEnvironment(activity));
        ImageView ad = activity.findViewById(R.id.ad_image);
        assertNull(shadowOf(ad).getOnLongClickListener());
    }

    @Test
    public void aDebuggableBuildRunsMasterTestOnALongPressOnTheAd() throws Exception {
        // The flag is set on the application info before the activity starts, so the ad is wired
        // with its long-press listener when the menu is created.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainMenuActivity activity = AppRun.startToMainMenu();
        ImageView ad = activity.findViewById(R.id.ad_image);
        List<Throwable> threadFailures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Self-tests that throw on other threads would otherwise go unnoticed; collecting their
        // uncaught exceptions lets the assertion below report them. The finally block restores the
        // previous handler so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> threadFailures.add(e));
        try {
            assertTrue(ad.performLongClick());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(threadFailures.toString(), threadFailures.isEmpty());
        // the network self-tests reached the CMS stand-in as https://dev.campus-service.example
        String received = CmsStandInProcess.received();
        for (String request : List.of("GET /api/schools/63/app-menu/android", "download.php?schoolid=63&",
                "register-android?schoolid=47")) {
            assertTrue(request, received.contains(request));
        }
        assertTrue(ShadowLog.getLogsForTag("MasterTest").toString(),
                ShadowLog.getLogsForTag("MasterTest").stream().anyMatch(log -> log.msg.equals("Test - Finish")));
        assertEquals("Value1", RecdApplication.getUserSettings().GetValue("TEST_KEY_GETVALUE_SMOKETEST"));
    }
}
