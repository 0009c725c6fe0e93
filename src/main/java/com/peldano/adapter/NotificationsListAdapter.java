/*
 * Shows notifications as rows with their text, a sent time in the school's primary colour and a
 * dot marking unread ones. Read state is not stored in the list: each bind asks NotificationDot
 * for the state of that notification's id, using the application context. Rows are recycled
 * through a tagged holder. The dot is looked up on every bind because the holder does not keep a
 * reference to it.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.fragment.notifications.NotificationDot;
import com.peldano.model.notifications.Notification;
import com.peldano.util.CalendarUtil;

import java.util.List;

public class NotificationsListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<Notification> mNotifications;
    int primaryColor;

    public NotificationsListAdapter(Context context, int resource, List<Notification> notifications) {
        super();
        mContext = context;
        layoutResourceId = resource;
        mNotifications = notifications;
        // Parsed once, so all rows share the colour of the school selected when the adapter was
        // built; an unparseable string throws IllegalArgumentException here.
        primaryColor = Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color);
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return mNotifications.size();
    }

    // Required by BaseAdapter.
    @Override
    public Object getItem(int position) {
        return mNotifications.get(position);
    }

    // Required by BaseAdapter.
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if(row == null) {
            // The context must be an Activity, since the inflater comes from a cast to it.
            LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.notificationText = (TextView)row.findViewById(R.id.text_name);
            holder.notificationArrivedTime = (TextView)row.findViewById(R.id.notification_sent_time);

            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        Notification notification = mNotifications.get(position);
        // Unread indicator, shown only when the notification has not been read
        View unreadRedDot = row.findViewById(R.id.unreadRedDot);
        // Hidden first so that a recycled row which last showed an unread notification does not
        // keep the dot.
        unreadRedDot.setVisibility(View.GONE);
        Context context = RecdApplication.getAppContext();
        // Starts as read, so if the query is interrupted the dot stays hidden.
        Boolean notificationState = true;
        try {
            notificationState = NotificationDot.queryNotificationState(context, notification.id);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A false result from the query means unread, so only that case shows the dot.
        if (!notificationState){
            unreadRedDot.setVisibility(View.VISIBLE);
        }
        if (notification != null) {
            holder.notificationText.setText(notification.notification);
            // The sent time is formatted by CalendarUtil's 12-hour formatter.
            holder.notificationArrivedTime.setText(CalendarUtil.getFormattedDate12hrs(notification.datetime_sent));

            holder.notificationArrivedTime.setTextColor(primaryColor);

        }

        return row;
    }

    static class ViewHolder {
        TextView notificationText;
        TextView notificationArrivedTime;
    }
}
