package com.peldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peldano.model.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());

        String token = FirebaseInstanceId.getInstance().getToken();
        AppRun.waitFor(() -> CmsStandInProcess.received().contains("\"devicetoken\":\"" + token + "\""));
    }
}
