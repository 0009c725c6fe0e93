package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.model.facilities.Facility;

import java.util.List;

public class FacilitiesListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<Facility> mFacilities;

    public FacilitiesListAdapter(Context context, int resource, List<Facility> facilities) {
        super();
        mContext = context;
        layoutResourceId = resource;
        mFacilities = facilities;
    }

    @Override
    public int getCount() {
        return mFacilities.size();
    }

    @Override
    public Facility getItem(int position) {
        return mFacilities.get(position);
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

        if (row == null) {
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.facilityName = (TextView) row.findViewById(R.id.text_name);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Facility facility = mFacilities.get(position);
        if (facility != null) {
            holder.facilityName.setText(facility.facilityname);
        }

        return row;
    }

    static class ViewHolder {
        TextView facilityName;
    }
}
