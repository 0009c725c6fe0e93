/*
 * Checks the Occupancy tile: facilities ordered by fullness, and a star that pins facilities to
 * the top and is kept across app restarts. It also checks the CMS flags that switch rows between
 * bars, percentages and counts, and the comparator behind the order. open starts the app afresh
 * and stores the screen in the occupancy field, which list, rows, tapStar and pull all read, so
 * open must run before any of them. Rows are identified by facility name, and the star's drawable
 * resource tells pinned from unpinned.
 */
package com.peldano.fragment.occupancy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.R;
import com.peldano.model.occupancy.Occupancy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OccupancyTest {
    private OccupancyFragment occupancy;

    private OccupancyFragment open() throws Exception {
        occupancy = (OccupancyFragment) AppRun.openTile(AppRun.startToMainMenu(), "Occupancy");
        // Waits for the three facilities and a finished layout, so rows reads settled child views.
        AppRun.waitFor(() -> list().getChildCount() == 3 && !list().isLayoutRequested());
        return occupancy;
    }

    private ListView list() {
        return occupancy.getView().findViewById(R.id.occupancy_list_view);
    }

    /** The facilities shown, top down, a pinned one with "*". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            ImageView star = row.findViewById(R.id.occupancy_star_container);
            // The shadow records which resource the drawable was made from, and that tells a
            // filled star from an empty one.
            int starImage = shadowOf(star.getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.facility_name)).getText() + (starImage == R.drawable.star_fill ? " *" : ""));
        }
        return rows;
    }

    private void tapStar(String facility) throws Exception {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (((TextView) row.findViewById(R.id.facility_name)).getText().toString().equals(facility)) {
                row.findViewById(R.id.occupancy_star_container).performClick();
                // A tap re-sorts the list, so the layout must settle before rows is read again.
                AppRun.waitFor(() -> !list().isLayoutRequested());
                return;
            }
        }
        // Fails the test when the facility is not shown, instead of tapping nothing.
        throw new AssertionError("no row " + facility);
    }

    @Test
    public void theOccupancyTileShowsTheFacilitiesByFullnessAndTheStarKeepsOneOnTopAcrossRestarts() throws Exception {
        open();
        // The progress indicator is hidden once the data has loaded.
        assertEquals(View.GONE, occupancy.getView().findViewById(R.id.custom_progress).getVisibility());
        assertEquals(Arrays.asList("NGRC Weight Room", "AFC Fitness Floor", "AFC Pool"), rows());
        assertEquals("Occupancies\nNGRC Weight Room\nFavourite\nAFC Fitness Floor\nFavourite\nAFC Pool\nFavourite\n", AppRun.shownText(occupancy.getView()));

        tapStar("AFC Pool");
        assertEquals(Arrays.asList("AFC Pool *", "NGRC Weight Room", "AFC Fitness Floor"), rows());

        // Starting the app again must bring the pin back from storage, so the pool stays first.
        open();
        assertEquals(Arrays.asList("AFC Pool *", "NGRC Weight Room", "AFC Fitness Floor"), rows());
    }

    @Test
    public void pinnedFacilitiesComeFirstEachPartByFullnessAndUnpinningPutsOneBack() throws Exception {
        open();
        tapStar("AFC Pool");
        tapStar("AFC Fitness Floor");
        // Pinned facilities form their own part and are sorted by fullness like the rest: the
        // fitness floor, ahead of the pool in the unpinned order, comes first here too.
        assertEquals(Arrays.asList("AFC Fitness Floor *", "AFC Pool *", "NGRC Weight Room"), rows());

        tapStar("AFC Fitness Floor");
        // Once unpinned, the fitness floor goes back to its place by fullness, below the weight
        // room.
        assertEquals(Arrays.asList("AFC Pool *", "NGRC Weight Room", "AFC Fitness Floor"), rows());
        // The screen's database is read by reflection and queried on a thread that is joined
        // before the result is read; only one id stays saved.
        GetSavedOccupancies saved = new GetSavedOccupancies(ReflectionHelpers.getField(occupancy, "occupancyDatabase"));
        Thread query = new Thread(saved);
        query.start();
        query.join();
        assertEquals(Arrays.asList("f-203"), saved.getFacilityId());
    }

    @Test
    public void theCmsDisplayFlagsChooseBarsPercentagesOrCountsAndAPullRefreshesThem() throws Exception {
        // Edits the stats file under CmsStandInProcess.DATA for school 117 and restores the
        // original text in finally, so later tests see unchanged data even if an assertion fails.
        File stats = new File(CmsStandInProcess.DATA, "117/occupancy-stats.json");
        String original = new String(Files.readAllBytes(stats.toPath()), "UTF-8");
        try {
            open();
            Files.write(stats.toPath(), original.replace("\"isDisplayVisual\": true", "\"isDisplayVisual\": false").getBytes("UTF-8"));
            pull();
            // With isDisplayVisual off and percentages on, the row shows a count of 72 against a
            // maximum of 80 as 90%, and the bar reads 90.
            assertEquals("NGRC Weight Room\nCurrent Occupancy: 90%\nMax Occupancy: 80\nFavourite\n", AppRun.shownText(list().getChildAt(0)));
            assertEquals(90, ((ProgressBar) list().getChildAt(0).findViewById(R.id.progress_bar)).getProgress());

            Files.write(stats.toPath(), original.replace("\"isDisplayVisual\": true", "\"isDisplayVisual\": false")
                    .replace("\"isDisplayPercentage\": true", "\"isDisplayPercentage\": false").getBytes("UTF-8"));
            pull();
            // With both flags off, the raw count 72 is shown next to the maximum 80.
            assertEquals("NGRC Weight Room\nCurrent Occupancy: 72\nMax Occupancy: 80\nFavourite\n", AppRun.shownText(list().getChildAt(0)));
        } finally {
            Files.write(stats.toPath(), original.getBytes("UTF-8"));
        }
    }

    private void pull() throws Exception {
        SwipeRefreshLayout swipe = occupancy.getView().findViewById(R.id.swipe_container);
        Object before = list().getAdapter();
        // The refresh listener is a private field, so the pull is simulated by turning refreshing
        // on and calling onRefresh directly.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // A new adapter, refreshing off and a settled layout together mean the reloaded data is on
        // screen.
        AppRun.waitFor(() -> list().getAdapter() != before && !swipe.isRefreshing() && !list().isLayoutRequested());
    }

    @Test
    public void theSorterPutsTheFullestFirstTiesByNameAndAFacilityWithoutMaximumLast() {
        List<Occupancy> facilities = new ArrayList<>(Arrays.asList(new Gson().fromJson("["
                + "{'facilityName': 'Pool', 'facilityId': 'a', 'count': 10, 'maximumOccupancy': 0},"
                + "{'facilityName': 'Track', 'facilityId': 'b', 'count': 5, 'maximumOccupancy': 10},"
                + "{'facilityName': 'Courts', 'facilityId': 'c', 'count': 20, 'maximumOccupancy': 40},"
                + "{'facilityName': 'Gym', 'facilityId': 'd', 'count': 9, 'maximumOccupancy': 10}]", Occupancy[].class)));
        // Fullness is count / maximum: Gym 9/10 = 0.9, Courts 20/40 = 0.5, Track 5/10 = 0.5, and
        // Pool, with maximum 0, goes last. Courts and Track tie at 0.5, so they are ordered by
        // name.
        facilities.sort(new OccupancyFragment.OccupancySorter());
        List<String> names = new ArrayList<>();
        facilities.forEach(o -> names.add(o.facilityName));
        assertEquals(Arrays.asList("Gym", "Courts", "Track", "Pool"), names);
    }
}
