/*
 * Shows a horizontal strip of dates with the scheduled activities of the selected date below it,
 * filtered either by the category passed in the arguments or by the user's favourites. Schedules
 * are fetched through the REST service in pullData and kept in the schedules field. A tab scroll,
 * a date picker pick or the today button only re-filters that cached object through
 * DataFetcherUtil. currentPos is the shared index into dates, kept in step with the slider and
 * with the calendar, year, month and dayOfMonth fields. Tapping an activity opens
 * ScheduleDetailsFragment with the activity, its later occurrences and the selected date.
 */
package com.peldano.fragment.schedule;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.EventListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.model.schedulev2.Category;
import com.peldano.model.schedulev2.Day;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.model.schedulev2.Schedules;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.peldano.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleFragment extends BaseFragment implements AdapterView.OnItemClickListener, SlidingTabLayout.OnScrollListener {
    public static final String TAG = "ScheduleFragment";
    private SlidingTabLayout dateSliderLayout;
    private List<Date> dates;
    private EventListAdapter mEventListAdapter;
    private ListView eventsListView;
    /**
     * Index into dates of the day being shown. It starts at 0, and readers such as
     * updateActivities and onItemClick treat -1 as 0.
     */
    private int currentPos = 0;
    /**
     * Category name used both as the filter for the list and as the screen title. In favourites
     * mode it is overwritten on each item click with the tapped activity's category.
     */
    private String mCategory;
    /**
     * Holds the date at currentPos. Its time of day is whatever it was when the instance was
     * created, which daysBetween relies on when measuring the distance to a picked date.
     */
    private Calendar calendar;
    private Button calendarBtn, slideToToday;
    /**
     * Year, month and dayOfMonth mirror calendar and seed the date picker's initial selection.
     * month is zero-based, as Calendar.MONTH is.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private DatePickerDialog datePickerDialog;
    protected SwipeRefreshLayout mSwipeRefresh;
    private School mSelectedSchool;
    private TextView emptyTextView;
    /**
     * flag to maintain if fag is from favourites icon on dashboard
     */
    protected boolean favourites;
    private String pageTitle;
    /**
     * Whole schedule response, null until the first response with a body arrives. If it is already
     * set when onActivityCreated runs, it is reused and no new request is made.
     */
    private Schedules schedules;

    private RelativeLayout mCustomProgress;
    private TextView mProgressLoadingText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_schedules, container, false);
    }

    /**
     * Counts whole days from startDate to endDate. A positive gap is truncated down, so 1.5 days
     * gives 1. Otherwise TimeUnit truncates toward zero and one is subtracted, so half a day back
     * gives 0 - 1 = -1. The result feeds the relative move of currentPos in the date picker.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        if ((end - start) > 0)
            return ((int) TimeUnit.MILLISECONDS.toDays(end - start));
        else
            return ((int) TimeUnit.MILLISECONDS.toDays(end - start) - 1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        // A selected school is required here: its colour codes tint the buttons, the toolbar and
        // the progress text.
        Guard.AssertIsNotNull(mSelectedSchool);

        Bundle bundle = getArguments();

        if (bundle != null) {

            if (bundle.containsKey("EXTRA_CATEGORY")) {

                mCategory = bundle.getString("EXTRA_CATEGORY");
            }

            // The favourites flag and its title are read together. Without this key the fragment
            // stays in category mode and getScreenTitle returns mCategory.
            if (bundle.containsKey("EXTRA_FAVOURITE_SCHEDULE")) {

                favourites = bundle.getBoolean("EXTRA_FAVOURITE_SCHEDULE");
                pageTitle = bundle.getString("EXTRA_TITLE");
            }
        }

        calendarBtn = (Button) view.findViewById(R.id.calendarBtn);
        calendarBtn.setTextColor(Color.parseColor(school.color_codes.font_color));
        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yearSelected, int monthOfYear, int dayOfMonthSelected) {

                        // Only year, month and day are replaced, so currentCalendar keeps the
                        // present time of day. Picking the same date as calendar therefore gives a
                        // small positive gap and 0 days.
                        Calendar currentCalendar = Calendar.getInstance();
                        currentCalendar.set(Calendar.YEAR, yearSelected);
                        currentCalendar.set(Calendar.MONTH, monthOfYear);
                        currentCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonthSelected);

                        long dayCount = daysBetween(calendar, currentCalendar);

                        // Moves relative to the current tab rather than recomputing from today.
                        // Example: at position 10 with calendar on the 5th, picking the 8th gives
                        // 3 days and position 13.
                        currentPos += dayCount;
                        dateSliderLayout.setCurrentDayPosition(currentPos);

                        year = yearSelected;
                        month = monthOfYear;
                        dayOfMonth = dayOfMonthSelected;

                        // calendar is updated only after daysBetween has used its old value. Doing
                        // it earlier would make the next relative move start from the wrong day.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateActivities();
                    }
                }, year, month, dayOfMonth);

                Calendar today = Calendar.getInstance();

                // The minimum date is today plus the lower limit plus one day.
                today.add(Calendar.DAY_OF_MONTH, getResources().getInteger(R.integer.calendar_lower_days_limit) + 1);
                datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());

                // The same Calendar is advanced further, so the maximum is measured from the
                // minimum, not from today, by twice the upper limit minus three days.
                today.add(Calendar.DAY_OF_MONTH, (getResources().getInteger(R.integer.calendar_upper_days_limit) * 2) - 3);
                datePickerDialog.getDatePicker().setMaxDate(today.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        slideToToday = (Button) view.findViewById(R.id.scrollToToday);
        slideToToday.setTextColor(Color.parseColor(school.color_codes.font_color));
        int buttonColor = ResourcesCompat.getColor(getResources(), R.color.primaryColor, null);
        slideToToday.setBackgroundColor(buttonColor);
        slideToToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets every date field to now and jumps the slider to today's index in dates,
                // then re-filters the cached schedules.
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                currentPos = CalendarUtil.getCurrentDayIndexOfDateList(dates);
                dateSliderLayout.setCurrentDayPosition(currentPos);
                updateActivities();
            }
        });


        // Tint the tool bar with the school colours
        toolbar = (Toolbar) view.findViewById(R.id.widget_tool_bar_with_calendar);

        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.parseColor(school.color_codes.primary_color));
        }

        mCustomProgress = (RelativeLayout) view.findViewById(R.id.custom_progress);
        mProgressLoadingText = (TextView) view.findViewById(R.id.progress_loading_text);

        // Runs after mProgressLoadingText is looked up, because initProgressBar skips the tint
        // when that view is null.
        initProgressBar();

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView navBack = (ImageView) toolbar.findViewById(R.id.back_navigation);

        title.setTextColor(Color.parseColor(school.color_codes.font_color));

        navBack.setColorFilter(Color.parseColor(school.color_codes.font_color));

        dateSliderLayout = (SlidingTabLayout) view.findViewById(R.id.frag_view_slidingtab);
        eventsListView = (ListView) view.findViewById(R.id.events_list_view);

        emptyTextView = (TextView) view.findViewById(R.id.empty_view);
        emptyTextView.setVisibility(View.GONE);
        emptyTextView.setTextColor(primaryColor);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        // The static selection shared by every SlidingTabLayout is reset to the first tab before
        // this slider is configured.
        SlidingTabLayout.previousSelectedPosition = 0;
        dateSliderLayout.setTabBackgroundColor(primaryColor);
        dateSliderLayout.setSelectedIndicatorColors(accentColor, secondaryColor);
                /*
                 * Sets customized layout for horizontal slider
                 */
        dateSliderLayout.setCustomTabView(R.layout.layout_date_adapter_header, R.id.date_title, R.id.day_of_week);
        // Scroll start shows the progress bar and scroll end loads that date's activities, via
        // onScrollStarted and onEndScroll.
        dateSliderLayout.setOnScrollListener(this);


        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh request keeps currentPos instead of snapping back to today.
                pullData(true);
            }
        });

        eventsListView.setOnItemClickListener(this);
    }

    protected void initProgressBar() {

        if (mProgressLoadingText != null) {
            // Reads the school again from the configuration rather than from mSelectedSchool, so
            // the method also works when called from a subclass.
            mProgressLoadingText.setTextColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The date list is built here, after the view exists, and every position such as
        // currentPos indexes into it.
        dates = CalendarUtil.generateDateList(this.getContext());
        dateSliderLayout.setAdapter(dates);

        int todayCurrentPosition = CalendarUtil.getCurrentDayIndexOfDateList(dates);
        // Keeps a position already chosen on this instance, for example when the view is recreated
        // from the back stack. On a first start currentPos is still 0, so tab 0 is used until
        // pullData's response moves to today.
        if (currentPos != -1 && currentPos != todayCurrentPosition) {
            todayCurrentPosition = currentPos;
        }

        // With cached schedules the list is filled at once. Otherwise the fetch is started and the
        // slider positioned while the request is in flight.
        if (schedules != null) {
            hideProgressBar();
            dateSliderLayout.setCurrentDayPosition(todayCurrentPosition);
            loadEventsForCurrentDate(schedules, dates.get(todayCurrentPosition));
        } else {
            pullData(false);
            dateSliderLayout.setCurrentDayPosition(todayCurrentPosition);
        }
    }

    @Override
    protected String getScreenTitle() {

        if (favourites) {
            return pageTitle;
        } else {
            return mCategory;
        }
    }

    protected String getDetailsPageTitle() {

        final int currentPosition = dateSliderLayout.getCurrentSelectedPosition();
        final int todayCurrentPosition = CalendarUtil.getCurrentDayIndexOfDateList(dateSliderLayout.getAdapterList());

        if (currentPosition == todayCurrentPosition) {
            return "TODAY";
        } else if (currentPosition == todayCurrentPosition + 1) {
            return "Tommorow";
        } else if (currentPosition == todayCurrentPosition - 1) {
            return "Yesterday";
        } else {
            final List<Date> adapterList = dateSliderLayout.getAdapterList();
            Date mDate = adapterList.get(currentPosition);

            return CalendarUtil.getFormattedDate(CalendarUtil.convertDateToIso8601DateString(mDate));
        }
    }

    protected Date getSelectedDate() {

        final int currentPosition = dateSliderLayout.getCurrentSelectedPosition();
        final List<Date> adapterList = dateSliderLayout.getAdapterList();
        return adapterList.get(currentPosition);
    }

    /**
     * Shows the activities of the given date in the events list.
     */
    private void loadEventsForCurrentDate(Schedules schedules, Date aDate) {
        // Activities are matched by the ISO 8601 date string of the chosen day.
        String dateStr = CalendarUtil.convertDateToIso8601DateString(aDate);

        List<ScheduledActivity> list = null;
        if (favourites) {
            list = DataFetcherUtil.getFavouriteSchedules(getActivity(), schedules, dateStr);
        } else {
            list = DataFetcherUtil.getListScheduleDays(schedules, dateStr, mCategory);
        }

        // A new adapter is built on each call. updateActivities later only swaps its data, so it
        // depends on this having run once.
        mEventListAdapter = new EventListAdapter(getActivity(), R.layout.layout_item_drop, list);
        eventsListView.setAdapter(mEventListAdapter);
    }

    // Pull data from API
    private void pullData(final boolean isRefreshing) {

        RecdApplication.getRestAPIService().getSchedules(school.school_id, appVersion, "Android", "Schedule").enqueue(new Callback<Schedules>() {
            @Override
            public void onResponse(Call<Schedules> call, Response<Schedules> response) {

                // Responses that arrive while the fragment is not resumed are dropped, so no views
                // are touched after the user has left. The data is then fetched again on the next
                // onActivityCreated.
                if (!isResumed()) {
                    return;
                }

                schedules = response.body();
                // Debug, check for any null values in the response
                if (schedules != null && Util.isDevelopmentEnvironment(getContext())) {
                    for (Category category : schedules.getCategories()) {
                        for (Day day : category.getDays()) {
                            for (ScheduledActivity activity : day.getScheduledActivities()) {
                                Guard.AssertIsNotNull(activity.getIsCancelled());
                            }
                        }
                    }
                }

                if (!isRefreshing) {
                    // On a first load the position always ends as today's index, because any other
                    // value from the slider is replaced two lines below.
                    currentPos = SlidingTabLayout.previousSelectedPosition == -1 ? 0 : SlidingTabLayout.previousSelectedPosition;

                    int todayCurrentPosition = CalendarUtil.getCurrentDayIndexOfDateList(dates);
                    if (currentPos != todayCurrentPosition) {
                        currentPos = todayCurrentPosition;
                    }
                }

                // A response with no body leaves the list as it was but still clears both loading
                // indicators.
                if (schedules != null) {
                    dateSliderLayout.setCurrentDayPosition(currentPos);
                    loadEventsForCurrentDate(schedules, dates.get(currentPos));
                }
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<Schedules> call, Throwable t) {
                Log.d(TAG, "message " + t.getMessage());
                // The failure is logged before the resumed check, so it is recorded even when the
                // UI is no longer updated.
                if (!isResumed()) {
                    return;
                }
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter exists only after a load has finished, so taps before then are just logged.
        if (mEventListAdapter != null) {
            ScheduledActivity item = mEventListAdapter.getItem(position);
            if (favourites) {
                // A favourites list mixes categories, so the tapped activity's category is looked
                // up by its ID before finding its later occurrences.
                mCategory = DataFetcherUtil.getCategoryForID(schedules, item.getActivityID());
            }
            /**
             * Extracted list of upcoming events
             */
            ArrayList<NearestEventTimes> scheduledEventTimes = DataFetcherUtil.getActivitiesAfterThisDay(schedules, item, mCategory);
            Log.d(TAG, "Selected item id" + item);
            Fragment fragment = new ScheduleDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_ACTIVITY", item);
            bundle.putParcelableArrayList("EXTRA_UP_COMING_EVENTS", scheduledEventTimes);
            bundle.putString("EXTRA_PAGE_TITLE", getDetailsPageTitle());
            // The date comes from the static slider selection rather than currentPos, with -1
            // treated as the first date.
            bundle.putString("EXTRA_DATE", CalendarUtil.convertDateToIso8601DateString(dates.get(SlidingTabLayout.previousSelectedPosition == -1 ? 0 : SlidingTabLayout.previousSelectedPosition)));
            fragment.setArguments(bundle);
            FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, fragment, ScheduleDetailsFragment.TAG);
        } else {
            Log.d(TAG, "Oops something went  wrong :-(");
        }
    }

    @Override
    public void onScrollStarted(SlidingTabLayout scrollView) {
        Log.d(TAG, "Scroll started" + SlidingTabLayout.previousSelectedPosition);
        // The progress bar stays up until onEndScroll, or until pullData's response when no
        // schedules are cached yet.
        showProgressBar();
    }

    @Override
    public void onEndScroll(SlidingTabLayout scrollView) {
        Log.d(TAG, "Scroll ended" + SlidingTabLayout.previousSelectedPosition);
        // The slider's last selection becomes the shared position, and the calendar fields are
        // re-derived from that date so the date picker opens on it.
        currentPos = SlidingTabLayout.previousSelectedPosition;
        dateSliderLayout.setCurrentDayPosition(currentPos);
        Date mDate = dates.get(currentPos);
        calendar.setTime(mDate);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Before schedules have arrived, the list is not touched here, and pullData's response
        // fills it later.
        if (schedules != null && isResumed()) {
            hideProgressBar();
            updateActivities();
        }
    }

    /**
     * Re-filters the cached schedules for the date at currentPos, with -1 treated as 0. It keeps
     * the existing adapter instead of creating one as loadEventsForCurrentDate does.
     */
    public void updateActivities() {

        List<ScheduledActivity> activities = null;
        if (favourites) {
            activities = DataFetcherUtil.getFavouriteSchedules(getActivity(), schedules, CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos == -1 ? 0 : currentPos)));
        } else {
            activities = DataFetcherUtil.getListScheduleDays(schedules, CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos == -1 ? 0 : currentPos)), mCategory);
        }
        // A null result clears the list and shows the empty text. A non-null but empty list is set
        // as is and the empty text stays hidden.
        if (activities != null) {
            Log.d(mCategory, "activities size " + activities.size());
            if (mEventListAdapter != null) {
                emptyTextView.setVisibility(View.GONE);
                mEventListAdapter.setData(activities);
            }
        } else {
            mEventListAdapter.setData(new ArrayList<ScheduledActivity>());
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }
}
