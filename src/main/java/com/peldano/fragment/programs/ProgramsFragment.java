package com.peldano.fragment.programs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ProgramListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.programs.ProgramCategories;
import com.peldano.model.programs.ProgramCategory;
import com.peldano.model.programs.Programs;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IllegalFormatFlagsException;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists program categories in an expandable list, filtered by program type, semester and search
 * text. A child click opens the program details.
 */
public class ProgramsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
    public static final String TAG = ProgramsFragment.class.getSimpleName();
    /**
     * Request code for the filter dialog, checked again in onActivityResult.
     */
    public static final int FILTER_PROGRAMS_CODE = 0;
    public static final int FILTER_PROGRAMS_TYPES = 1;
    public static final int FILTER_SEMESTERS = 2;
    public static final int FILTER_SEARCH = 3;
    /**
     * Loads with this code only cache the server data. Nothing is shown for them.
     */
    public static final int NO_FILTER_TYPE = 5;
    public static final int FILTER_TYPE_ERROR = -1;
    /**
     * Filters by the page title when the screen opens.
     */
    public static final int LAUNCH_FILTERING = 4;
    private String pageTitle;
    protected ExpandableListView programsListView;
    ProgramListAdapter programListAdapter;
    WrapperExpandableListAdapter wrapperAdapter;
    SwipeRefreshLayout mSwipeRefresh;
    View mThisView;
    SearchView mSearchView;

    /**
     * "All" means no filter. It must match the entry getFilterData adds and the checks in the
     * sortBy methods.
     */
    String mProgramTypeFilter = "All";
    String mSemesterFilter = "All";
    /**
     * An empty string means no search filter.
     */
    String mSearchFilter = "";

    Button mProgramTypeBtn;
    Button mSemesterTypeBtn;

    // Global category list for filtering
    ProgramCategories programCategoriesGlobal;

    public static final String FEATURE_TAG = "Programs";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mThisView = inflater.inflate(R.layout.layout_frag_programs, container, false);
        return inflater.inflate(R.layout.layout_frag_programs, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume because mSearchView is only assigned at the end of onViewCreated. Every
        // keystroke fetches from the server again and reapplies all filters.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchFilter = newText;
                loadProgramsData(FILTER_SEARCH, newText);
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolBar(view);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        programsListView = (ExpandableListView) view.findViewById(R.id.programs_list_view);
        programsListView.setOnChildClickListener(this);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            // TODO: implement refresh data feature
            public void onRefresh() {
            }
        });

        // Load program categories data without filtering
        loadProgramsData(NO_FILTER_TYPE, "All");

        // Page title from arguments
        Bundle bundle = this.getArguments();
        // pageTitle doubles as the program type used by the launch filter below.
        if (bundle != null && bundle.containsKey("EXTRA_TITLE")) {
            pageTitle = bundle.getString("EXTRA_TITLE");
        }

        // Auto filter by the page title
        loadProgramsData(LAUNCH_FILTERING, pageTitle);

        Guard.AssertIsNotNull(RecdApplication.getConfiguration().getSelectedSchool());

        // Filter button events
        mProgramTypeBtn = (Button) view.findViewById(R.id.clubs_filter_type);
        // getFilterData asserts the cached categories are non-null, so this relies on a response
        // having already arrived.
        mProgramTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Populate filterdata with program types
                ArrayList<String> filterData = getFilterData(FILTER_PROGRAMS_TYPES, programCategoriesGlobal);
                // Sort filter alphabetically, ASC
                Collections.sort(filterData);
                // "All" is sorted along with the other entries and is not always first. For
                // example, "Adult" sorts before "All".
                openFilterDialog(FILTER_PROGRAMS_TYPES, filterData);
            }
        });


        mSemesterTypeBtn = (Button) view.findViewById(R.id.clubs_filter_semester);
        mSemesterTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Populate filterdata with semesters
                ArrayList<String> filterData = getFilterData(FILTER_SEMESTERS, programCategoriesGlobal);
                Collections.sort(filterData);
                openFilterDialog(FILTER_SEMESTERS, filterData);
            }
        });

        mSearchView = (SearchView) view
                .findViewById(R.id.filter_search);
    }

    /**
     * Gather program filter data and sort by category and update UI with program categories
     */
    private void loadProgramsData(final int filterCode, final String filterString) {
        // Every call fetches the full list again. Filtering is then done on the client, in place
        // on that response.
        RecdApplication.getRestAPIService().getPrograms(this.school.school_id, appVersion, device, "Programs")
                .enqueue(new Callback<ProgramCategories>() {

                    @Override
                    public void onResponse(Call<ProgramCategories> call,
                                           Response<ProgramCategories> response) {
                        // A null body leaves the list as it is and only hides the progress bar.
                        if (response.body() == null) {
                            hideProgressBar();
                            return;
                        }

                        // Save category data, the unfiltered answer over a filtered one
                        if (programCategoriesGlobal == null || filterCode == NO_FILTER_TYPE) {
                            programCategoriesGlobal = response.body();
                        }

                        // Show filter buttons
                        showFilterBtns();

                        // Hold programs on which filter is applied
                        ProgramCategories filteredCategories = response.body();

                        // Depending on filterCode, apply right filter
                        switch (filterCode) {

                            case FILTER_PROGRAMS_TYPES:

                            case FILTER_SEMESTERS:

                            // The three cases fall through on purpose. Any one choice reapplies
                            // all stored filters: type, then semester, then search. Each step
                            // narrows the result of the previous one.
                            case FILTER_SEARCH:
                                // Filter restults by Program Type && Semester && Search
                                filteredCategories.categories = sortByProgramType(filteredCategories, mProgramTypeFilter);
                                // Sort more
                                filteredCategories.categories = sortBySemester(filteredCategories, mSemesterFilter);
                                // Sort LAST by search term
                                filteredCategories.categories = sortBySearchTerm(filteredCategories, mSearchFilter);
                                break;
                            // Exact, case-insensitive match on the type. If nothing matches, the
                            // full list is kept.
                            case LAUNCH_FILTERING:
                                // Filter by the given program type when opening
                                filteredCategories.categories = sortByProgramTypeAtLaunch(filteredCategories, filterString);
                                break;
                            default:
                                break;

                        }

                        // Load UI data
                        if (filterCode != NO_FILTER_TYPE) {
                            loadUiData(filteredCategories);
                            hideProgressBar();

                            boolean foundProgramCategory = false;

                            // Only the first program of each non-empty category is checked. The
                            // comparison with filterString is case-sensitive, unlike the launch
                            // filter.
                            for (int i = 0; i < filteredCategories.categories.size(); i++) {
                                if (filteredCategories.categories.get(i).programs.size() == 0) {
                                    continue;
                                }

                                if (filteredCategories.categories.get(i).programs.get(0).programTypeName.equals(filterString)) {
                                    foundProgramCategory = true;
                                    break;
                                }
                            }

                            if (foundProgramCategory) {
                                // Expands every group when the filter string names a program type
                                // present in the result.
                                for (int i = 0; i < programListAdapter.getGroupCount(); i++) {
                                    programsListView.expandGroup(i);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProgramCategories> call, Throwable t) {
                        // On failure the current list stays on screen.
                        t.printStackTrace();
                        hideProgressBar();
                    }
                });
    }

    /***
     * Filter fragment data when opening the fragment.
     */

    private List<ProgramCategory> sortByProgramTypeAtLaunch(ProgramCategories passCategories, String filterString) {

        // Filtered list of programs
        List<ProgramCategory> filteredProgramCategories = new ArrayList<>();
        // Local group of programs per category
        ArrayList<Programs> localGroup;

        // Categories are changed in place: their programs are replaced by the matching subset.
        for (ProgramCategory category : passCategories.categories) {

            // Reset local group of programs
            localGroup = new ArrayList<>();

            for (Programs program : category.programs) {
                if (program.programTypeName != null &&
                        program.programTypeName.toLowerCase().equals(filterString.toLowerCase())) {
                    localGroup.add(program);
                }
            }

            // Add group if we have one UNTIL now
            if (localGroup.size() > 0) {
                // Store filtered programs in category, replacing original array
                category.programs = localGroup;
                // Add category of programs to return list
                filteredProgramCategories.add(category);
            }
        }

        // If we found any programs, set it as selection. Otherwise return all
        if (filteredProgramCategories.size() > 0) {
            // Stores the launch match as the program type filter, so later semester or search
            // changes keep it.
            mProgramTypeBtn.setText("Program Type: " + filterString);
            mProgramTypeFilter = filterString;
            return filteredProgramCategories;
        } else {
            return passCategories.categories;
        }
    }

    private void loadUiData(ProgramCategories UICategories) {
        if (UICategories != null && UICategories.categories != null) {
            // A new adapter is built on every load and receives the current filter strings.
            programListAdapter = new ProgramListAdapter(getActivity(),
                    R.layout.layout_header_name_item, R.layout.layout_simple_name_item,
                    UICategories.categories, mProgramTypeFilter, mSemesterFilter);

            wrapperAdapter = new WrapperExpandableListAdapter(programListAdapter);
            programsListView.setAdapter(wrapperAdapter);

            // Returning true consumes the click, so the list's own toggle doesn't run as well.
            // Expanding is animated; collapsing is not.
            programsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {

                    if (programsListView.isGroupExpanded(groupPosition)) {
                        programsListView.collapseGroup(groupPosition);
                    } else {
                        programsListView.expandGroup(groupPosition, true);
                    }
                    return true;
                }
            });
        }
    }

    /***
     * Filter data by program type
     */
    private List<ProgramCategory> sortByProgramType(ProgramCategories passCategories, String filterString) {

        List<ProgramCategory> filteredProgramCategories = new ArrayList<>();
        ArrayList<Programs> localGroup;

        // Check if we need to filter
        if (!filterString.equals("All")) {

            for (ProgramCategory category : passCategories.categories) {
                // Reset local group of programs
                localGroup = new ArrayList<>();

                for (Programs program : category.programs) {
                    // Substring match, so "Swim" also keeps "Swim Lessons". Every programTypeName
                    // must be non-null here, unlike in the launch filter.
                    if (program.programTypeName.toLowerCase().contains(filterString.toLowerCase())) {
                        localGroup.add(program);
                    }
                }

                // Add group if we have one UNTIL now
                if (localGroup.size() > 0) {
                    // Store filtered programs in category, replacing original array
                    category.programs = localGroup;
                    // Add category of programs to return list
                    filteredProgramCategories.add(category);
                }
            }

        } else {
            filteredProgramCategories = passCategories.categories;
        }
        return filteredProgramCategories;
    }

    /***
     * Filter categories by semester
     */
    private List<ProgramCategory> sortBySemester(ProgramCategories passCategories, String filterString) {

        // Filtered list of programs
        List<ProgramCategory> filteredProgramCategories = new ArrayList<>();
        // Local group of programs per category
        ArrayList<Programs> localGroup;

        if (!filterString.equals("All")) {

            for (ProgramCategory category : passCategories.categories) {
                // Reset local group of programs
                localGroup = new ArrayList<>();

                for (Programs program : category.programs) {
                    // Substring match, so "Fall" keeps "Fall Session". Every semesterName must be
                    // non-null.
                    if (program.semesterName.toLowerCase().contains(filterString.toLowerCase())) {
                        localGroup.add(program);
                    }
                }

                // Add group if we have one UNTIL now
                if (localGroup.size() > 0) {
                    // Store filtered programs in category, replacing original array
                    category.programs = localGroup;
                    // Add category of programs to return list
                    filteredProgramCategories.add(category);
                }
            }
        } else {
            filteredProgramCategories = passCategories.categories;
        }

        return filteredProgramCategories;
    }

    /***
     * Filter categories by search term
     */
    private List<ProgramCategory> sortBySearchTerm(ProgramCategories passCategories, String searchString) {

        // Filtered list of programs
        List<ProgramCategory> filteredProgramCategories = new ArrayList<>();
        // Local group of programs per category
        ArrayList<Programs> localGroup;

        if (!searchString.equals("")) {

            for (ProgramCategory category : passCategories.categories) {
                // Reset local group of programs
                localGroup = new ArrayList<>();

                for (Programs program : category.programs) {
                    // Matches on the description or the program name. Both fields must be
                    // non-null.
                    if (program.description.toLowerCase().contains(searchString.toLowerCase()) ||
                            program.program.toLowerCase().contains(searchString.toLowerCase())) {
                        localGroup.add(program);
                    }
                }

                // Add group if we have one UNTIL now
                if (localGroup.size() > 0) {
                    // Store filtered programs in category, replacing original array
                    category.programs = localGroup;
                    // Add category of programs to return list
                    filteredProgramCategories.add(category);
                }
            }

        } else {
            filteredProgramCategories = passCategories.categories;
        }

        return filteredProgramCategories;
    }

    @Override
    protected String getScreenTitle(){
        return pageTitle;
    }

    /***
     * Helpers
     **/
    // Showfilter buttons
    private void showFilterBtns() {

        // Both lists include "All", so size > 2 means at least two distinct values. Nothing here
        // hides the buttons again.
        ArrayList<String> progTypes = getFilterData(FILTER_PROGRAMS_TYPES, programCategoriesGlobal);
        ArrayList<String> Semesters = getFilterData(FILTER_SEMESTERS, programCategoriesGlobal);
        // Only visible if more than 1 value is available + All by default
        if (progTypes.size() > 2) {
            mProgramTypeBtn.setVisibility(View.VISIBLE);
        }

        if (Semesters.size() > 2) {
            mSemesterTypeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the distinct values of one field across all programs, with "All" first. For types
     * {Swim, Tennis, Swim} the result is ["All", Swim, Tennis], with the tail in HashSet order.
     * Any other filterType yields just ["All"].
     */
    private static ArrayList<String> getFilterData(int filterType, ProgramCategories categoriesPass) {

        // Check we have data before trying anything
        Guard.AssertIsNotNull(categoriesPass);

        // List of program type used to populate Dialog selector
        Set<String> HashFilter = new HashSet<>();
        ArrayList<String> filterData = new ArrayList<>();

        int size = categoriesPass.categories.size();

        // Extract data accordingly
        for (int i = 0; i < size; i++) {
            List<Programs> programs;
            switch (filterType) {
                case FILTER_PROGRAMS_TYPES:
                    programs = categoriesPass.categories.get(i).programs;
                    for (int j = 0; j < programs.size(); j++) {
                        HashFilter.add(programs.get(j).programTypeName);
                    }
                    break;
                case FILTER_SEMESTERS:
                    programs = categoriesPass.categories.get(i).programs;
                    for (int k = 0; k < programs.size(); k++) {
                        HashFilter.add(programs.get(k).semesterName);
                    }
                    break;

            }
        }

        // Add all
        filterData.add("All");
        filterData.addAll(HashFilter);

        // Return data
        return filterData;
    }

    /**
     * @param filterType : Used when checking result and affecting browsing through categories
     * @param passArray  : data to populate
     */
    private void openFilterDialog(int filterType, ArrayList<String> passArray) {

        // Removes any open filter dialog so only one exists. The back-stack entry lets Back close
        // the dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Get target fragment from the container
        Fragment FragmentTarget = getFragmentManager()
                .findFragmentById(R.id.fragment_container);
        DialogFragment dialog = FilterPrograms.newInstance(passArray, filterType);
        dialog.setTargetFragment(FragmentTarget, FILTER_PROGRAMS_CODE);
        dialog.show(ft, "dialog");
    }

    /**
     * Receives the selected filter from the dialog and applies it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Prepare return variables
        String filterString = "All";
        // Stays FILTER_TYPE_ERROR unless the request code and RESULT_OK both match. That case
        // reaches the default branch, which throws.
        int filterType = FILTER_TYPE_ERROR;

        // Check which request we are talking about here.
        if (requestCode == FILTER_PROGRAMS_CODE) {
            // Make sure user clicked accept
            if (resultCode == Activity.RESULT_OK) {

                // Get data
                Bundle extras = data.getExtras();

                // Retrieve string and cast to int const
                filterString = extras.getString("filterString", "All");
                filterType = extras.getInt("filterType", FILTER_TYPE_ERROR);
            }
        }

        // Apply filter accordingly
        switch (filterType) {
            case FILTER_PROGRAMS_TYPES:
                // The stored filter is updated before reloading, because loadProgramsData reads
                // these fields when the response arrives.
                mProgramTypeBtn.setText("Program Type: " + filterString);
                mProgramTypeFilter = filterString;
                loadProgramsData(filterType, filterString);
                break;
            case FILTER_SEMESTERS:
                mSemesterTypeBtn.setText("Semester: " + filterString);
                mSemesterFilter = filterString;
                loadProgramsData(filterType, filterString);
                break;
            default:
                throw new IllegalFormatFlagsException("Filter type error.");
        }
    }


    /**
     * Opens the details screen for the selected program
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                int childPosition, long id) {

        // Retrieve program from adapter list
        Programs currentProgram = (Programs) programListAdapter
                .getChild(groupPosition, childPosition);

        // Debugging helper
        Log.d(TAG, "Selected item from program is " + String.valueOf(currentProgram.id));

        // Launches detail screen and pass program data to template fragment
        Fragment fragment = new ProgramsDetailsFragment();
        Bundle args = new Bundle();
        // The key matches the one ProgramsDetailsFragment reads in onCreateView.
        args.putParcelable("EXTRA_PROGRAM", currentProgram);
        fragment.setArguments(args);
        // Replaces the content of fragment_container, tagged with the details fragment's TAG.
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, fragment, ProgramsDetailsFragment.TAG);
        return true;
    }
}
