/*
 * Turns a list of schedule Items into list rows, reusing inflated rows through a ViewHolder kept
 * as each row's tag. Each row shows the home and opponent logos loaded by Picasso, a description
 * tinted with the selected school's primary colour, a time-and-location line, and a tappable view
 * that opens the item's link in a browser. The description text can also carry its own link after
 * a literal backslash-n marker, and that link becomes a second tap target. setData swaps the
 * backing list and refreshes the view, and a null list shows no rows.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.model.Item;
import com.peldano.model.model.Location;
import com.peldano.model.model.Opponentlogo;
import com.peldano.model.model.Teamlogo;
import com.peldano.util.CalendarUtil;
import com.peldano.util.DataFetcherUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
 * An Adapter class that populates the ListView with schedule items.
 */
public class ScheduleListAdapter extends BaseAdapter {
	/**
	 * Must be an Activity, because getView casts it both to inflate rows and to start browser
	 * intents.
	 */
	Context mContext;
	int layoutResourceId;	
	
	/**
	 * May be null, which getCount treats as empty; a null entry leaves that row's views as they
	 * were.
	 */
	List<Item> mActivities;
	
	public ScheduleListAdapter(Context context, int resource, List<Item> data) {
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
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}
  
	/*
	 * A ViewHolder class for better performance.
	 */
	static class ViewHolder {
	    /**
	     * Views are looked up once per inflated row and cached in the row's tag, so recycled rows
	     * skip findViewById.
	     */
	    ImageView schedule_home_team_image;
	    ImageView schedule_opponent_team_image;
	    
	    TextView schedule_description;
	    TextView time_location_text;
	    TextView game_livestats_tickets;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
	    
		View row = view;
		ViewHolder holder = null;
		
		// A null view means no recycled row is available, so one is inflated and its child views
		// are cached. attachToRoot is false because the list view attaches the row itself.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.schedule_home_team_image = (ImageView) row.findViewById(R.id.schedule_home_team_image);
	        holder.schedule_opponent_team_image = (ImageView) row.findViewById(R.id.schedule_opponent_team_image);
			holder.schedule_description = (TextView) row.findViewById(R.id.schedule_description);
			holder.time_location_text = (TextView) row.findViewById(R.id.time_location_text);
			holder.game_livestats_tickets = (TextView) row.findViewById(R.id.game_livestats_tickets);
			row.setTag(holder);
		} else {
			// For a recycled row, reuse the holder stored when it was first inflated; the row must
			// have come from this adapter.
			holder = (ViewHolder) row.getTag();
		}
		
		final Item mActivityItem = mActivities.get(position);
		if (mActivityItem != null) {
	                
		    //populate away team and home team photos
	        Teamlogo homeTeamLogo = mActivityItem.getChildren().getTeamlogo();
	        // Picasso loads the logo from its URL text into the image view and replaces any load
	        // still pending on that view.
	        if (homeTeamLogo != null) {
	            Picasso.with(mContext).load(homeTeamLogo.getText()).into(holder.schedule_home_team_image);
	        } else {
	            // With no logo, cancel any load started for the row's previous item and clear the
	            // image; otherwise the recycled row would keep showing the old logo.
	            Picasso.with(mContext).cancelRequest(holder.schedule_home_team_image);
	            holder.schedule_home_team_image.setImageDrawable(null);
	        }
	        
            // The opponent logo gets the same load-or-clear handling.
            Opponentlogo opponentLogo = mActivityItem.getChildren().getOpponentlogo();
            if (opponentLogo != null) {
                Picasso.with(mContext).load(opponentLogo.getText()).into(holder.schedule_opponent_team_image);
            } else {
                Picasso.with(mContext).cancelRequest(holder.schedule_opponent_team_image);
                holder.schedule_opponent_team_image.setImageDrawable(null);
            }
	        
	        
			String fullText = mActivityItem.getChildren().getDescription().getText();	
			
			// The description may carry a link after a literal "\n" marker
			int startOfUrlIndex = fullText.indexOf("\\n");
			// The visible description is everything before the marker, or the whole text when
			// there is none. For example, "Final\n x", where backslash and n are two characters,
			// gives index 5 and the description "Final".
			String descriptionText = fullText.substring(0, (startOfUrlIndex != -1) ? startOfUrlIndex : fullText.length());
			
			if (startOfUrlIndex != -1) {
			    // The link starts three characters past the marker start, so it skips the
			    // two-character marker and the character after it; in the example above it is "x",
			    // from index 8 to the end.
			    final String link = fullText.substring(startOfUrlIndex + 3, fullText.length());
			    
			    // Tapping the description opens the link with ACTION_VIEW, which Android resolves
			    // to an app that can show it.
			    holder.schedule_description.setOnClickListener(new OnClickListener() {
	
	                @Override
	                public void onClick(View v) {
	                    Intent browserIntent = new Intent();
	                    browserIntent.setAction(Intent.ACTION_VIEW);
	                    browserIntent.setData(Uri.parse(link));
	                    ((Activity) mContext).startActivity(browserIntent);
	                }
	                
	            });
			} else {
			    // Clears a listener left from the row's previous item, so a description without a
			    // link does not open another item's link.
			    holder.schedule_description.setOnClickListener(null);
			}
			
			// The shown time is the item's date converted by DataFetcherUtil and then formatted by
			// CalendarUtil.
			String timeText = CalendarUtil.getTimeString(DataFetcherUtil.getRssChildrenLocalDate(mActivityItem.getChildren()));
			
            // Color.parseColor throws IllegalArgumentException if this is not a colour string it
            // can read, such as "#RRGGBB".
            String primaryColor = RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color;   
            
			holder.schedule_description.setText(descriptionText);
			holder.schedule_description.setTextColor(Color.parseColor(primaryColor));
			
			Location location = mActivityItem.getChildren().getLocation();
			// Empty text takes the place of a missing location, so the formatted line can still be
			// built.
			String locationText = "";
			if (location != null) {
			    locationText = location.getText();
			}
			// Formats the string resource with the time and the location as its two arguments.
			String locationString = mContext.getString(R.string.string_time_location_text, timeText, locationText);   
			
			holder.time_location_text.setText(locationString);
			
			Log.d("Link", mActivityItem.getChildren().getLink().getText());
			
			holder.game_livestats_tickets.setTextColor(Color.parseColor(primaryColor));		
	        // A new listener is set on every bind and replaces the one from the row's previous
	        // item; it reads the link when tapped, not when bound.
	        holder.game_livestats_tickets.setOnClickListener(new OnClickListener() {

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
