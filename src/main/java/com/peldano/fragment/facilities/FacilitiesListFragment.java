/*
 * Lists the selected school's facilities fetched from the REST service and opens a detail screen
 * for the one tapped. pullData runs when the activity is created and on each swipe-to-refresh; the
 * first response with a body is kept in facilities, and later calls rebuild the adapter from that
 * cached object without a new request. Both success and failure hide the progress view and stop
 * the refresh spinner. Tapping a row passes that Facility as a parcelable under the FACILITY key
 * to a new FacilitiesInfoFragment.
 */
package com.peldano.fragment.facilities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.FacilitiesListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.facilities.Facilities;
import com.peldano.model.facilities.Facility;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;
import com.peldano.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FacilitiesListFragment  extends BaseFragment implements AdapterView.OnItemClickListener{


    public final static String TAG = "FacilitiesListFragment";

    protected ListView facilitiesListView;
    RelativeLayout mCustomProgress;
    /**
     * Sent to the server as the feature tag and also returned as the screen title.
     */
    public static final String FEATURE_TAG = "Facilities";
    School mSelectedSchool;
    protected SwipeRefreshLayout mSwipeRefresh;
    FacilitiesListAdapter adapter;
    /**
     * The cached response; it stays null until a response with a body arrives, so a failed load is
     * retried on the next pull.
     */
    Facilities facilities;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run by now, so the list and refresh views exist when data is
        // bound.
        pullData();
    }


    private void loadUIData(){

        // Builds a new adapter over the cached list each time, replacing any previous one on the
        // list view.
        adapter = new FacilitiesListAdapter(getActivity(), R.layout.layout_simple_name_item,facilities.facilities);
        facilitiesListView.setAdapter(adapter);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_facilities, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolBar(view);
        facilitiesListView = (ListView) view.findViewById(R.id.facilities_list_view);
        facilitiesListView.setOnItemClickListener(this);
        mCustomProgress = (RelativeLayout) view.findViewById(R.id.custom_progress);


        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        ImageView back_navigation = (ImageView) toolbar.findViewById(R.id.back_navigation);
        toolbar_title.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));


        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);
        mSwipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullData();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position goes to the detail screen under FACILITY, the
        // key FacilitiesInfoFragment reads.
        Facility facility = adapter.getItem(position);
        Fragment fragment = new FacilitiesInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("FACILITY", facility);
        fragment.setArguments(bundle);
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, fragment, FacilitiesInfoFragment.TAG);

    }



    private void pullData() {
        if (facilities == null) {
            // Nothing loaded yet, fetch the facilities from the server
            Call<Facilities> call = RecdApplication.getRestAPIService()
                    .getFacilities(school.school_id, appVersion, device, FEATURE_TAG);
            call.enqueue(new Callback<Facilities>() {
                @Override
                public void onResponse(Call<Facilities> call, Response<Facilities> response) {
                    // A null body leaves facilities null, so the next pull fetches again.
                    facilities = response.body();

                    if (facilities != null) {
                        if (facilities.facilities != null)  loadUIData();
                    }

                    // The progress view and the refresh spinner are cleared whatever the body
                    // held.
                    hideProgressBar();
                    mSwipeRefresh.setRefreshing(false);

                }

                @Override
                public void onFailure(Call<Facilities> call, Throwable t) {
                    t.printStackTrace();

                    hideProgressBar();
                    mSwipeRefresh.setRefreshing(false);


                    // In a development environment the failure is also raised through Guard.Fail;
                    // otherwise it is only printed.
                    if (Util.isDevelopmentEnvironment(getContext())) Guard.Fail(t.toString());
                }

            });
        } else {

            // Already loaded: a refresh rebinds the cached list instead of requesting fresh data.
            loadUIData();

            hideProgressBar();
            mSwipeRefresh.setRefreshing(false);
        }
    }















    @Override
    protected String getScreenTitle() {
        return FEATURE_TAG;
    }
}
