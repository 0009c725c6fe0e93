/*
 * Shows facilities with a circular gauge of how full each one is, text for current and maximum
 * occupancy, and a star for facilities the user has saved. The fraction count over maximum drives
 * the gauge, the optional percentage text and the colour band. The display flags passed at
 * construction decide whether the current figure is a percentage or a raw count, and whether the
 * text views are forced visible. Saved state comes from a list of facility ids, and tapping a star
 * hands that facility to the fragment's updateSavedOccupancies.
 */
package com.peldano.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.fragment.occupancy.OccupancyFragment;
import com.peldano.model.occupancy.Occupancy;

import java.util.List;

public class OccupancyListAdapter extends BaseAdapter {

    /**
     * Facility ids that are compared with each row's facilityId to decide whether its star is
     * filled.
     */
    List<String> savedOccupancies;
    Context mContext;
    int layoutResourceId;
    List<Occupancy> mOccupancies;
    boolean isDisplayNumeric;
    boolean isDisplayPercentage;
    boolean isDisplayVisual;
    OccupancyFragment occupancyFragment;
    int primaryColor;

    public OccupancyListAdapter(Context context, int resource, List<Occupancy> occupancies, List<String> savedOccupancies, OccupancyFragment occupancyFragment, boolean isDisplayNumeric, boolean isDisplayPercentage, boolean isDisplayVisual) {
        super();
        mContext = context;
        layoutResourceId = resource;
        mOccupancies = occupancies;
        this.isDisplayNumeric = isDisplayNumeric;
        this.isDisplayPercentage = isDisplayPercentage;
        this.isDisplayVisual = isDisplayVisual;
        this.savedOccupancies = savedOccupancies;
        this.occupancyFragment = occupancyFragment;
        // Parsed once at construction; an unparseable string throws IllegalArgumentException here.
        primaryColor = Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color);
    }

    @Override
    public int getCount() {
        return mOccupancies.size();
    }

    // Required by BaseAdapter.
    @Override
    public Object getItem(int position) {
        return mOccupancies.get(position);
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
        if(row == null) {
            // The context must be an Activity, since the inflater comes from a cast to it.
            LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
            row = layoutInflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.occupancyCircularBar = (ProgressBar) row.findViewById(R.id.progress_bar);
            holder.facilityName = (TextView) row.findViewById(R.id.facility_name);
            holder.currentOccupancy = (TextView) row.findViewById(R.id.current_occupancy);
            holder.maxOccupancy = (TextView) row.findViewById(R.id.maximum_occupancy);
            holder.starImage = (ImageView) row.findViewById(R.id.occupancy_star_container);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        Occupancy occupancy = mOccupancies.get(position);
        Context context = RecdApplication.getAppContext();
        if (occupancy != null) {
            // Reset to the empty star first, since a recycled row may still show a filled one; a
            // matching id then fills it. Duplicate ids only set the same image again.
            holder.starImage.setImageResource(R.drawable.star);
            for(String occupancyId : savedOccupancies) {
                if(occupancy.facilityId.equals(occupancyId)) {
                    holder.starImage.setImageResource(R.drawable.star_fill);
                }
            }
            // A new listener is set on each bind, so the star acts on the facility now in this row
            // rather than the one the row held before it was recycled.
            holder.starImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    occupancyFragment.updateSavedOccupancies(occupancy);
                }
            });
            holder.facilityName.setText(occupancy.facilityName);
            holder.maxOccupancy.setText("Max Occupancy: " + occupancy.maximumOccupancy);

            // The divisor is a Float, so the division is done in floating point: a count of 30
            // over a maximum of 40 gives 0.75.
            Float currentOccupancyRatio = occupancy.count / Float.valueOf(occupancy.maximumOccupancy);

            // The gauge takes a whole-number percentage: 0.75 becomes 75, and 0.333 rounds to 33.
            holder.occupancyCircularBar.setProgress(Math.round(currentOccupancyRatio * 100));

            // Only when the visual flag is off are both text views forced visible; when it is on,
            // their visibility stays as the layout or the recycled row left it.
            if(isDisplayVisual == true) {
                //do nothing;
            } else {
                holder.maxOccupancy.setVisibility(View.VISIBLE);
                holder.currentOccupancy.setVisibility(View.VISIBLE);
            }

            // Percentage mode shows the same rounded value as the gauge, for example "Current
            // Occupancy: 75%"; the other branch shows the raw count, for example "Current
            // Occupancy: 30".
            if(isDisplayPercentage == true) {
                int currentPercentage = Math.round(currentOccupancyRatio * 100);
                holder.currentOccupancy.setText("Current Occupancy: " + String.valueOf(currentPercentage).concat("%"));
            } else {
                holder.currentOccupancy.setText("Current Occupancy: " + String.valueOf(occupancy.count));
            }
            // The bands are green up to 0.5, red above 0.75 and yellow in between, so 0.5 is
            // green, 0.75 is yellow and 0.76 is red. Mode SRC draws the progress drawable entirely
            // in the band colour.
            if(currentOccupancyRatio <= 0.5) {
                holder.occupancyCircularBar.getProgressDrawable().setColorFilter(
                        ContextCompat.getColor(context, R.color.progress_green), PorterDuff.Mode.SRC);
            } else if(currentOccupancyRatio > 0.75) {
                holder.occupancyCircularBar.getProgressDrawable().setColorFilter(
                        ContextCompat.getColor(context, R.color.progress_red), PorterDuff.Mode.SRC);
            } else {
                holder.occupancyCircularBar.getProgressDrawable().setColorFilter(
                        ContextCompat.getColor(context, R.color.progress_yellow), PorterDuff.Mode.SRC);
            }
        }


        return row;
    }

    static class ViewHolder {
        ProgressBar occupancyCircularBar;
        TextView facilityName;
        TextView currentOccupancy;
        TextView maxOccupancy;
        ImageView starImage;
    }
}
