/*
 * Base for drawer screens: it connects a hamburger button in the fragment's layout to the host
 * activity's left navigation drawer and tints the button with the school's accent color. An
 * ActionBarDrawerToggle listener keeps mSlideState in step with the drawer, and the button reads
 * that flag to choose between open and close. The activity must provide drawer_layout and
 * nav_view, and the fragment layout must provide hamburgerBtn and toolbar.
 */
package com.peldano.fragment.drawerfragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peldano.R;
import com.peldano.base.BaseFragment;
import com.google.android.material.navigation.NavigationView;

public abstract class DrawerListenerFragment extends BaseFragment {
    private DrawerLayout mDrawerLayout;
    NavigationView navView;

    /**
     * True while the drawer is open. Only the toggle callbacks change it, so it also tracks opens
     * and closes made by swiping.
     */
    private Boolean mSlideState = false;

    private View.OnClickListener hamburgerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hamburgerBtnClicked();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void hamburgerBtnClicked() {
        if (mSlideState) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Button hamburgerBtn = (Button) view.findViewById(R.id.hamburgerBtn);
        hamburgerBtn.setOnClickListener(hamburgerOnClickListener);
        // Wrapping lets the tint apply through DrawableCompat on older API levels. The wrapped
        // drawable is set back because wrap may return a different object.
        Drawable wrappedDrawable = DrawableCompat.wrap(hamburgerBtn.getBackground());
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(school.color_codes.accent_color));
        hamburgerBtn.setBackground(wrappedDrawable);
        navView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        Activity activity = getActivity();
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(activity, mDrawerLayout, toolbar, 0, 0) {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        mSlideState = false;
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        mSlideState = true;
                    }
                };

        mDrawerLayout.addDrawerListener(toggle);
        // syncState matches the toggle's indicator to the drawer's current open or closed state.
        toggle.syncState();
    }


    @Override
    protected String getScreenTitle() {
        return null;
    }

    class backBtnHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Runs the action of the menu_icon item in the navigation menu as if it were chosen;
            // navView must already be set by onViewCreated.
            navView.getMenu().performIdentifierAction(R.id.menu_icon, 0);
        }
    }
}
