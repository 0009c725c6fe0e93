/*
 * Checks that six list screens end with an empty list and a hidden spinner when their CMS data is
 * missing or empty. One helper edits each screen's file under CmsStandInProcess.DATA, opens its
 * tile from the main menu, waits for the progress view to go, counts the list's rows, returns to
 * the menu and restores the file.
 */
package com.peldano.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** Clubs, Programs, Closures, Facilities, Intramurals and Occupancy when the CMS refuses their data or sends none. */
@RunWith(RobolectricTestRunner.class)
public class CmsRefusalTest {
    /**
     * Maps each tile's title to its data file relative to CmsStandInProcess.DATA; a LinkedHashMap
     * opens the screens in the order listed.
     */
    private static final Map<String, String> FILES = new LinkedHashMap<>();

    static {
        FILES.put("Club Sports", "117/download/Clubs.json");
        FILES.put("Programs", "117/download/Programs.json");
        FILES.put("Closures", "117/download/EventClosures.json");
        FILES.put("Facility Info", "117/download/Facilities.json");
        FILES.put("Intramurals", "117/download/Intramurals.json");
        FILES.put("Occupancy", "117/occupancy-stats.json");
    }

    /** Opens each screen with its file changed (null: taken away, so the CMS answers 404) and checks it settles empty. */
    private void eachScreenSettlesEmpty(byte[] content) throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        for (Map.Entry<String, String> screen : FILES.entrySet()) {
            File file = new File(CmsStandInProcess.DATA, screen.getValue());
            // The original bytes are read before any change, so the finally block can put the file
            // back whether the edit, the screen or the assertion fails.
            byte[] original = Files.readAllBytes(file.toPath());
            try {
                if (content == null) {
                    Files.delete(file.toPath());
                } else {
                    Files.write(file.toPath(), content);
                }
                Fragment shown = AppRun.openTile(activity, screen.getKey());
                View progress = shown.getView().findViewById(R.id.custom_progress);
                AppRun.waitFor(() -> progress.getVisibility() == View.GONE);
                AdapterView<?> list = findList(shown.getView());
                // A list that never received an adapter counts as zero rows, as does one whose
                // adapter is empty.
                assertEquals(screen.getKey(), 0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
                // Popping back returns to the main menu so the next tile can be opened from it.
                activity.getSupportFragmentManager().popBackStackImmediate();
            } finally {
                Files.write(file.toPath(), original);
            }
        }
    }

    /**
     * Returns the first of the six screens' list views found inside the given view, and fails the
     * test if none is there.
     */
    private static AdapterView<?> findList(View view) {
        for (int id : new int[]{R.id.clubs_list_view, R.id.programs_list_view, R.id.closures_list_view,
                R.id.facilities_list_view, R.id.intramurals_list_view, R.id.occupancy_list_view}) {
            if (view.findViewById(id) != null) {
                return view.findViewById(id);
            }
        }
        throw new AssertionError("no list");
    }

    @Test
    public void aRefusalLeavesEachScreenEmptyWithItsProgressHidden() throws Exception {
        eachScreenSettlesEmpty(null);
    }

    @Test
    public void anEmptyAnswerLeavesEachScreenEmptyWithItsProgressHidden() throws Exception {
        eachScreenSettlesEmpty(new byte[0]);
    }
}
