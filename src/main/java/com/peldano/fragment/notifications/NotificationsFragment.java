/*
 * Shows the current school's notifications in a pull-to-refresh list and opens a detail screen for
 * the entry the user taps. An AsyncTask does the loading. refreshData starts it once the activity
 * exists and again on every swipe. doInBackground fetches from CmsDataCache for the school id, and
 * onPostExecute builds the adapter on the UI thread and then stops both progress indicators. Only
 * onPostExecute sets the adapter field, so onItemClick reads from the list of the most recently
 * finished load.
 */
package com.peldano.fragment.notifications;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.NotificationsListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.notifications.Notification;
import com.peldano.model.notifications.Notifications;
import com.peldano.mutable_shell.CmsDataCache;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;
import com.peldano.util.functional.Result;

public class NotificationsFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    public static final String FEATURE_TAG = "Notifications";
    /**
     * Used as the log tag and as the tag passed when starting the detail fragment.
     */
    public static final String TAG = "NotificationsFragment";
    NotificationsListAdapter adapter;
    SwipeRefreshLayout mSwipeRefresh;
    School mSelectedSchool;
    ListView mListView;
    /**
     * Taken from the EXTRA_NOTIFICATION_ID argument: an empty string when the key is absent, and
     * null when the fragment has no arguments at all.
     */
    private String notificationId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point in the fragment lifecycle onViewCreated has already assigned mListView,
        // which the task's onPostExecute uses.
        refreshData();
    }

    public void refreshData() {
        // Each call starts a new task, so swiping during a load runs a second fetch, and whichever
        // finishes last sets the adapter.
        new UpdateCmsDataAsyncTask().execute(RecdApplication.getCurrentSchoolId());
    }

    private void hideRefresh() {
        // mSwipeRefresh is assigned only in onViewCreated, so this check covers a call made before
        // the view exists.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (getArguments() != null){
            // The default of an empty string means a missing key gives an empty string rather than
            // null.
            notificationId = getArguments().getString("EXTRA_NOTIFICATION_ID", "");
            Log.d(TAG, "Notification id "+notificationId);
        }
        return inflater.inflate(R.layout.layout_frag_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);

        initToolBar(view);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        ImageView back = toolbar.findViewById(R.id.back_navigation);
        // The title and the back arrow take the font colour from the inherited school field, and
        // Color.parseColor throws IllegalArgumentException if that string cannot be parsed.
        toolbar_title.setTextColor(Color.parseColor(school.color_codes.font_color));
        back.setColorFilter(Color.parseColor(school.color_codes.font_color));

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mListView = (ListView) view.findViewById(R.id.notifications_list_view);
        mListView.setOnItemClickListener(this);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter built in onPostExecute, and rows to tap exist only
        // after that adapter is on the list.
        Notification notification = (Notification) adapter.getItem(position);
        Fragment notificationDetailsFragment = new NotificationDetailsFragment();
        Bundle bundle = new Bundle();
        // The whole Notification is passed as a Parcelable under the key NOTIFICATION.
        bundle.putParcelable("NOTIFICATION", notification);
        notificationDetailsFragment.setArguments(bundle);
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, notificationDetailsFragment, TAG);
    }

    @Override
    protected String getScreenTitle() {
        return "Notifications";
    }


    /**
     * Takes the school id as its single parameter and hands the loaded Notifications to
     * onPostExecute.
     */
    private class UpdateCmsDataAsyncTask extends AsyncTask<Integer, Integer, Notifications> {
        @Override
        protected Notifications doInBackground(Integer... params) {
            // Only the first parameter is read, and refreshData always passes exactly one.
            int schoolId = params[0];
            Guard.AssertIsTrue(schoolId > 0);
            // Runs on a background thread, and the fragment must still be attached because
            // getActivity() supplies the application context.
            Result<Notifications> notificationsResult = CmsDataCache.getNotifications(getActivity().getApplicationContext(),
                                                                         GlobalData.getCmsDataCache(),
                                                                         schoolId);
            Guard.AssertIsTrue(notificationsResult.isSuccess());
            return notificationsResult.getResult();
        }

        @Override
        protected void onPostExecute(Notifications notifications) {
            super.onPostExecute(notifications);
            // Both the wrapper and its inner list are checked. If either is null, the previous
            // adapter stays in place and only the indicators are hidden.
            if (notifications != null && notifications.notifications != null) {
                adapter = new NotificationsListAdapter(getActivity(), R.layout.layout_notification_date_time,
                                                       notifications.notifications);
                mListView.setAdapter(adapter);
                if (notificationId != null && !TextUtils.isEmpty(notificationId)){
                }
            }
            // Both indicators are hidden whether or not data arrived.
            hideProgressBar();
            hideRefresh();
        }
    }
}
