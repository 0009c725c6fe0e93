/*
 * Shared base for list adapters that show one text per row. Subclasses supply only getName.
 * getView inflates the row layout given to the constructor, caches that row's R.id.text_name
 * TextView in a ViewHolder tag, and writes the item's name into it. The item list is the caller's
 * own list, read by position for the count, the item and the row.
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

import java.util.List;

/**
 * A list that shows one name a row (R.id.text_name): the clubs and the facilities.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

    Context mContext;
    int layoutResourceId;
    List<T> mItems;

    /**
     * The constructor is package-private, so only adapters in this package can extend this class.
     */
    NameListAdapter(Context context, int resource, List<T> items) {
        super();
        mContext = context;
        layoutResourceId = resource;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    // Required by BaseAdapter.
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Called once for each bound row whose item is non-null. The returned text goes straight into
     * the row's TextView.
     */
    protected abstract String getName(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.text_name);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        T item = mItems.get(position);
        // A null item is skipped, and getName is never called with null.
        if (item != null) {
            holder.name.setText(getName(item));
        }

        return row;
    }

    static class ViewHolder {
        TextView name;
    }
}
