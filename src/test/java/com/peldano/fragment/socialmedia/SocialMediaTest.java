/*
 * Checks that the Social Media tile lists the configured accounts by name in order and that
 * tapping one starts an ACTION_VIEW intent for that account's link.
 */
package com.peldano.fragment.socialmedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.MainMenuActivity;
import com.peldano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaTest {
    @Test
    public void theSocialMediaTileListsTheSchoolsAccountsAndOpensTheTappedOne() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "Social Media");

        assertEquals("Social Media", ((TextView) screen.getView().findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = screen.getView().findViewById(R.id.social_media_list_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter and its text_name view read, so the names are
            // compared in list order.
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_name)).getText().toString());
        }
        assertEquals(List.of("Facebook", "Twitter", "Instagram"), shown);

        // Taps the third row, position 2, passing the position as the row id too.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.instagram.com/uvarec", page.getDataString());
    }
}
