package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.model.clubs.Club;

import java.util.List;

public class ClubListAdapter extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<Club> mClubs;

    public ClubListAdapter(Context context, int resource, List<Club> clubs) {
        super();
        mContext = context;
        layoutResourceId = resource;
        mClubs = clubs;
    }

    @Override
    public int getCount() {
        return mClubs.size();
    }

    @Override
    public Club getItem(int position) {
        return mClubs.get(position);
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
            holder.clubName = (TextView) row.findViewById(R.id.text_name);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Club club = mClubs.get(position);
        if (club != null) {
            holder.clubName.setText(club.name);
        }

        return row;
    }

    static class ViewHolder {
        TextView clubName;
    }
}
