/*
 * Lists the dates, time ranges and venues of intramural sessions, one session per row. getView
 * either reuses a recycled row's tagged holder or inflates a new row and looks up its three text
 * views once. It then fills them from the session at that position, formatting the date and the
 * start-to-end range with CalendarUtil.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.model.Intramural.IntramuralTimes;
import com.peldano.util.CalendarUtil;

import java.util.List;

public class IntramuralTimeAndPlaceAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<IntramuralTimes> mTimeAndPlace;

    public IntramuralTimeAndPlaceAdapter(Context context, int resource, List<IntramuralTimes> timeandplace) {
        super();
        mContext = context;
        layoutResourceId = resource;
        mTimeAndPlace = timeandplace;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return mTimeAndPlace.size();
    }

    // Required by BaseAdapter.
    @Override
    public Object getItem(int position) {
        return null;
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
            holder.mDate = (TextView) row.findViewById(R.id.details_list_date);
            holder.mTime = (TextView) row.findViewById(R.id.details_list_time);
            holder.mPlace = (TextView) row.findViewById(R.id.details_list_place);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        IntramuralTimes times = mTimeAndPlace.get(position);
        // A null entry skips binding, so a recycled row keeps the date, time and venue it last
        // showed.
        if (times != null) {
            holder.mDate.setText(CalendarUtil.getFormattedDate(times.date));
            holder.mTime.setText(CalendarUtil.getFormattedDateDuration(times.startTime, times.endTime));
            // The place shown is the session's venue field.
            holder.mPlace.setText(times.venue);
        }

        return row;
    }

    static class ViewHolder {
        TextView mDate;
        TextView mTime;
        TextView mPlace;
    }
}
