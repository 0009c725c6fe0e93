/*
 * Lists the intramurals of the configured school as always-expanded category groups and opens a
 * details screen for a tapped entry. onViewCreated binds the views and reads an optional title.
 * onActivityCreated runs after it and either fetches the categories from the REST service or
 * reuses the list this instance already holds. loadUIData fills the list whenever categories are
 * available, and the progress bar is hidden in every outcome. A child click hands the selected
 * entry to IntramuralsDetailsFragment under the "INTRAMURAL" key.
 */
package com.peldano.fragment.intramural;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.IntramuralsListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.Intramural.IntramuralCategories;
import com.peldano.model.Intramural.IntramuralCategory;
import com.peldano.model.Intramural.Intramurals;
import com.peldano.model.School;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntramuralsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {

    public static final String TAG = IntramuralsFragment.class.getSimpleName();
    public static final String FEATURE_TAG = "Intramurals";

    protected FloatingGroupExpandableListView intramuralExpandListView;
    protected IntramuralsListAdapter intramuralsListAdapter;
    protected SwipeRefreshLayout mSwipeRefresh;
    /**
     * Cached categories, null until the first fetch that returns them. They are kept for as long
     * as this fragment instance lives, so a rebuilt view skips the network call.
     */
    List<IntramuralCategory> intramuralsList;
    School mSelectedSchool;
    String pageTitle;
    WrapperExpandableListAdapter wrapperAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (intramuralsList == null) {

            // The request carries the school id, app version, device and this screen's feature
            // tag.
            retrofit2.Call<IntramuralCategories> intramuralCall =
                    RecdApplication.getRestAPIService().getIntramural(
                            school.school_id, appVersion, device, IntramuralsFragment.FEATURE_TAG);

            intramuralCall.enqueue(new Callback<IntramuralCategories>() {
                @Override
                public void onResponse(
                        Call<IntramuralCategories> call,
                        final Response<IntramuralCategories> response) {

                    IntramuralCategories body = response.body();
                    // A reply without a body leaves the list null. Nothing is shown, and the next
                    // onActivityCreated fetches again.
                    intramuralsList = body != null ? body.categories : null;

                    if (intramuralsList != null) {
                        loadUIData();
                    }

                    // The progress bar is hidden whether or not data arrived, so an empty reply
                    // does not leave it showing.
                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<IntramuralCategories> call, Throwable t) {
                    t.printStackTrace();
                    hideProgressBar();
                }
            });
        } else {
            // onViewCreated has just rebuilt the view, so the cached list only needs a new
            // adapter.
            loadUIData();
            hideProgressBar();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_frag_intramurals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Guard.AssertIsNotNull(mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool());

        Bundle args = getArguments();

        if (args != null) {
            // With no "EXTRA_TITLE" argument, pageTitle stays null and getScreenTitle returns
            // null.
            if (args.containsKey("EXTRA_TITLE")) {
                pageTitle = args.getString("EXTRA_TITLE");
            }
        }

        initToolBar(view);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        intramuralExpandListView = (FloatingGroupExpandableListView) view.findViewById(
                R.id.intramurals_list_view);
        intramuralExpandListView.setOnChildClickListener(this);


        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

    }

    @Override
    protected String getScreenTitle() {
        return pageTitle;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        // Group and child positions index the wrapped IntramuralsListAdapter directly. The cast
        // requires every child to be an Intramurals.
        Intramurals selectedIntramurals =
                (Intramurals) intramuralsListAdapter.getChild(groupPosition, childPosition);

        Log.d(TAG, "Selected item from intramural is " + selectedIntramurals.id);
        Fragment fragment = new IntramuralsDetailsFragment();
        Bundle bundle = new Bundle();
        // The key must match the one IntramuralsDetailsFragment reads in onCreateView, or the
        // details screen gets no item.
        bundle.putParcelable("INTRAMURAL", selectedIntramurals);
        fragment.setArguments(bundle);
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, fragment, IntramuralsDetailsFragment.TAG);

        // Returning true marks the child click as handled.
        return true;
    }


    /**
     * Returns an instance with no arguments, so its title is null until arguments are set.
     */
    public static IntramuralsFragment newInstance() {
        return new IntramuralsFragment();
    }

    /**
     * Requires intramuralsList to be non-null and the list view to be bound, since both are
     * dereferenced without checks.
     */
    public void loadUIData() {
        Log.d(TAG, "Intramurals size " + intramuralsList.size());
        intramuralsListAdapter = new IntramuralsListAdapter(getActivity(),
                R.layout.layout_header_name_item, R.layout.layout_simple_name_item, intramuralsList);
        // The list view is given the wrapper rather than the plain adapter, yet child clicks still
        // resolve items through intramuralsListAdapter.
        wrapperAdapter = new WrapperExpandableListAdapter(intramuralsListAdapter);
        intramuralExpandListView.setAdapter(wrapperAdapter);


        // Every group starts expanded; with three categories, groups 0, 1 and 2 are opened.
        for (int i = 0; i < intramuralsListAdapter.getGroupCount(); i++) {
            intramuralExpandListView.expandGroup(i);
        }
        intramuralExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                // Expanding again and consuming the click means tapping a header never collapses
                // its group.
                intramuralExpandListView.expandGroup(groupPosition);
                return true;
            }
        });
    }

}
