/*
 * Backs an expandable list in which each group is a closure reason and its children are the
 * closures filed under that reason. Group and child positions index directly into the reason list
 * and each reason's closures list, so the counts, the getters and the two view methods all read
 * the same nested structure. Each view method inflates a layout only when no recycled row is
 * passed in. It keeps the looked-up text views in a holder stored as the row's tag, then binds the
 * item at that position, painting headers and titles in the school's primary colour.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.closures.ClosureReason;
import com.peldano.model.closures.Closures;
import com.peldano.util.CalendarUtil;

import java.util.List;

public class ClosuresExpandListAdapter extends BaseExpandableListAdapter {

    Context mContext;
    int groupLayoutResourceId;
    int childLayoutResourceId;
    List<ClosureReason> mClosures;
    int primaryColor;
    public ClosuresExpandListAdapter(Context context, int groupResource, int childResource,
        List<ClosureReason> categories) {
        super();
        mContext = context;
        groupLayoutResourceId = groupResource;
        childLayoutResourceId = childResource;
        mClosures = categories;
        // Parsed once here, so every row uses the colour of the school selected when the adapter
        // was built. If Color.parseColor cannot read the string, it throws
        // IllegalArgumentException and the adapter is never created.
        primaryColor = Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color);
    }

    @Override
    public int getGroupCount() {
        return mClosures.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's size comes from that reason's own closures list, so that list must be
        // present for every group.
        return mClosures.get(groupPosition).closures.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mClosures.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mClosures.get(groupPosition).closures.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is zero and hasStableIds reports false, so the list does not rely on ids to
        // track rows across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        GroupViewHolder holder;
        if(row == null) {
            // The context must be an Activity because the inflater is taken from it through a
            // cast; any other context fails with ClassCastException.
            LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
            row = layoutInflater.inflate(groupLayoutResourceId, parent, false);
            holder = new GroupViewHolder();
            holder.closureReason = (TextView)row.findViewById(R.id.header_text_name);
            row.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the branch above, so its views are
            // not looked up again.
            holder = (GroupViewHolder)row.getTag();
        }

        ClosureReason closureReason = mClosures.get(groupPosition);
        // A null reason skips binding, so a recycled header keeps the text and colour it last
        // showed.
        if (closureReason != null) {
            holder.closureReason.setText(closureReason.reason);
            holder.closureReason.setBackgroundColor(primaryColor);
        }
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;
        ChildViewHolder holder;
        if(row == null) {
            LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
            row = layoutInflater.inflate(childLayoutResourceId, parent, false);
            holder = new ChildViewHolder();
            holder.mEventName = (TextView) row.findViewById(R.id.event_title);
            holder.mEventType = row.findViewById(R.id.event_type);
            holder.mDate = (TextView) row.findViewById(R.id.details_list_date);
            holder.mTime = (TextView) row.findViewById(R.id.details_list_time);
            holder.mPlace = (TextView) row.findViewById(R.id.details_list_place);
            holder.mEventAt = row.findViewById(R.id.event_at_symbol);

            row.setTag(holder);
        } else {
            holder = (ChildViewHolder)row.getTag();
        }

        // Goes through getChild, so the same two-level indexing as the getters decides which
        // closure fills this row.
        Closures closures = (Closures) getChild(groupPosition, childPosition);
        if (closures != null) {
            holder.mEventName.setText(closures.name);
            holder.mEventName.setTextColor(primaryColor);
            holder.mEventType.setText(closures.type);
            holder.mEventType.setTextColor(primaryColor);
            // The date and the start-to-end range are formatted by CalendarUtil from the closure's
            // raw fields.
            holder.mDate.setText(CalendarUtil.getFormattedDate(closures.date));
            holder.mTime.setText(CalendarUtil.getFormattedDateDuration(closures.startTime, closures.endTime));
            holder.mPlace.setText(closures.location);
            holder.mEventAt.setText("@");
        }

        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so taps on closure rows reach the list's child
        // click handling.
        return true;
    }

    /**
     * The holder lets findViewById run only when a row is first inflated, not on every bind.
     */
    static class ChildViewHolder {
        TextView mEventName;
        TextView mEventType;
        TextView mDate;
        TextView mTime;
        TextView mPlace;
        TextView  mEventAt;
    }

    static class GroupViewHolder {
        TextView closureReason;
    }
}
