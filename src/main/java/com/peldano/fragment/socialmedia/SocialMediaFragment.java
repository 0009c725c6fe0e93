/*
 * Lists the school's social media accounts by title and opens a tapped account with a view intent.
 * onViewCreated builds the title list from school.socialmedia in order, so a tapped position
 * indexes that same list in onItemClick. The toolbar text and back arrow are tinted with the
 * school's font color.
 */
package com.peldano.fragment.socialmedia;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldano.R;
import com.peldano.base.BaseFragment;
import com.peldano.model.socialmedia.SocialMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected school's social media accounts (config.json "socialmedia"); tapping one opens its page.
 */
public class SocialMediaFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = SocialMediaFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_social_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        toolbar_title.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));

        List<String> titles = new ArrayList<>();
        // school.socialmedia must be non-null. An empty list simply shows no rows.
        for (SocialMedia socialMedia : school.socialmedia) {
            titles.add(socialMedia.title);
        }
        ListView socialMediaListView = view.findViewById(R.id.social_media_list_view);
        socialMediaListView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.layout_simple_name_item, R.id.text_name, titles));
        socialMediaListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches this list because the titles were added in the same order.
        SocialMedia socialMedia = school.socialmedia.get(position);
        // e.g. mediatype "facebook", username "UVArec" -> https://www.facebook.com/UVArec
        Uri page = Uri.parse("https://www." + socialMedia.mediatype + ".com/" + socialMedia.username);
        // ACTION_VIEW with an https URI lets the system pick any app that handles the link.
        // startActivity throws ActivityNotFoundException if none can.
        startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    @Override
    protected String getScreenTitle() {
        return "Social Media";
    }
}
