/*
 * Turns a list of text-feed Items into list rows, reusing inflated rows through a ViewHolder kept
 * in each row's tag. Each row shows the item's title, tinted with the selected school's primary
 * colour, and its description. Tapping the row's container opens the item's link through an
 * ACTION_VIEW intent. setData swaps the backing list and refreshes the view, and a null list shows
 * no rows.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.textrss.Item;

import java.util.List;

/*
 * An Adapter class that populates the ListView with text schedule items.
 */
public class TextScheduleListAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it to inflate rows and to start intents.
	 */
	Context mContext;
	int layoutResourceId;	
	
	List<Item> mActivities;
	
	public TextScheduleListAdapter(Context context, int resource, List<Item> data) {
		super();
		this.mContext = context;
		this.layoutResourceId = resource;
		this.mActivities = data;
	}
    
	@Override
	public int getCount() {
        return (mActivities == null) ? 0 : mActivities.size();
	}

    /**
     * Stores the given list itself, not a copy, and asks the list view to redraw.
     */
    public void setData(List<Item> data) {
        mActivities = data;
        notifyDataSetChanged();
    }
    
	@Override
	public Object getItem(int position) {	
		return mActivities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}
  
	/*
	 * A ViewHolder class for better performance.
	 */
	static class ViewHolder {
	    RelativeLayout description_container;
	    TextView schedule_time;
	    TextView schedule_title;
	    TextView schedule_category;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
	    
		View row = view;
		ViewHolder holder = null;
		
		// Child views are inflated and cached only when no recycled row is given; only the
		// container, title and category views are looked up.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.description_container = (RelativeLayout) row.findViewById(R.id.description_container);
			holder.schedule_title = (TextView) row.findViewById(R.id.schedule_title);
			holder.schedule_category = (TextView) row.findViewById(R.id.schedule_category);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		final Item mActivityItem = mActivities.get(position);
		if (mActivityItem != null) {
		    String title = mActivityItem.getChildren().getTitle().getText();
		    mActivityItem.getChildren().getCategory().getText();
		    mActivityItem.getChildren().getDate().getText();
		    String description = mActivityItem.getChildren().getDescription().getText();			
			
            // Color.parseColor throws IllegalArgumentException on a string it cannot read.
            String primaryColor = RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color;            
			
            holder.schedule_title.setText(title);
            holder.schedule_title.setTextColor(Color.parseColor(primaryColor));
            // The category view shows the item's description text.
            holder.schedule_category.setText(description);
			

		    // A new listener is set on every bind and replaces the one from the recycled row's
		    // previous item.
		    holder.description_container.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            Intent browserIntent = new Intent();
		            browserIntent.setAction(Intent.ACTION_VIEW);
		            browserIntent.setData(Uri.parse(mActivityItem.getChildren().getLink().getText()));
		            ((Activity) mContext).startActivity(browserIntent);
		        }
		    });
		}	
  
		return row;
	}
	
}
