/*
 * Shows the text RSS schedule one day at a time. A horizontal date strip selects the day, and the
 * list shows that day's items from the last download. pullData fetches the school's feed
 * asynchronously and stores it in scheduleItemsList, a map whose keys are matched against
 * convertDateToIso8601DateString of each strip date. updateActivities looks up the selected day's
 * key and passes the items to the adapter. Scrolling the strip, the today button and the date
 * picker each change currentPos and then call updateActivities, while a swipe refresh downloads
 * the feed again.
 */
package com.peldano.fragment.textrss;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.TextScheduleListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.textrss.Item;
import com.peldano.model.textrss.TextRSS;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;
import com.peldano.view.SlidingTabLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The text RSS schedule: the feed's items of the day selected in the date strip.
 */
public class TextRssScheduleFragment extends BaseFragment {

    public static final String TAG = TextRssScheduleFragment.class.getSimpleName();

    /**
     * The days shown in the strip. The entry at index currentPos is the selected day, and every
     * lookup goes through it.
     */
    private List<Date> dates;
    private int currentPos;
    private String mTitle;
    private SlidingTabLayout dateSliderLayout;
    private TextView emptyTextView;
    private SwipeRefreshLayout mSwipeRefresh;
    private TextScheduleListAdapter mScheduleListAdapter;
    /**
     * This map is null until the first response arrives, and updateActivities treats every day as
     * empty until then.
     */
    private Map<String, List<Item>> scheduleItemsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_schedules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // The title is optional. Without EXTRA_CATEGORY, mTitle stays null.
        if (arguments != null && arguments.containsKey("EXTRA_CATEGORY")) {
            mTitle = arguments.getString("EXTRA_CATEGORY");
        }
        initToolBar(view);
        view.findViewById(R.id.widget_tool_bar_with_calendar).setBackgroundColor(primaryColor);

        // The adapter starts with null data. Items arrive later through setData in
        // updateActivities.
        mScheduleListAdapter = new TextScheduleListAdapter(getActivity(), R.layout.layout_text_schedule_item, null);
        ListView eventsListView = view.findViewById(R.id.events_list_view);
        eventsListView.setAdapter(mScheduleListAdapter);
        emptyTextView = view.findViewById(R.id.empty_view);
        emptyTextView.setTextColor(primaryColor);

        dates = CalendarUtil.generateDateList(getContext());
        // The strip starts on today's entry in the date list.
        currentPos = CalendarUtil.getCurrentDayIndexOfDateList(dates);
        dateSliderLayout = view.findViewById(R.id.frag_view_slidingtab);
        dateSliderLayout.setTabBackgroundColor(primaryColor);
        dateSliderLayout.setSelectedIndicatorColors(accentColor, secondaryColor);
        dateSliderLayout.setCustomTabView(R.layout.layout_date_adapter_header, R.id.date_title, R.id.day_of_week);
        dateSliderLayout.setAdapter(dates);
        dateSliderLayout.setCurrentDayPosition(currentPos);
        dateSliderLayout.setOnScrollListener(new SlidingTabLayout.OnScrollListener() {
            @Override
            public void onScrollStarted(SlidingTabLayout scrollView) {
                showProgressBar();
            }

            @Override
            public void onEndScroll(SlidingTabLayout scrollView) {
                // previousSelectedPosition is a static field of SlidingTabLayout. It is read when
                // scrolling ends to learn which tab the strip settled on.
                currentPos = SlidingTabLayout.previousSelectedPosition;
                dateSliderLayout.setCurrentDayPosition(currentPos);
                hideProgressBar();
                updateActivities();
            }
        });

        view.findViewById(R.id.scrollToToday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPos = CalendarUtil.getCurrentDayIndexOfDateList(dates);
                dateSliderLayout.setCurrentDayPosition(currentPos);
                updateActivities();
            }
        });

        view.findViewById(R.id.calendarBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullData();
            }
        });
        // The initial download. Its callback fills the list for the day at currentPos.
        pullData();
    }

    private void pullData() {
        Call<TextRSS> call = RecdApplication.getRestAPIService().getTextRssSchedules(school.school_id);
        call.enqueue(new Callback<TextRSS>() {
            @Override
            public void onResponse(Call<TextRSS> call, Response<TextRSS> response) {
                // The response can arrive after the view is destroyed. A null getView() then means
                // the held views no longer belong to a live screen, so nothing is touched.
                if (getView() == null) {
                    return;
                }
                // response.body() is passed on unchanged, including when it is null on an error
                // response.
                scheduleItemsList = DataFetcherUtil.getTextRssListScheduleDays(response.body());
                updateActivities();
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<TextRSS> call, Throwable t) {
                Log.d(TAG, "message " + t.getMessage());
                if (getView() == null) {
                    return;
                }
                hideProgressBar();
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    private void showDatePicker() {
        // The dialog opens on the currently selected day.
        Calendar shown = Calendar.getInstance();
        shown.setTime(dates.get(currentPos));
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar selected = Calendar.getInstance();
                selected.set(year, month, dayOfMonth);
                String selectedDate = CalendarUtil.convertDateToIso8601DateString(selected.getTime());
                // The picked date is compared as an ISO date string, so the time of day in either
                // Calendar does not matter. A date that is not in the strip leaves currentPos
                // unchanged.
                for (int i = 0; i < dates.size(); i++) {
                    if (CalendarUtil.convertDateToIso8601DateString(dates.get(i)).equals(selectedDate)) {
                        currentPos = i;
                        dateSliderLayout.setCurrentDayPosition(currentPos);
                        updateActivities();
                    }
                }
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        // only the days of the date strip can be picked
        datePickerDialog.getDatePicker().setMinDate(dates.get(0).getTime());
        datePickerDialog.getDatePicker().setMaxDate(dates.get(dates.size() - 1).getTime());
        datePickerDialog.show();
    }

    private void updateActivities() {
        List<Item> items = null;
        if (scheduleItemsList != null) {
            // The key is the ISO date string of the selected day. A day with no entry in the map
            // yields null.
            items = scheduleItemsList.get(CalendarUtil.convertDateToIso8601DateString(dates.get(currentPos)));
        }
        mScheduleListAdapter.setData(items);
        // The empty view appears only when items is null. An empty list from the map hides the
        // empty view and leaves the list blank.
        emptyTextView.setVisibility(items == null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getScreenTitle() {
        return mTitle;
    }
}
