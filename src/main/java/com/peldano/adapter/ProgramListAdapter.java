/*
 * Backs an expandable list whose groups are program categories and whose children are the programs
 * in each category. The counts report zero for a missing category list or a missing programs list,
 * while the getters index directly into the same lists. Both view methods reuse a recycled row's
 * tagged holder, or else inflate the layout and look up its views once. They then bind the item at
 * that position: the category name on a header painted in the school's primary colour, and the
 * program name on each child row.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.programs.ProgramCategory;
import com.peldano.model.programs.Programs;

import java.util.List;

public class ProgramListAdapter extends BaseExpandableListAdapter {



    Context mContext;
    int groupLayoutResourceId;
    int childLayoutResourceId;
    List<ProgramCategory> mCategories;
    String semesterFilter;
    String programsTypeFilter;

    public ProgramListAdapter(Context context, int groupResource, int childResource, List<ProgramCategory> categories,
                              String semester, String programType) {
        super();
        mContext = context;
        groupLayoutResourceId = groupResource;
        childLayoutResourceId = childResource;
        mCategories = categories;
        semesterFilter = semester;
        programsTypeFilter = programType;
    }

    @Override
    public int getGroupCount() {
        // A null category list gives zero groups, so the adapter can be attached before the
        // categories are loaded.
        int groupCount = 0;
        if (mCategories != null) {
            groupCount = mCategories.size();
        }
        return groupCount;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;
        // A category without a programs list shows as a header with no children.
        if (mCategories.get(groupPosition).programs != null) {
            childCount = mCategories.get(groupPosition).programs.size();
        }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mCategories.get(groupPosition).programs.get(childPosition);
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
            // The context must be an Activity, since the inflater comes from a cast to it.
            LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
            row = layoutInflater.inflate(groupLayoutResourceId, parent, false);
            holder = new GroupViewHolder();
            holder.categoryName = (TextView)row.findViewById(R.id.header_text_name);
            row.setTag(holder);
        } else {
            holder = (GroupViewHolder)row.getTag();
        }

        ProgramCategory category = mCategories.get(groupPosition);
        // A null category skips binding, so a recycled header keeps its previous text and colour.
        if (category != null) {
            holder.categoryName.setText(category.category);
            // The colour is parsed on every header bind from the current configuration;
            // Color.parseColor throws IllegalArgumentException on a string it cannot read.
            holder.categoryName.setBackgroundColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));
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
            holder.programName = (TextView) row.findViewById(R.id.text_name);
            // Logs the numeric resource id of the name view, not any program text.
            Log.d("intramuralName",String.valueOf(R.id.text_name));
            row.setTag(holder);
        } else {
            holder = (ChildViewHolder)row.getTag();
        }

        // Goes through getChild, so the same two-level indexing as the getters picks the program
        // for this row.
        Programs program = (Programs) getChild(groupPosition, childPosition);
        if (program != null) {
            Log.d("Programs",String.valueOf(program.program));
            holder.programName.setText(program.program);
        }

        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so taps on program rows reach the list's child
        // click handling.
        return true;
    }

    static class GroupViewHolder {
        TextView categoryName;
    }

    static class ChildViewHolder {
        TextView programName;
    }
}
