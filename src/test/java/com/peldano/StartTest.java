/*
 * Starts the app from its launcher in two setups. Normally, the main menu must list the CMS's
 * tiles and the device token must reach the server. With Play services shadowed as needing an
 * update, some dialog must appear, and the start must still reach the main menu.
 */
package com.peldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.GridView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.firebase.iid.FirebaseInstanceId;
import com.peldano.model.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theLauncherOpensTheMainMenuWithTheCmsTilesAndRegistersThisDevice() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();

        GridView grid = activity.findViewById(R.id.menuList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((Menu) grid.getAdapter().getItem(i)).title);
        }
        assertTrue(titles.toString(), titles.contains("Register Online"));
        // Equal counts mean every tile has a laid-out child view, none left off-screen.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());

        String token = FirebaseInstanceId.getInstance().getToken();
        // Polls the server's record of requests until one holds this token as its devicetoken JSON
        // field.
        AppRun.waitFor(() -> CmsStandInProcess.received().contains("\"devicetoken\":\"" + token + "\""));
    }

    @Test
    @Config(shadows = StartTest.OutdatedPlayServices.class)
    public void withOutdatedPlayServicesTheStartOffersTheUpdateAndOpensTheMainMenu() throws Exception {
        AppRun.startToMainMenu();
        // Only proves that a dialog was shown, not which one.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /** This device's Play services need an update. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class OutdatedPlayServices {
        /**
         * Robolectric swaps in this static method, so every availability check in the test reports
         * that an update is required.
         */
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
    }
}
