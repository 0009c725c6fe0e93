/*
 * Shows a list of menu entries passed in the arguments and hands a tapped entry to MenuFragment's
 * launcher. onCreateView reads the category title and the Menu list and asserts that the list is
 * present. onViewCreated copies each entry's title into a string list for a plain ArrayAdapter.
 * Because the titles are built in the same order as menus, a tapped position indexes menus
 * directly.
 */
package com.peldano.fragment.multi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldano.R;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.MenuFragment;
import com.peldano.model.Menu;
import com.peldano.util.Guard;

import java.util.ArrayList;
import java.util.List;

/**
 * A nested menu: lists the entry's sub-entries; each one launches its screen as a main menu tile would.
 */
public class MultiOptionsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = MultiOptionsFragment.class.getSimpleName();

    private String pageTitle;
    private List<Menu> menus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        pageTitle = args.getString("EXTRA_CATEGORY");
        // EXTRA_MENU must hold a parcelable list of Menu. A missing key gives null, and the Guard
        // check on the next line catches it before the view is built.
        menus = args.getParcelableArrayList("EXTRA_MENU");
        Guard.AssertIsNotNull(menus);
        return inflater.inflate(R.layout.layout_frag_multi_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        toolbar_title.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));

        List<String> titles = new ArrayList<>();
        // Titles keep the order of menus, which the position lookup in onItemClick relies on.
        for (Menu menu : menus) {
            titles.add(menu.title);
        }
        ListView optionsListView = view.findViewById(R.id.options_list_view);
        optionsListView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.layout_simple_name_item, R.id.text_name, titles));
        optionsListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same position indexes the list that the titles came from. The entry's
        // functionality_type is passed along with the entry itself, together with the activity and
        // the context.
        Menu menuSelected = menus.get(position);
        MenuFragment.launchFragmentForSelectedMenuItem(menuSelected.functionality_type, menuSelected, getActivity(), getContext());
    }

    @Override
    protected String getScreenTitle() {
        return pageTitle;
    }
}
