/*
 * Backs an expandable list with two structures. The ordered title list gives the groups, and the
 * map, keyed by those same titles, gives each group's child strings. Group rows are inflated and
 * filled here. getChildView is left to subclasses, which bind the strings that getChild returns.
 * Every title must be a key of the map, because the child count and child lookups dereference the
 * map entry directly.
 */
package com.peldano.fragment.facilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldano.R;

import java.util.List;
import java.util.Map;

/**
 * Expandable list of opening times: one group per title (today's hours), its children are the hours of the week.
 * The child rows are drawn by the creating fragment.
 */
public abstract class TimesListAdaptor extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> expandableListTitle;
    private final Map<String, List<String>> expandableListDetail;

    public TimesListAdaptor(Context context, List<String> expandableListTitle, Map<String, List<String>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Finds the group's title first, then that title's list. For example, with titles
        // ["Today"] and a map from "Today" to seven strings, getChild(0, 2) returns the third
        // string.
        return expandableListDetail.get(expandableListTitle.get(listPosition)).get(expandedListPosition);
    }

    /**
     * Ids are plain positions. Since hasStableIds is false, they are not expected to survive data
     * changes.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Throws NullPointerException if the title has no entry in the map.
        return expandableListDetail.get(expandableListTitle.get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled view is given. The title TextView is looked up
        // again on every bind, because no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_frag_facilities_times_list_group, parent, false);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        listTitleTextView.setText((String) getGroup(listPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
