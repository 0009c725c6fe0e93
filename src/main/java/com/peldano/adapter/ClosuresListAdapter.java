/*
 * Binds a flat list of closures to rows, one closure per position, using the same row fields as
 * the children of the expandable closures list. When getView is passed a recycled row, it reuses
 * that row and its tagged holder; otherwise it inflates the layout and looks up the views once.
 * The school's primary colour is read from the application configuration on each bind rather than
 * held in a field.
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
import com.peldano.model.closures.Closures;
import com.peldano.util.CalendarUtil;

import java.util.List;

public class ClosuresListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<Closures> mClosures;

    public ClosuresListAdapter(Context context, int resource, List<Closures> closures) {
        super();
        mContext = context;
        layoutResourceId = resource;
        mClosures = closures;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return mClosures.size();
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
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.mEventName = (TextView) row.findViewById(R.id.event_title);
            holder.mEventType = row.findViewById(R.id.event_type);
            holder.mDate = (TextView) row.findViewById(R.id.details_list_date);
            holder.mTime = (TextView) row.findViewById(R.id.details_list_time);
            holder.mPlace = (TextView) row.findViewById(R.id.details_list_place);
            holder.mEventAt = row.findViewById(R.id.event_at_symbol);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        Closures closures = mClosures.get(position);
        // A null entry skips binding, so a recycled row keeps whatever it last showed.
        if (closures != null) {
            // Read on every bind, so rows bound after the selected school changes pick up the new
            // colour. Color.parseColor throws IllegalArgumentException on a string it cannot
            // parse.
            String primaryColor = RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color;
            holder.mEventName.setText(closures.name);
            holder.mEventName.setTextColor(Color.parseColor(primaryColor));
            holder.mEventType.setText(closures.type);
            holder.mEventType.setTextColor(Color.parseColor(primaryColor));
            // The date and the start-to-end range are formatted by CalendarUtil from the closure's
            // raw fields.
            holder.mDate.setText(CalendarUtil.getFormattedDate(closures.date));
            holder.mTime.setText(CalendarUtil.getFormattedDateDuration(closures.startTime, closures.endTime));
            holder.mPlace.setText(closures.location);
            holder.mEventAt.setText("@");
        }

        return row;
    }

    static class ViewHolder {
        TextView mEventName;
        TextView mEventType;
        TextView mDate;
        TextView mTime;
        TextView mPlace;
        TextView  mEventAt;
    }
}
