/*
 * Shows one row per program session with its date, its start-to-end time, its venue and how many
 * spots are left. The date and time are formatted through CalendarUtil, and the spots text is
 * built by string concatenation. Rows are recycled through a ViewHolder stored in the row's tag.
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
import com.peldano.model.programs.ProgramTimes;
import com.peldano.util.CalendarUtil;

import java.util.List;

/*
 * An Adapter class that populates a ListView with the dates, times, locations
 * and available spots of a program.
 */
public class TimeAndPlaceAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it to get a layout inflater.
	 */
	Context mContext;
	int layoutResourceId;	
	
	List<ProgramTimes> mTimeAndPlace;
	
	public TimeAndPlaceAdapter(Context context, int resource, List<ProgramTimes> timeandplace) {
		super();
		this.mContext = context;
		this.layoutResourceId = resource;
		this.mTimeAndPlace = timeandplace;
	}
	
	@Override
	public int getCount() {
		// The list must not be null; a null list throws here.
		return mTimeAndPlace.size();
	}

	@Override
	public Object getItem(int position) {	
		// Always null, because getView reads sessions straight from the list.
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
		TextView mSpots;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		View row = view;
		ViewHolder holder = null;
		
		// The four text views are inflated and cached only when no recycled row is given.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
		
			holder.mDate = (TextView) row.findViewById(R.id.details_list_date);
			holder.mTime = (TextView) row.findViewById(R.id.details_list_time);
			holder.mPlace = (TextView) row.findViewById(R.id.details_list_place);
			holder.mSpots = (TextView) row.findViewById(R.id.spots_available);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}	
		
		ProgramTimes timeAndPlaceItem = mTimeAndPlace.get(position);
		
		// A null entry leaves the row's text as it was.
		if (timeAndPlaceItem != null) {
			holder.mDate.setText(CalendarUtil.getFormattedDate(timeAndPlaceItem.date));
			holder.mTime.setText(CalendarUtil.getFormattedDateDuration(timeAndPlaceItem.startTime, timeAndPlaceItem.endTime));
			holder.mPlace.setText(timeAndPlaceItem.venue);
			// For example, availableSpots 3 gives "3 spot(s) available.".
			String spotString = timeAndPlaceItem.availableSpots + " spot(s) available.";
			holder.mSpots.setText(spotString);
		}	
		
		return row;
	}
	
}
