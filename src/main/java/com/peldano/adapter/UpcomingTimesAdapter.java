/*
 * Shows one row per upcoming event occurrence with its date, time range and location, recycling
 * rows through a ViewHolder kept in the row's tag. Once the time text is set, it is read back and
 * reworded into a content description for screen readers. A null list shows no rows.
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
import com.peldano.model.schedule.NearestEventTimes;
import com.peldano.util.CalendarUtil;

import java.util.List;

/*
 * An Adapter class that populates a ListView with the upcoming dates, times
 * and locations of an event.
 */
public class UpcomingTimesAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it to inflate rows.
	 */
	Context mContext;
	int layoutResourceId;	
	
	List<NearestEventTimes> mTimeAndPlace;
	
	public UpcomingTimesAdapter(Context context, int resource, List<NearestEventTimes> timeandplace) {
		super();
		this.mContext = context;
		this.layoutResourceId = resource;
		this.mTimeAndPlace = timeandplace;
	}
	
	@Override
	public int getCount() {
	    return (mTimeAndPlace == null) ? 0 : mTimeAndPlace.size();
	}

	@Override
	public Object getItem(int position) {	
		// Always null, because getView reads entries from the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/*
	 * A ViewHolder class for better performance.
	 */
	static class ViewHolder {
		TextView mDate;
		TextView mTime;
		TextView mPlace;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = view;
		ViewHolder holder = null;
		
		// The three text views are inflated and cached only when no recycled row is given.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
		
			holder.mDate = (TextView) row.findViewById(R.id.details_list_date);
			holder.mTime = (TextView) row.findViewById(R.id.details_list_time);
			holder.mPlace = (TextView) row.findViewById(R.id.details_list_place);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		NearestEventTimes timeAndPlaceItem = mTimeAndPlace.get(position);
		
		// A null entry leaves the row untouched.
		if (timeAndPlaceItem != null) {
			holder.mDate.setText(CalendarUtil.getFormattedDate(timeAndPlaceItem.getTimeAndPlaceDate()));
			holder.mTime.setText(CalendarUtil.getFormattedDateDuration(timeAndPlaceItem.getNearestStartTime(), timeAndPlaceItem.getNearestEndTime()));
			holder.mPlace.setText(timeAndPlaceItem.getLocation());
			
			// Spoken form of the time range for accessibility
			String timeString = (String) holder.mTime.getText();
			// Each dash becomes " to ", so "9:00-10:00" is read aloud as "9:00 to 10:00", while
			// the visible text keeps the dash.
			timeString = timeString.replace("-", " to ");
			holder.mTime.setContentDescription(timeString);
		}	
		
		return row;
	}
	
}
