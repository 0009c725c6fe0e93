/*
 * Adapts a list of facilities for NameListAdapter. The shared getView writes each facility's
 * facilityname field into the row's single text view.
 */
package com.peldano.adapter;

import android.content.Context;

import com.peldano.model.facilities.Facility;

import java.util.List;

public class FacilitiesListAdapter extends NameListAdapter<Facility> {

    public FacilitiesListAdapter(Context context, int resource, List<Facility> facilities) {
        super(context, resource, facilities);
    }

    @Override
    protected String getName(Facility facility) {
        return facility.facilityname;
    }
}
