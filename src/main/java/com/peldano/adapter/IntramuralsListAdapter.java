/*
 * Feeds an expandable list of intramural categories. Each IntramuralCategory is a group whose
 * header shows its category text. Its intramurals list supplies the children, and each child row
 * shows that entry's intramural text. The adapter keeps a reference to the caller's category list
 * rather than a copy, and reads it by position on every call. Rows are recycled through view
 * holders stored in each row's tag. Group headers take their background from the selected school's
 * primary color, which is read from the app configuration each time a header is bound.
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
import com.peldano.model.Intramural.IntramuralCategory;
import com.peldano.model.Intramural.Intramurals;

import java.util.List;

public class IntramuralsListAdapter extends BaseExpandableListAdapter {

    Context mContext;
    int groupLayoutResourceId;
    int childLayoutResourceId;
    List<IntramuralCategory> mCategories;

    public IntramuralsListAdapter(Context context, int groupResource, int childResource, List<IntramuralCategory> categories) {
        super();
        mContext = context;
        groupLayoutResourceId = groupResource;
        childLayoutResourceId = childResource;
        mCategories = categories;
    }

    @Override
    public int getGroupCount() {
        return mCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;
        // A category whose intramurals list is null counts as having no children, so expanding it
        // shows nothing instead of throwing.
        if (mCategories.get(groupPosition).intramurals != null) {
            childCount = mCategories.get(groupPosition).intramurals.size();
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this does not check for a null intramurals list. It is meant
        // for positions below the count that getChildrenCount reports.
        return mCategories.get(groupPosition).intramurals.get(childPosition);
    }

    /**
     * Every group and child reports id 0, and hasStableIds is false, so rows can only be told
     * apart by their positions.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
        // A new row is inflated only when no recycled view is offered. Its TextView is looked up
        // once and kept in the tag, so rebinding a recycled row skips findViewById.
        if (row == null) {
            // The cast requires the context given to the constructor to be an Activity; any other
            // Context throws ClassCastException here.
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            row = layoutInflater.inflate(groupLayoutResourceId, parent, false);
            holder = new GroupViewHolder();
            holder.categoryName = (TextView) row.findViewById(R.id.header_text_name);
            row.setTag(holder);
        } else {
            holder = (GroupViewHolder) row.getTag();
        }

        IntramuralCategory category = mCategories.get(groupPosition);
        if (category != null) {
            holder.categoryName.setText(category.category);
            // Color.parseColor expects a color string such as "#RRGGBB". A malformed primary_color
            // throws IllegalArgumentException while the header is bound.
            holder.categoryName.setBackgroundColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));
        }

        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView;
        ChildViewHolder holder;
        if (row == null) {
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            row = layoutInflater.inflate(childLayoutResourceId, parent, false);
            holder = new ChildViewHolder();
            holder.intramuralName = (TextView) row.findViewById(R.id.text_name);
            row.setTag(holder);
        } else {
            holder = (ChildViewHolder) row.getTag();
        }

        // The child is looked up through getChild, so the way children are found lives in one
        // place.
        Intramurals intramural = (Intramurals) getChild(groupPosition, childPosition);
        if (intramural != null) {
            holder.intramuralName.setText(intramural.intramural);
        }

        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Each holder caches the one TextView its row type needs. The holders depend on the layouts
     * containing header_text_name and text_name.
     */
    static class GroupViewHolder {
        TextView categoryName;
    }

    static class ChildViewHolder {
        TextView intramuralName;
    }
}
