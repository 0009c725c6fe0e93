package com.peldano.fragment.brochure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldano.R;
import com.peldano.fragment.webpage.WebviewFragment;

/**
 * A brochure: the menu entry's link (EXTRA_URL, EXTRA_TITLE) in the web view; PDF links go through the viewer.
 * Unlike the plain web page it shows the school's background and the ad, so it has its own layout.
 */
public class BrochureFragment extends WebviewFragment {

    public static final String TAG = BrochureFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // a brochure without a link (the menu leaves EXTRA_URL out) has nothing to load
        getArguments().putString("EXTRA_URL", getArguments().getString("EXTRA_URL", "about:blank"));
        // reads EXTRA_URL and EXTRA_TITLE
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_frag_brochure, container, false);
    }
}
