/*
 * Drives the app from the main menu into the Facility Info screens under Robolectric and checks
 * what they show against the CMS data the tests expect. The first test opens the list and taps one
 * facility. It then reads three things from the info screen in turn: its text with today's hours,
 * the expandable week list, and the map's marker and camera. The second test pushes the info
 * screen through a pause and resume with the fragment manager and checks that the week list still
 * has six entries. Both tests wait on AppRun between steps, because lists, screens and the map
 * fill in asynchronously.
 */
package com.peldano.fragment.facilities;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.peldano.AppRun;
import com.peldano.MainMenuActivity;
import com.peldano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.Calendar;
import java.util.Collections;

import device.ShadowGoogleMap;

@RunWith(RobolectricTestRunner.class)
public class FacilitiesTest {
    @Test
    public void theFacilityInfoTileListsTheCmsFacilitiesAndATapShowsTheFacilitysInfoAndPlaceOnTheMap() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment facilities = AppRun.openTile(activity, "Facility Info");
        ListView list = facilities.getView().findViewById(R.id.facilities_list_view);
        // The list fills only after the CMS answer arrives, so its text is read once both facility
        // rows exist.
        AppRun.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Facilities\nAquatic & Fitness Center\nNorth Grounds Recreation Center\n", AppRun.shownText(facilities.getView()));

        // Position 1 is the second row, so the info screen that follows belongs to that facility.
        list.performItemClick(list.getChildAt(1), 1, 0);
        FacilitiesInfoFragment info = AppRun.waitForScreen(activity, FacilitiesInfoFragment.class);
        AppRun.waitFor(() -> !info.getView().isLayoutRequested());
        String[] hours = {"Closed", "7:00 AM - 10:00 PM", "7:00 AM - 10:00 PM", "7:00 AM - 10:00 PM", "7:00 AM - 10:00 PM",
                "7:00 AM - 8:00 PM", "9:00 AM - 6:00 PM"};
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so today - 1 indexes
        // hours from 0 (Sunday, "Closed"), and the day name list is read with the same index.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String header = FacilitiesDayData.getData().get(today - 1) + ": " + hours[today - 1] + "\n";
        assertEquals("North Grounds Recreation Center\n" + header
                        + "450 Massie Road, Charlottesville, VA 22903\n434-555-0102\nngrc@example.edu\nWebsite\n",
                AppRun.shownText(info.getView()));

        // the list: the other six days of the week, from tomorrow
        ExpandableListView week = info.getView().findViewById(R.id.time_expandable_list);
        // The group header already shows today's line, which is why the expected text below starts
        // with header before the six child rows.
        week.expandGroup(0);
        AppRun.waitFor(() -> !info.getView().isLayoutRequested());
        StringBuilder days = new StringBuilder(header);
        // The loop wraps past Saturday with i % 7: on a Wednesday (today = 4), i runs 4..9 and
        // gives indexes 4, 5, 6, 0, 1, 2, which is Thursday round to Tuesday.
        for (int i = today; i < today + 6; i++) {
            String day = FacilitiesDayData.getData().get(i % 7);
            days.append(day + "\n" + day + ": " + hours[i % 7] + "\n");
        }
        assertEquals(days.toString(), AppRun.shownText(week));

        // A one-slot array lets the async map callback hand the map out of the lambda, because a
        // lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) info.getView().findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppRun.waitFor(() -> map[0]);
        LatLng ngrc = new LatLng(38.0527, -78.5106);
        // There must be exactly one marker, at the facility's coordinates, and the camera must be
        // centred on it at the screen's zoom with zero tilt and zero bearing.
        assertEquals(Collections.singletonList(ngrc), ((ShadowGoogleMap) Shadow.extract(map[0])).getMarkerPositions());
        assertEquals(new CameraPosition(ngrc, FacilitiesInfoFragment.ZOOM_LEVEL, 0, 0), map[0].getCameraPosition());
    }

    @Test
    public void theWeekListKeepsItsSixDaysWhenTheInfoScreenIsResumedAgain() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment facilities = AppRun.openTile(activity, "Facility Info");
        ListView list = facilities.getView().findViewById(R.id.facilities_list_view);
        AppRun.waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        FacilitiesInfoFragment info = AppRun.waitForScreen(activity, FacilitiesInfoFragment.class);
        FragmentManager manager = activity.getSupportFragmentManager();
        // Capping the lifecycle at STARTED pauses the screen and raising it to RESUMED resumes it,
        // so the week list is rebuilt on a view that already exists; it must still hold six days,
        // not more.
        manager.beginTransaction().setMaxLifecycle(info, Lifecycle.State.STARTED).commitNow();
        manager.beginTransaction().setMaxLifecycle(info, Lifecycle.State.RESUMED).commitNow();
        ExpandableListView week = info.getView().findViewById(R.id.time_expandable_list);
        assertEquals(6, week.getExpandableListAdapter().getChildrenCount(0));
    }
}
