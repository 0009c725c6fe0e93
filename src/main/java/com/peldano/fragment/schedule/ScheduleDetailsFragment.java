/*
 * Shows the detail screen for one scheduled activity: name, description, location, time range and
 * a list of upcoming times. onCreateView copies the fragment arguments into fields, then
 * onViewCreated binds the views, applies the school's colours and wires three actions. The
 * calendar icon builds an insert-event intent from the activity's date and times. The star adds or
 * removes the activity's ID in a string set kept in default shared preferences. The register
 * button hands off to MyRegisterListener, whose callbacks come back here to open the activity's
 * detail URL in a web view.
 */
package com.peldano.fragment.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.UpcomingTimesAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.barcode.MyRegisterListener;
import com.peldano.fragment.barcode.TokenFragment;
import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.util.CalendarUtil;
import com.peldano.util.Guard;
import com.peldano.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements TokenFragment.LoginComplete so a finished token login can reach loginSucceeded, which
 * opens the same registration page as CheckTokenHandler.
 */
public class ScheduleDetailsFragment extends BaseFragment implements TokenFragment.LoginComplete{

    public static final String TAG = "ScheduleDetailsFragment";
    protected ScheduledActivity mActivity;
    protected List<NearestEventTimes> mScheduledActivities;
    protected ListView mTimeList;
    protected ImageView mAddToCalender, mAddToFavourite;
    protected TextView mUpcomingHeader, mLocationName, mActivityName, mDescription, mduration;
    /**
     * Date string read from the arguments; AddToCalendarIntent reads the year, month and day from
     * fixed character positions in it.
     */
    protected String mDate;
    protected String mPageTitle;
    /**
     * Epoch milliseconds of the event start and end; AddToCalendarIntent rewrites them on every
     * calendar tap.
     */
    private long startMillis=0;
    private long endMillis=0;
    private Button registerButton;
    /**
     * Parsed parts of the date and times; each calendar tap overwrites them, and only
     * AddToCalendarIntent reads them.
     */
    private int sHour, sMinute, eHour, eMinute, year, month , date;
    private Calendar beginTime, endingTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments may be absent, in which case every field stays null and the later calls on
        // mActivity will throw.
        Bundle arguments = getArguments();
        if(arguments!=null){
            mActivity = arguments.getParcelable("EXTRA_ACTIVITY");
            mPageTitle = arguments.getString("EXTRA_PAGE_TITLE");
            mDate = arguments.getString("EXTRA_DATE");
            mScheduledActivities = arguments.getParcelableArrayList("EXTRA_UP_COMING_EVENTS");
        }
        return inflater.inflate(R.layout.layout_scheduled_activity_details, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains this instance across configuration changes, so the fields read from the
        // arguments survive a rotation without being parsed again.
        setRetainInstance(true);
    }

    @Override
    public void loginSucceeded() {
        MyRegisterListener.pushRegisterWebview(getActivity(),school,mActivity.getDetailUrl());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        mActivityName = (TextView) view.findViewById(R.id.event_activity_name);
        mDescription = (TextView) view.findViewById(R.id.event_activity_description);
        mUpcomingHeader = (TextView)view.findViewById(R.id.upcoming_times_header);
        mTimeList = (ListView) view.findViewById(R.id.upcoming_event_times);
        mAddToCalender = (ImageView) view.findViewById(R.id.add_to_calendar_event);
        mAddToFavourite = (ImageView) view.findViewById(R.id.add_to_favourite);
        mLocationName = (TextView) view.findViewById(R.id.location_name);
        mduration = (TextView) view.findViewById(R.id.duration);

        // One listener serves both icons and branches on the clicked view's ID.
        setOnClickListener(mAddToCalender);
        setOnClickListener(mAddToFavourite);
        // Sets the star image from stored preferences before the user can tap it.
        toggleFavourites();
        setTimesAdapter();

        mUpcomingHeader.setBackgroundColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));
        if(mActivity!=null){
            mActivityName.setText(mActivity.getActivity());
            mDescription.setText(mActivity.getDescription());
            mLocationName.setText(mActivity.getLocation());
            mduration.setText(CalendarUtil.getFormattedDateDuration(mActivity.getStartTime(), mActivity.getEndTime()));
            // Screen readers read the content description, so a range such as "9:00-10:00" is
            // spoken as "9:00 to 10:00".
            String durationWithReplacedDash = mduration.getText().toString().replace("-"," to ");
            mduration.setContentDescription(durationWithReplacedDash);
        }
        // ARGB colour: white with alpha 0x4D, about 30% opaque.
        mDescription.setBackgroundColor(0x4DFFFFFF);
        mDescription.setMovementMethod(new ScrollingMovementMethod());
        // Makes web URLs, email addresses, phone numbers and map addresses in the description
        // tappable.
        Linkify.addLinks(mDescription, Linkify.ALL);

        if (mActivity.getActivityID() == null)
            mAddToFavourite.setVisibility(View.INVISIBLE);

        // register button stuff
        registerButton = (Button) view.findViewById(R.id.event_register_button);
        Guard.AssertIsNotNull(registerButton);

        // The button is only hidden, not disabled, so its listener is still attached below.
        if (!shouldRegisterButtonBeShownForUrl(mActivity.getDetailUrl())) {
            registerButton.setVisibility(View.INVISIBLE);
        }

        registerButton.setBackgroundColor(ConfigToolbox.getSchoolPrimaryColor(school));
        registerButton.setTextColor(Color.parseColor(school.color_codes.register_button_text_color));
        FragmentManager fragmentManager = getFragmentManager();

        // The listener runs the token check; CheckTokenHandler is its hook to open the web view
        // once that check succeeds.
        MyRegisterListener listener = new MyRegisterListener(getContext(), school.cms_url, fragmentManager, this);
        listener.tokenInterface = new CheckTokenHandler();

        registerButton.setOnClickListener(listener);
    }

    // Courses with an all-zero id have no registration page
    private static boolean shouldRegisterButtonBeShownForUrl(String urlToCheck) {
        // A null or empty URL hides the button.
        if (!Util.isNonEmptyString(urlToCheck)) {
            return false;
        }

        // Both sides are upper-cased, so the match ignores letter case; any URL containing this
        // courseId text hides the button.
        return !urlToCheck.toUpperCase().contains("courseId=00000000-0000-0000-0000-000000000000".toUpperCase());
    }

    //Set stars on or off depending on favourites set
    private void toggleFavourites() {
        // Activities without an ID cannot be favourites, so the star keeps its layout image.
        if (mActivity.getActivityID()==null)
            return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Default null means the key was never written; the star then keeps its layout image.
        Set<String> favourites = prefs.getStringSet("favourites", null);
        if (favourites == null)
            return;

        boolean activityisinfavourites = false;
        // Match ignores case, so IDs stored in a different case still light the star.
        for (String favActivityID : favourites) {
            if(mActivity.getActivityID().equalsIgnoreCase(favActivityID)) {
                activityisinfavourites = true;
                break;
            }
        }

        if (activityisinfavourites)
            mAddToFavourite.setImageResource(R.drawable.ic_favourite_on);
        else
            mAddToFavourite.setImageResource(R.drawable.ic_favourite_off);
    }


    private void setOnClickListener(ImageView imageView) {
        // The same anonymous listener is attached to both icons, so each branch checks the clicked
        // view's ID.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Set on click listener for calendar add event
                if (v.getId() == R.id.add_to_calendar_event) {
                    AddToCalendarIntent(mActivity.getLocation(),
                            mActivity.getStartTime(), mActivity.getEndTime(),
                            mDate, mActivity.getDescription(), mActivity.getActivity());
                }
                //Set onclick listener for add to favourite star
                if (v.getId() == R.id.add_to_favourite) {
                    // Without an ID there is nothing to store; the star is also hidden in that
                    // case.
                    if (mActivity.getActivityID()==null)
                        return;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    Set<String> favourites = prefs.getStringSet("favourites", null);
                    // The set returned by getStringSet belongs to the preferences and may not be
                    // edited, so a copy is changed and written back.
                    if (favourites == null)
                        favourites = new HashSet<>();
                    else
                        favourites = new HashSet<>(favourites);   // the stored set must not be modified in place
                    boolean activityisinfavourites = false;
                    for (String favActivityID : favourites) {
                        if (mActivity.getActivityID().equalsIgnoreCase(favActivityID)) {
                            activityisinfavourites = true;
                            break;
                        }
                    }

                    // Toggles membership: a second tap on the star undoes the first.
                    if (activityisinfavourites)                         // this event is already in favourites
                        favourites.remove(mActivity.getActivityID());   // remove it
                    else
                        favourites.add(mActivity.getActivityID());      // add it

                    SharedPreferences.Editor editor = prefs.edit();
                    // commit writes synchronously, so toggleFavourites on the next line reads the
                    // updated set.
                    editor.putStringSet("favourites", favourites).commit();
                    // Rereads preferences to switch the star image to the new state.
                    toggleFavourites();
                }
            }
        });
    }



    private void setTimesAdapter(){
        // The upcoming times come straight from the EXTRA_UP_COMING_EVENTS argument; each row uses
        // layout_nearest_time.
        UpcomingTimesAdapter timesAdapter = new UpcomingTimesAdapter(getActivity(), R.layout.layout_nearest_time, mScheduledActivities);
        mTimeList.setAdapter(timesAdapter);
    }



    /**
     * Turns the text date and times into epoch milliseconds and opens the device calendar's insert
     * screen prefilled with title, times, description and location.
     */
    public void AddToCalendarIntent(String activityLocation, String activityStartTime, String activityEndTime, String activityDate, String description ,String activityTitle) {

        // Expects year at characters 0–3, month at 5–6 and day at 8–9, with any single separator
        // between them; a shorter or non-numeric string throws.
        year = Integer.parseInt(activityDate.substring(0,4));
        month = Integer.parseInt(activityDate.substring(5,7));
        date = Integer.parseInt(activityDate.substring(8,10));
        // Times are read as two-digit hour then two-digit minute after one separator: "09:30"
        // gives hour 9, minute 30.
        sHour = Integer.parseInt(activityStartTime.substring(0,2));
        sMinute = Integer.parseInt(activityStartTime.substring(3,5));
        eHour = Integer.parseInt(activityEndTime.substring(0,2));
        eMinute = Integer.parseInt(activityEndTime.substring(3,5));

        // GregorianCalendar months are zero-based, hence month-1; the calendar uses the device's
        // default time zone.
        beginTime = new GregorianCalendar(year, month-1, date, sHour, sMinute);
        endingTime = new GregorianCalendar(year, month-1, date, eHour, eMinute);

        startMillis = beginTime.getTimeInMillis();
        endMillis = endingTime.getTimeInMillis();

        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        // Without this check startActivity would throw when no app handles the insert intent; here
        // the tap simply does nothing.
        if(isAvailable(getActivity(), intent)) {
            Calendar rightNow = new GregorianCalendar();
            rightNow.setTime(new Date());
            intent.putExtra(CalendarContract.Events.TITLE, activityTitle)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, activityLocation);
            startActivity(intent);
        }

    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, the
     * flag for activities that accept implicit intents.
     */
    public static boolean isAvailable( Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    protected String getScreenTitle() {
        // Null when the fragment had no EXTRA_PAGE_TITLE argument.
        return mPageTitle;
    }

    /**
     * this callback is called after the token check transfers control to us
     */
    class CheckTokenHandler implements MyRegisterListener.checkTokenSucceededInterface {

        @Override
        public void pushWebview() {
            // Inner class, so it reads the fragment's current school and mActivity at call time.
            MyRegisterListener.pushRegisterWebview(getActivity(),school,mActivity.getDetailUrl());
        }
    }
}
