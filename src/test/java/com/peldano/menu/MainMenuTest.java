/*
 * Starts the app to its main menu and checks the menu screen: each tile's image and title, the
 * header and background images, the CMS ad and the link a click on it opens, the default banner
 * when the CMS lists no ads, the grid's column count per font scale, and how a reused tile resets.
 * Every tile is opened in turn through AppRun.openTile and closed by backToMenu, which clears
 * dialogs before pressing back so the menu fragment shows again. The ads test rewrites the shared
 * CMS Ads.json and puts the saved bytes back in finally, so later tests read the original sample.
 */
package com.peldano.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.immutable_core.AppConstants;
import com.peldano.model.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /** The screen that MenuFragment.launchFragmentForSelectedMenuItem opens for each functionality type 1-18. */
    private static final String[] SCREEN_OF_TYPE = {null, "ScheduleFragment", "RecClubsFragment", "ProgramsFragment",
            "ClosuresFragment", "NotificationsFragment", "ScheduleFragment", "WebviewFragment", "SocialMediaFragment",
            "FacilitiesListFragment", "FeedbackFragment", "IntramuralsFragment", "BrochureFragment",
            "MultiOptionsFragment", "RssScheduleFragment", "TextRssScheduleFragment", "BarcodeFragment", "RFIDFragment",
            "OccupancyFragment"};

    @Test
    public void theMenuShowsItsImagesAndTheCmsAdAndEachTileOpensTheScreenOfItsType() throws Exception {
        // Granted before the activity starts, so the menu is built with storage read permission
        // already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainMenuActivity activity = AppRun.startToMainMenu();
        GridView grid = activity.findViewById(R.id.menuList);
        // Only the laid-out children are checked here, and child i is matched to adapter item i,
        // which holds while the grid is not scrolled.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.menu_image)).getDrawable());
            assertEquals(((Menu) grid.getAdapter().getItem(i)).title, AppRun.shownText(grid.getChildAt(i)).trim());
        }
        assertNotNull(((ImageView) activity.findViewById(R.id.app_menu_header)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.background_image)).getDrawable());

        ImageView ad = activity.findViewById(R.id.ad_image);
        // The ad image comes in after the menu is shown, so its drawable is read through
        // AppRun.waitFor rather than straight away.
        BitmapDrawable adImage = AppRun.waitFor(() -> (BitmapDrawable) ad.getDrawable());
        assertEquals(64, adImage.getBitmap().getWidth());   // stubs/cms/data/117/download/Ad/1001.png
        // A click on the CMS ad must start an ACTION_VIEW intent carrying the ad's link, read back
        // from the shadow's next started activity.
        ad.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.edu/rec/spring-membership", browser.getDataString());

        // Each pair is kept as one "title: screen" string, such as "Notifications:
        // NotificationsFragment", so the single assertEquals at the end reports every mismatched
        // tile at once.
        List<String> expected = new ArrayList<>(), opened = new ArrayList<>();
        // This loop runs over the adapter's count, so it also covers entries that have no laid-out
        // tile.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Menu entry = (Menu) grid.getAdapter().getItem(i);
            expected.add(entry.title + ": " + SCREEN_OF_TYPE[entry.functionality_type]);
            opened.add(entry.title + ": " + AppRun.openTile(activity, entry.title).getClass().getSimpleName());
            // Each tile is opened from the menu, so the test returns there before opening the next
            // one.
            backToMenu(activity);
        }
        assertEquals(expected, opened);
    }

    /** Back as the user presses it: first on a dialog the screen may show (e.g. a sign-in), then on the screen. */
    private static void backToMenu(MainMenuActivity activity) throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            // A dialog left showing would take the back press, and the menu fragment would not
            // come back into view.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
        activity.onBackPressed();
        AppRun.waitFor(() -> fragments.findFragmentByTag(MenuFragment.TAG).isVisible());
    }

    @Test
    public void withoutCmsAdsTheMenuShowsTheDefaultBanner() throws Exception {
        // The ads list of school 117 is saved here and written back in finally, whatever the
        // assertions do.
        Path ads = CmsStandInProcess.DATA.toPath().resolve("117/download/Ads.json");
        byte[] saved = Files.readAllBytes(ads);
        try {
            Files.write(ads, "{\"ads\": []}".getBytes(StandardCharsets.UTF_8));
            MainMenuActivity activity = AppRun.startToMainMenu();
            ImageView ad = activity.findViewById(R.id.ad_image);
            // The shadow records the resource a drawable was made from, which shows the bundled
            // adbanner is shown in place of a CMS image.
            assertEquals(R.drawable.adbanner, shadowOf(ad.getDrawable()).getCreatedFromResId());
            // performClick returns false when no click listener is set, so the default banner has
            // no link, and no activity may start.
            assertFalse(ad.performClick());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            Files.write(ads, saved);
        }
    }

    @Test
    public void theMenuHasFiveColumnsForSmallFontsFourForNormalAndThreeAboveAScaleOf115() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        GridView grid = activity.findViewById(R.id.menuList);
        android.content.res.Configuration configuration = activity.getResources().getConfiguration();
        // The scales are checked in pairs with the columns below: 0.85 gives 5, 1.0 and 1.15 give
        // 4, and 1.3 gives 3, so 1.15 itself still counts as normal.
        float[] fontScales = {0.85f, 1.0f, 1.15f, 1.3f};
        int[] columns = {5, 4, 4, 3};
        for (int i = 0; i < fontScales.length; i++) {
            configuration.fontScale = fontScales[i];       // the user's font size, as the tile reads it
            grid.getAdapter().getView(0, null, grid);      // a new tile sets the grid's column count
            // The grid is measured at an exact 1080 by 1920 so that it lays out again with the
            // column count the new tile set.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            assertEquals("font scale " + fontScales[i], columns[i], grid.getNumColumns());
        }
    }

    @Test
    public void aRecycledTileTakesTheDescriptionAndDotOfItsNewEntry() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        GridView grid = activity.findViewById(R.id.menuList);
        int position = 0;
        // Finds the first Notification entry; the sample menu needs one, with at least one more
        // entry after it for the next step.
        while (((Menu) grid.getAdapter().getItem(position)).functionality_type != AppConstants.MenuItem.Notification) {
            position++;
        }
        View tile = grid.getChildAt(position), dot = tile.findViewById(R.id.unreadRedDot);
        AppRun.waitFor(() -> dot.getVisibility() == View.VISIBLE);      // the sample's notifications are unread
        Menu other = (Menu) grid.getAdapter().getItem(position + 1);
        // Passing the notifications tile as convertView makes the adapter reuse it for the
        // following entry; that same view must take the new entry's description, "<title>,
        // button.", and hide its unread dot.
        assertEquals(other.title + ", button.", grid.getAdapter().getView(position + 1, tile, grid).getContentDescription());
        assertEquals(View.GONE, dot.getVisibility());
    }
}
