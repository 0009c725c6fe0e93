/*
 * Loads a school's club list from the REST service, shows it in a list, and opens a details screen
 * for the tapped club. onViewCreated reads the title argument, colors the toolbar and binds the
 * list view. Android then calls onActivityCreated, which fetches or reuses the clubs field and
 * hands clubs.clubs to a new ClubListAdapter. A tap reads the club back from that adapter and
 * passes it as an argument to RecClubDetailsFragment.
 */
package com.peldano.fragment.clubs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ClubListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.clubs.Club;
import com.peldano.model.clubs.Clubs;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecClubsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected ListView clubsListView;
    public static final String TAG = "RecClubsFragment";
    public static final String FEATURE_TAG = "Clubs";

    /**
     * Holds the last response body. It stays null until a request returns; once set,
     * onActivityCreated reuses it instead of fetching again.
     */
    Clubs clubs;
    School mSelectedSchool;
    protected SwipeRefreshLayout mSwipeRefresh;
    private String pageTitle;

    private ClubListAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only fetch when no earlier result is held; the call runs asynchronously and its callback
        // fills the list later.
        if (clubs == null) {
            Call<Clubs> call = RecdApplication.getRestAPIService()
                    .getClubs(school.school_id, appVersion, device, FEATURE_TAG);

            call.enqueue(new Callback<Clubs>() {
                @Override
                public void onResponse(final Call<Clubs> call, final Response<Clubs> response) {
                    clubs = response.body();
                    // The body is null for an unsuccessful HTTP response and the inner list can
                    // also be null, so the adapter is built only when both exist; otherwise the
                    // list stays empty.
                    if (clubs != null && clubs.clubs != null) {
                        loadUiData();
                    }
                    // The progress bar is hidden on every outcome (success, empty body or
                    // failure), so it never stays up.
                    hideProgressBar();
                }

                @Override
                public void onFailure(final Call<Clubs> call, final Throwable t) {
                    t.printStackTrace();
                    hideProgressBar();
                }
            });
        } else {
            hideProgressBar();
            loadUiData();
        }
    }

    /**
     * A fresh adapter is built each time so that a reused clubs list binds to the current
     * ListView; clubsListView is already set because onViewCreated runs before onActivityCreated.
     */
    private void loadUiData() {
        adapter = new ClubListAdapter(getActivity(), R.layout.layout_simple_name_item, clubs.clubs);
        clubsListView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_rec_clubs,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);

        Bundle bundle = this.getArguments();
        // Without an EXTRA_TITLE argument, pageTitle stays null and getScreenTitle returns null.
        if (bundle != null && bundle.containsKey("EXTRA_TITLE")) {
            this.pageTitle = bundle.getString("EXTRA_TITLE");
        }

        initToolBar(view);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView back_navigation = toolbar.findViewById(R.id.back_navigation);

        // Color.parseColor throws IllegalArgumentException for an unparseable string, so the
        // school's font color must be a valid color string.
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));

        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        clubsListView = view.findViewById(R.id.clubs_list_view);
        clubsListView.setOnItemClickListener(this);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
    }

    @Override
    protected String getScreenTitle() {
        return this.pageTitle;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {
        // Rows exist only after loadUiData has set the adapter, so adapter is non-null here.
        Club club = adapter.getItem(position);

        // Launch Club Details Fragment
        Fragment fragment = new RecClubDetailsFragment();
        Bundle bundle = new Bundle();
        // putParcelable requires Club to implement Parcelable.
        bundle.putParcelable("EXTRA_CLUB", club);
        fragment.setArguments(bundle);

        FragmentToolbox.startFragment(getActivity(),
                R.id.fragment_container,
                fragment,
                RecClubDetailsFragment.TAG);
    }
}
