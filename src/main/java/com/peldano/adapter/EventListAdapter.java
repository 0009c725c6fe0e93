/*
 * Shows scheduled activities as rows with a name, a location, a time range and a cancellation
 * marker. The list can be replaced after construction through setData, which tells the attached
 * view to redraw; a null list shows as empty. Each bind reuses a recycled row's holder when one is
 * available. It sets every field, including the marker's visibility, so a row's previous use does
 * not show through.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.model.schedulev2.ScheduledActivity;
import com.peldano.util.CalendarUtil;

import java.util.List;

public class EventListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<ScheduledActivity> mActivities;


    public EventListAdapter(Context context, int resource, List<ScheduledActivity> activities) {
        super();
        mContext = context;
        layoutResourceId = resource;
        mActivities = activities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return mActivities == null ? 0 : mActivities.size();
    }

    public void setData(List<ScheduledActivity> activities) {
        mActivities = activities;
        // Without this call, the attached list would keep drawing rows from the old list.
        notifyDataSetChanged();
    }

    // Required by BaseAdapter.
    @Override
    public ScheduledActivity getItem(int position) {
        return mActivities.get(position);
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
            holder.activityText = (TextView)row.findViewById(R.id.txt_schedule_activity_name);
            holder.locationText = (TextView)row.findViewById(R.id.txt_schedule_activity_location);
            holder.startEndTimeText = (TextView)row.findViewById(R.id.txt_schedule_activity_timings);
            holder.img_schedule_cancelled = (ImageView)row.findViewById(R.id.img_schedule_cancelled);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();


        }
        ScheduledActivity activity = mActivities.get(position);
        if (activity != null) {
            holder.activityText.setText(activity.getActivity());
            holder.locationText.setText(activity.getLocation());
            String timeSeq = CalendarUtil.getFormattedDateDuration(activity.getStartTime(), activity.getEndTime());
            holder.startEndTimeText.setText(timeSeq);
            // Retrieves the time and replaces the hyphen with "to" for the content description
            String replaceEventSeq = ((String) holder.startEndTimeText.getText()).replace("-", " to ");
            // Every hyphen in the shown text is replaced, so a range such as "9:00-10:00" is
            // announced as "9:00 to 10:00".
            holder.startEndTimeText.setContentDescription(replaceEventSeq);
            // Cancellation flag
            String isCancelled = activity.getIsCancelled();
            // Only the value "0", compared ignoring case, hides the marker; null, "1" or any other
            // text shows it. Both branches set visibility, so a recycled row never keeps the
            // marker state of the activity it showed before.
            if (isCancelled != null && isCancelled.equalsIgnoreCase("0")) {
                holder.img_schedule_cancelled.setVisibility(View.GONE);
            } else {
                holder.img_schedule_cancelled.setVisibility(View.VISIBLE);
            }
        }

        return row;
    }

    static class ViewHolder {
        TextView activityText;
        TextView startEndTimeText;
        TextView locationText;
        ImageView img_schedule_cancelled;
    }


}
