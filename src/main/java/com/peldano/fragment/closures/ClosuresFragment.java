/*
 * Lists every closure reason of the selected school as groups in a floating-group expandable list,
 * with each reason's times and places as children. onCreateView reads the closure id and title
 * from the arguments, and onViewCreated finds the views. onActivityCreated runs after those two
 * and starts the request, so closuresExpandListView is already set when the response callback
 * fills it.
 */
package com.peldano.fragment.closures;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ClosuresExpandListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.closures.ClosureReasons;
import com.peldano.util.Guard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClosuresFragment extends BaseFragment {

    public static final String TAG = "ClosuresFragment";
    /**
     * Also used by ClosuresDetailsFragment, so both screens request the closures under the same
     * feature value.
     */
    public static final String FEATURE_TAG = "EventClosures";

    School mSelectedSchool;
    protected FloatingGroupExpandableListView closuresExpandListView;
    protected SwipeRefreshLayout mSwipeRefresh;

    private String pageTitle;

    private ClosuresExpandListAdapter adapter;
    private String closure_id;
    WrapperExpandableListAdapter wrapperAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Retrofit callback runs on the main thread, so it can set the adapter and expand
        // groups directly.
        RecdApplication.getRestAPIService()
                .getClosures(school.school_id, appVersion, device, FEATURE_TAG)
                .enqueue(new Callback<ClosureReasons>() {
                    @Override
                    public void onResponse(Call<ClosureReasons> call, Response<ClosureReasons> response) {
                        ClosureReasons closures = response.body();
                        // A null body or null reasons leaves the list without an adapter, but the
                        // progress bar is still hidden below.
                        if (closures != null && closures.reasons != null) {
                            adapter = new ClosuresExpandListAdapter(getActivity(),
                                R.layout.layout_header_closure_item,
                                R.layout.layout_closure_time_and_place,
                                closures.reasons
                            );
                            wrapperAdapter = new WrapperExpandableListAdapter(adapter);
                            closuresExpandListView.setAdapter(wrapperAdapter);

                            // Returning true consumes the click, which stops the list's default
                            // toggle, so tapping a group never collapses it.
                            closuresExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    closuresExpandListView.expandGroup(groupPosition);
                                    return true;
                                }
                            });

                            // Every group starts expanded; with 3 reasons, groups 0, 1 and 2 are
                            // expanded.
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                closuresExpandListView.expandGroup(i);
                            }

                            if (closure_id != null && !TextUtils.isEmpty(closure_id)) {
                            }

                        }

                        // Hidden on every response, whether it had data or not, just as in
                        // onFailure.
                        hideProgressBar();
                    }
                    @Override
                    public void onFailure(Call<ClosureReasons> call, Throwable t) {
                        t.printStackTrace();
                        hideProgressBar();
                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing key gives "" rather than null; closure_id stays null only when there are
            // no arguments.
            closure_id = getArguments().getString("EXTRA_CLOSURE_ID", "");
            Log.d(TAG, "CLosure id " + closure_id);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without EXTRA_TITLE, pageTitle stays null and getScreenTitle returns null.
            if (bundle.containsKey("EXTRA_TITLE")) {
                pageTitle = bundle.getString("EXTRA_TITLE");
            }
        }
        return inflater.inflate(R.layout.layout_frag_closures, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);



        initToolBar(view);
        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        closuresExpandListView = view.findViewById(R.id.closures_list_view);


        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
    }

    @Override
    protected String getScreenTitle() {
        // Returns the title taken from the arguments in onCreateView, or null if none was given.
        return pageTitle;
    }
}
