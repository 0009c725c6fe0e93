/*
 * Shows each facility's occupancy for the selected school, fetched through Retrofit, with the
 * facilities the user has starred listed first. Starred facility ids are kept in a local database,
 * opened in onActivityCreated and closed in onDestroyView. Each read or write runs as a Runnable
 * on a new thread, and the UI thread joins that thread before it continues. pullData fills
 * mOccupancyStats, and loadUIData splits and sorts it into a new adapter. updateSavedOccupancies
 * toggles a star and rebuilds the list from the stored response.
 */
package com.peldano.fragment.occupancy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.OccupancyListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.notifications.NotificationDbToolbox;
import com.peldano.model.School;
import com.peldano.model.occupancy.Occupancy;
import com.peldano.model.occupancy.OccupancyResponse;
import com.peldano.model.persistance.SQLPersistenceDatabase;
import com.peldano.util.Guard;
import com.peldano.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the occupancy statistics of the facilities of the selected school.
 */

public class OccupancyFragment extends BaseFragment {

    public static final String FEATURE_TAG = "Occupancy";
    public static final String TAG = "OccupancyFragment";
    OccupancyListAdapter adapter;
    /**
     * The last successful response, which loadUIData and every reload read, so it must be set
     * before they run.
     */
    OccupancyResponse mOccupancyStats;
    School mSelectedSchool;
    RelativeLayout mCustomProgress;

    protected ListView occupanciesListView;
    protected Toolbar toolbar;
    protected ImageView starImageView;
    protected TextView toolbar_title;

    protected SwipeRefreshLayout mSwipeRefresh;
    boolean isShowing;
    /**
     * One handle for the lifetime of the fragment's view, passed to every Runnable, none of which
     * closes it.
     */
    private SQLPersistenceDatabase occupancyDatabase;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opened through the same helper the notification classes use.
        occupancyDatabase = NotificationDbToolbox.getNotificationDb(RecdApplication.getAppContext());
        pullData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the handle opened in onActivityCreated. A response that arrives afterwards is
        // dropped by the isResumed check before it reaches the database.
        occupancyDatabase.close();
    }

    private void loadUIData() {
        // Blocks the UI thread until the database read finishes.
        List<String> savedOccupancies = getSavedOccupancies();
        List<Occupancy> allOccupancies = mOccupancyStats.value.facilityOccupancyStats;
        List<Occupancy> savedFacilities = new ArrayList<>();
        List<Occupancy> notSavedFacilities = new ArrayList<>();

        for (Occupancy o : allOccupancies) {
            // contains compares with equals, so ids match by value.
            if (savedOccupancies.contains(o.facilityId)) {
                savedFacilities.add(o);
            } else {
                notSavedFacilities.add(o);
            }
        }

        // Each group is sorted separately and then appended, which keeps every starred facility
        // above every unstarred one whatever its fullness. For example, a starred facility at 10%
        // and an unstarred one at 90% are listed in that order.
        Collections.sort(notSavedFacilities, new OccupancySorter());
        Collections.sort(savedFacilities, new OccupancySorter());
        savedFacilities.addAll(notSavedFacilities);
        // On each load or toggle a new adapter replaces the old one, and it also receives the
        // saved ids and the response's three display flags.
        adapter = new OccupancyListAdapter(getActivity(), R.layout.layout_occupancy_item, savedFacilities,
                                           savedOccupancies, this, mOccupancyStats.value.isDisplayNumeric,
                                           mOccupancyStats.value.isDisplayPercentage,
                                           mOccupancyStats.value.isDisplayVisual);
        occupanciesListView.setAdapter(adapter);
    }

    private List<String> getSavedOccupancies() {
        GetSavedOccupancies getSavedOccupancies = new GetSavedOccupancies(occupancyDatabase);
        Thread thread = new Thread(getSavedOccupancies);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the join stops early, and getFacilityId can still return
            // null.
            e.printStackTrace();
        }
        return getSavedOccupancies.getFacilityId();
    }

    public void updateSavedOccupancies(Occupancy occupancy) {
        // findViewById on the root returns the first view that carries this id.
        starImageView = (ImageView) getView().findViewById(R.id.occupancy_star_container);
        List<String> occupancies = getSavedOccupancies();
        // Re-reads the database rather than the adapter's list, so the toggle follows the stored
        // state.
        Boolean exists = checkIfExists(occupancies, occupancy.facilityId);
        // A saved id is deleted and shown with an empty star. An unsaved id is inserted and shown
        // with a filled star.
        if (exists) {
            deleteOccupancy(occupancy.facilityId);
            starImageView.setImageResource(R.drawable.star);
        } else {
            saveOccupancy(occupancy.facilityId);
            starImageView.setImageResource(R.drawable.star_fill);
        }
        // Rebuilds the list so the toggled facility moves between the starred and unstarred
        // groups.
        reloadOccupancyList();
    }

    private void reloadOccupancyList() {
        occupanciesListView.invalidate();
        loadUIData();
    }

    /**
     * A linear search using equals, so value must be non-null or equals throws.
     */
    private Boolean checkIfExists(List<String> array, String value) {
        for (String s : array) {
            if (value.equals(s)) {
                return true;
            }
        }
        return false;
    }


    private void saveOccupancy(String facilityId) {
        // Like the read, the insert runs on its own thread and the UI thread waits for it.
        SaveOccupancy saveOccupancy = new SaveOccupancy(facilityId, occupancyDatabase);
        Thread thread = new Thread(saveOccupancy);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void deleteOccupancy(String facilityId) {
        DeleteSavedOccupancy deleteSavedOccupancies = new DeleteSavedOccupancy(facilityId, occupancyDatabase);
        Thread thread = new Thread(deleteSavedOccupancies);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_frag_occupancy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        occupanciesListView = (ListView) view.findViewById(R.id.occupancy_list_view);
        starImageView = (ImageView) view.findViewById(R.id.occupancy_star_container);
        mCustomProgress = (RelativeLayout) view.findViewById(R.id.custom_progress);
        this.mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullData();
            }
        });
        Guard.AssertIsNotNull(mSelectedSchool);
    }

    @Override
    protected void hideProgressBar() {
        if (mCustomProgress != null) {
            isShowing = false;
            mCustomProgress.setVisibility(View.GONE);
        }
    }

    private void pullData() {
        // The school id comes from the inherited school field. The call is queued, and Retrofit on
        // Android delivers its callbacks on the main thread.
        Call<OccupancyResponse> call = RecdApplication.getRestAPIService().getOccupancyStats(school.school_id);
        call.enqueue(new Callback<OccupancyResponse>() {
            @Override
            public void onResponse(Call<OccupancyResponse> call, Response<OccupancyResponse> response) {
                // A response that arrives while the fragment is not resumed is dropped without
                // touching views or the database, and the indicators are left as they are.
                if (!isResumed()) {
                    // TODO: we got response after the app was backgrounded.
                    return;
                }
                // A null body, as Retrofit returns for a non-success status, keeps the previous
                // data on screen.
                if (response.body() != null) {
                    mOccupancyStats = response.body();
                    loadUIData();
                }
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<OccupancyResponse> call, Throwable t) {
                Log.d(TAG, "message " + t.getMessage());
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
                // Guard.Fail is reached only in a development environment. Anywhere else a failure
                // just logs and stops the indicators.
                if (Util.isDevelopmentEnvironment(getContext())) {
                    Guard.Fail(t.toString());
                }
            }
        });
    }

    @Override
    protected String getScreenTitle() {
        return "Occupancies";
    }

    public static class OccupancySorter implements Comparator<Occupancy> {
        /**
         * Sorts by Occupancy descending.
         *
         * @param lhs first occupancy
         * @param rhs second occupancy
         * @return 1 if rhs is fuller, -1 if lhs is fuller, name order if both are equally full.
         */
        @Override
        public int compare(Occupancy lhs, Occupancy rhs) {
            // Example: 30 of 60 gives 0.5 and 45 of 50 gives 0.9. Because rPercentage is greater,
            // compare returns 1 and the fuller facility sorts first.
            double lPercentage = getPercentage(lhs);
            double rPercentage = getPercentage(rhs);
            // This is exact double equality. Ratios such as 1/2 and 2/4 both give exactly 0.5 and
            // fall through to name order.
            if (lPercentage == rPercentage) {
                return lhs.facilityName.compareTo(rhs.facilityName);
            } else {
                return ((rPercentage > lPercentage) ? 1 : -1);
            }
        }

        public double getPercentage(Occupancy occupancy) {
            // A zero capacity counts as 0 instead of producing Infinity or NaN, so such facilities
            // sort with the empty ones.
            if (occupancy.maximumOccupancy == 0) {
                return 0;
            }
            return Double.valueOf(occupancy.count) / Double.valueOf(occupancy.maximumOccupancy);
        }
    }
}
