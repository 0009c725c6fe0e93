/*
 * Shows a school's schedule items one day at a time. A generated list of dates backs a horizontal
 * date slider. currentPos is the shared index into that list, and slider scrolls, the date picker,
 * the today button and each fetch response all move it. pullData fetches the schedule, turns it
 * into a map from ISO-8601 date strings to item lists and builds the list adapter; later date
 * changes only swap that adapter's data, showing the empty view when a date has no entry. The
 * platform calls onViewCreated before onActivityCreated, so the calendar that the scroll listener
 * writes into already exists.
 */
package com.peldano.fragment.rss;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ScheduleListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.model.Item;
import com.peldano.model.response.RssSchedule;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.peldano.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RssScheduleFragment extends BaseFragment {

    public static final String TAG = "RssScheduleFragment";

    /**
     * Ordered dates shown by the slider; slider positions, currentPos and todayPosition are all
     * indexes into this list.
     */
    private List<Date> dates;
    protected SlidingTabLayout dateSliderLayout;
    protected ListView eventsListView;
    protected TextView emptyTextView;
    protected RelativeLayout mCustomProgress;
    protected TextView mProgressLoadingText;

    RssSchedule mRssSchedule;
    protected SwipeRefreshLayout mSwipeRefresh;

    protected Toolbar toolbar;



    protected TextView toolbar_title;

    /**
     * Starts at the current time; the date picker, the today button and each scroll end move it to
     * the chosen date.
     */
    Calendar calendar; // currently selected date
    DatePickerDialog datePickerDialog;
    Button calendarBtn;
    /**
     * These three fields seed the DatePickerDialog; month is zero-based, as Calendar.MONTH returns
     * it.
     */
    int year;
    int month;
    int dayOfMonth;

    Button slideToToday;

    /**
     * Tracks whether the progress overlay is visible, so scroll start and end only toggle it when
     * needed; it changes only while mCustomProgress is non-null.
     */
    boolean isShowing;

    /**
     * Index into dates of the selected day; -1 is treated as "no selection" when restoring.
     */
    int currentPos = 0;
    protected ScheduleListAdapter mScheduleListAdapter;

    private String mTitle;

    /**
     * Null until a fetch succeeds; keys are date strings from
     * CalendarUtil.convertDateToIso8601DateString, so lookups must build keys the same way.
     */
    Map<String, List<Item>> scheduleItemsList;
    School mSelectedSchool;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // dates must be filled before the slider adapter is set and before any position is looked
        // up.
        dates = CalendarUtil.generateDateList(getContext());

        mCustomProgress = (RelativeLayout) getView().findViewById(R.id.custom_progress);
        mProgressLoadingText = (TextView) getView().findViewById(R.id.progress_loading_text);
        initProgressBar();

        eventsListView = (ListView) getView().findViewById(R.id.events_list_view);
        eventsListView.setDividerHeight(2);


        dateSliderLayout = (SlidingTabLayout) getView().findViewById(R.id.frag_view_slidingtab);
        dateSliderLayout.setTabBackgroundColor(primaryColor);
        dateSliderLayout.setSelectedIndicatorColors(accentColor, secondaryColor);
        dateSliderLayout.setCustomTabView(R.layout.layout_date_adapter_header, R.id.date_title, R.id.day_of_week);
        dateSliderLayout.setAdapter(dates);
        dateSliderLayout.setCurrentDayPosition(0);

        emptyTextView = (TextView) getView().findViewById(R.id.empty_view);
        emptyTextView.setVisibility(View.GONE);
        emptyTextView.setTextColor(primaryColor);

        pullData();

        mSwipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullData();
            }
        });

        // If a selection other than today survives from an earlier view (currentPos is a field),
        // it wins over today.
        int todayPosition = CalendarUtil.getCurrentDayIndexOfDateList(dates);
        if(currentPos != -1 && currentPos != todayPosition){
            todayPosition = currentPos;
        }
        // The map is already filled when this instance kept its data across a view rebuild, so the
        // list can be shown without waiting for a fetch.
        if (scheduleItemsList != null) {
            hideProgressBar();
            dateSliderLayout.setCurrentDayPosition(todayPosition);
            loadEventsForCurrentDate(CalendarUtil.convertDateToIso8601DateString(dates.get(todayPosition)));
        } else {
            pullData();
            dateSliderLayout.setCurrentDayPosition(todayPosition);
        }

        dateSliderLayout.setOnScrollListener(new SlidingTabLayout.OnScrollListener() {
            @Override
            public void onScrollStarted(SlidingTabLayout scrollView) {
                Log.d(TAG, "Scroll started" + SlidingTabLayout.previousSelectedPosition);
                if(!isShowing)
                    showProgressBar();
            }

            @Override
            public void onEndScroll(SlidingTabLayout scrollView) {
                Log.d(TAG, "Scroll ended" + SlidingTabLayout.previousSelectedPosition);

                // The slider's static previousSelectedPosition holds the index it landed on.
                currentPos = SlidingTabLayout.previousSelectedPosition;
                dateSliderLayout.setCurrentDayPosition(currentPos);
                Date selectedDate = dates.get(currentPos);
                // Keeps calendar in step with the slider so the next date-picker choice is
                // measured from this day.
                calendar.setTime(selectedDate);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                if(isShowing)
                    hideProgressBar();

                String date = CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos));

                // Before the first response the map is null, so the list stays unchanged.
                if (date != null && scheduleItemsList != null) {
                    List<Item> items = scheduleItemsList.get(date);
                    if (items != null) {
                        if (mScheduleListAdapter != null) {
                            emptyTextView.setVisibility(View.GONE);
                            mScheduleListAdapter.setData(items);
                        }
                    } else {
                        mScheduleListAdapter.setData(new ArrayList<Item>());
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter each call, replacing any earlier one; the list is null when the date
     * has no entry. Later date changes reuse this adapter through setData.
     */
    private void loadEventsForCurrentDate(String date) {
        List<Item> list = scheduleItemsList.get(date);
        mScheduleListAdapter = new ScheduleListAdapter(getActivity(), R.layout.layout_schedule_item, list);
        eventsListView.setAdapter(mScheduleListAdapter);
    }


    protected void initProgressBar() {
        if (mProgressLoadingText != null) {
            mProgressLoadingText.setTextColor(primaryColor);
        }
    }

    /**
     * Whole days from start to end, returned as an int value widened to long. Positive gaps
     * truncate: 36 hours gives 1. Negative gaps truncate toward zero and then subtract one: 12
     * hours earlier gives 0 - 1 = -1, and 36 hours earlier gives -1 - 1 = -2.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        long millis = endDate.getTimeInMillis() - startDate.getTimeInMillis();
        if (millis > 0) {
            return (int) TimeUnit.MILLISECONDS.toDays(millis);
        } else {
            return (int) TimeUnit.MILLISECONDS.toDays(millis) - 1;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.layout_frag_schedules, container, false);
    }

    @Override
    public void onViewCreated(View rootview, Bundle savedInstanceState) {
        super.onViewCreated(rootview, savedInstanceState);
        // Time of day is kept; daysBetween later compares it with the picked date, which also
        // carries the current time.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();

        Guard.AssertIsNotNull(mSelectedSchool);

        // mTitle stays null without an "EXTRA_CATEGORY" argument, and getScreenTitle then returns
        // null.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("EXTRA_CATEGORY")) {
            mTitle = arguments.getString("EXTRA_CATEGORY");
        }

        calendarBtn = (Button) rootview.findViewById(R.id.calendarBtn);
        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yearPicker, int monthP, int dayOfMonthP) {
                        Calendar selected = Calendar.getInstance();
                        selected.set(Calendar.YEAR, yearPicker);
                        selected.set(Calendar.MONTH, monthP);
                        selected.set(Calendar.DAY_OF_MONTH, dayOfMonthP);
                        // The day difference is added to currentPos, so each step in dates is
                        // taken as one calendar day. Example: selected day at index 10, pick three
                        // days later, currentPos becomes 13.
                        int day = (int) daysBetween(calendar, selected);
                        currentPos = currentPos + day;
                        dateSliderLayout.setCurrentDayPosition(currentPos);
                        year = yearPicker;
                        month = monthP;
                        dayOfMonth = dayOfMonthP;
                        // Updating calendar makes the next pick relative to this one.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        updateActivities();


                    }
                }, year, month, dayOfMonth);
                // the max date is offset from the min date, not from today
                Calendar calendarLimit = Calendar.getInstance();
                // Example: with a lower limit of 5 and an upper limit of 10, the earliest date is
                // today + 6 and the latest is today + 6 + 17 = today + 23.
                int daysToAddMin = getResources().getInteger(R.integer.calendar_lower_days_limit) + 1;
                calendarLimit.add(Calendar.DAY_OF_MONTH, daysToAddMin);
                datePickerDialog.getDatePicker().setMinDate(calendarLimit.getTimeInMillis());
                int daysToAddMax = getResources().getInteger(R.integer.calendar_upper_days_limit) * 2 - 3;
                calendarLimit.add(Calendar.DAY_OF_MONTH, daysToAddMax);
                datePickerDialog.getDatePicker().setMaxDate(calendarLimit.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        slideToToday = (Button) rootview.findViewById(R.id.scrollToToday);
        int color = ResourcesCompat.getColor(getResources(), R.color.primaryColor, null);
        slideToToday.setBackgroundColor(color);
        slideToToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every date field to now so the picker reopens on today.
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int todayPosition = CalendarUtil.getCurrentDayIndexOfDateList(dates);
                currentPos = todayPosition;
                dateSliderLayout.setCurrentDayPosition(todayPosition);
                updateActivities();
            }
        });
        toolbar = (Toolbar) rootview.findViewById(R.id.widget_tool_bar_with_calendar);
        if (null != toolbar) {
            // Color.parseColor throws IllegalArgumentException if the color string cannot be
            // parsed.
            toolbar.setBackgroundColor(Color.parseColor(school.color_codes.primary_color));
        }
    }

    @Override
    protected void showProgressBar() {
        if (mCustomProgress != null) {
            isShowing = true;
            mCustomProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getScreenTitle() {
        return mTitle;
    }

    @Override
    protected void hideProgressBar() {
        if (mCustomProgress != null) {
            isShowing = false;
            mCustomProgress.setVisibility(View.GONE);
        }
    }

    private void pullData() {

        // Runs asynchronously; both callbacks come back later, after the fragment may have left
        // the resumed state.
        Call<RssSchedule> call = RecdApplication.getRestAPIService().getRssSchedules(school.school_id);
        call.enqueue(new Callback<RssSchedule>() {
            @Override
            public void onResponse(Call<RssSchedule> call, Response<RssSchedule> response) {
                // A reply that arrives after the fragment stops being resumed is dropped so its
                // views are not touched.
                if (!isResumed()) {
                    return;
                }
                mRssSchedule = response.body();
                hideProgressBar();
                scheduleItemsList = DataFetcherUtil.getListScheduleDays(mRssSchedule);
                // Whatever position is restored here, the next check replaces it, so a response
                // always selects today.
                currentPos = SlidingTabLayout.previousSelectedPosition == -1 ? 0 : SlidingTabLayout.previousSelectedPosition;
                int todayPosition = CalendarUtil.getCurrentDayIndexOfDateList(dates);
                if (currentPos != todayPosition)
                    currentPos = todayPosition;
                dateSliderLayout.setCurrentDayPosition(currentPos);
                loadEventsForCurrentDate(CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos)));
                hideProgressBar();
                // Stops the swipe spinner that a pull-to-refresh started.
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<RssSchedule> call, Throwable t) {
                // Logged before the resumed check, so late failures still appear in the log.
                Log.d(TAG, "message " + t.getMessage());
                if (!isResumed()) {
                    return;
                }
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
                // Guard.Fail is called with the error text only in a development environment;
                // otherwise the failure leaves the current list as it was.
                if (Util.isDevelopmentEnvironment(getContext())) {
                    Guard.Fail(t.toString());
                }
            }
        });
    }

    /**
     * Shows the items for dates[currentPos] in the existing adapter; currentPos must be a valid
     * index or dates.get throws IndexOutOfBoundsException.
     */
    public void updateActivities() {

        final String date = CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos));

        if (date != null && scheduleItemsList != null) {
            List<Item> items = scheduleItemsList.get(date);
            if (items != null) {
                if (mScheduleListAdapter != null) {
                    emptyTextView.setVisibility(View.GONE);
                    mScheduleListAdapter.setData(items);
                }
            } else {
                mScheduleListAdapter.setData(new ArrayList<Item>());
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

}
