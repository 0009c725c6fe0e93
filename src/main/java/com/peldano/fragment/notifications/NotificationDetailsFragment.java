/*
 * Shows one notification passed as the NOTIFICATION parcelable: its text, and its send time
 * formatted by CalendarUtil in the school's primary color. After filling the views, onViewCreated
 * runs UpdateNotifications on a new thread and waits for it. This way the database change is
 * finished before onViewCreated returns.
 */
package com.peldano.fragment.notifications;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.base.BaseFragment;
import com.peldano.model.notifications.Notification;
import com.peldano.util.CalendarUtil;
import com.peldano.util.Guard;

public class NotificationDetailsFragment extends BaseFragment {

    public static final String TAG = NotificationDetailsFragment.class.getSimpleName();

    private Notification notification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null, and the notification is asserted present before any view
        // is built.
        notification = getArguments().getParcelable("NOTIFICATION");
        Guard.AssertIsNotNull(notification);
        return inflater.inflate(R.layout.layout_frag_notification_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        toolbar_title.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));

        TextView notificationText = view.findViewById(R.id.notification_text);
        TextView sentTime = view.findViewById(R.id.notification_sent_time);
        notificationText.setText(notification.notification);
        sentTime.setText(CalendarUtil.getFormattedDate12hrs(notification.datetime_sent));
        sentTime.setTextColor(primaryColor);

        // Opening the details marks the notification read
        Thread thread = new Thread(new UpdateNotifications(getContext(), notification.id));
        // The database work runs on its own thread, and join then blocks the calling UI thread
        // until that work ends. An interrupt only prints the stack trace, and the screen carries
        // on.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getScreenTitle() {
        return "Notification";
    }
}
