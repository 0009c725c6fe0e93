/*
 * Adapts a list of clubs for NameListAdapter, whose shared row code shows each club's name field
 * in R.id.text_name.
 */
package com.peldano.adapter;

import android.content.Context;

import com.peldano.model.clubs.Club;

import java.util.List;

public class ClubListAdapter extends NameListAdapter<Club> {

    public ClubListAdapter(Context context, int resource, List<Club> clubs) {
        super(context, resource, clubs);
    }

    @Override
    protected String getName(Club club) {
        return club.name;
    }
}
