/*
 * Hosts the main screen: it sets up a navigation drawer, tints the drawer's close button and the
 * status bar from the selected school's colors, and puts either a message screen or the menu
 * screen in the fragment container. It depends on the core data supplier in GlobalData and on the
 * Configuration from RecdApplication. If the supplier is not ready, it passes its intent extras to
 * LauncherActivity and closes. Picking a drawer item replaces the container fragment and adds the
 * change to the back stack.
 */
package com.peldano;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldano.fragment.MenuFragment;
import com.peldano.fragment.drawerfragments.AccessibilitySettings;
import com.peldano.fragment.drawerfragments.DrawerListenerFragment;
import com.peldano.fragment.drawerfragments.PushNotificationSettings;
import com.peldano.fragment.message.MessageFragment;
import com.peldano.model.School;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;
import com.google.android.material.navigation.NavigationView;

public class MainMenuActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainMenuActivity.class.getSimpleName();

    private DrawerLayout drawer;
    private NavigationView navView;
    /**
     * Public so other code can set a web view; when it is non-null, onBackPressed gives its
     * history first claim on Back.
     */
    public WebView mWebView;

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container);

        navView = findViewById(R.id.nav_view);
        // Registering this activity as the listener routes drawer item taps to
        // onNavigationItemSelected.
        setupDrawerContent(navView);
        drawer = findViewById(R.id.drawer_layout);
        Configuration configuration = RecdApplication.getConfiguration();
        Guard.AssertIsNotNull(configuration);

        // putExtras(getIntent()) forwards every extra of this intent, so a notification payload
        // survives the restart through the launcher. The finish and return keep the rest of
        // onCreate from reading school data that is not there.
        if (!GlobalData.isCoreDataSupplierInitialized()) {
            // Opened before the splash screen loaded the school data (e.g. from a notification once the app was closed)
            startActivity(new Intent(this, LauncherActivity.class).putExtras(getIntent()));
            finish();
            return;
        }

        long start_time_in_nanoseconds = System.nanoTime();
        // Polls in 100 ms steps and calls Guard.Fail once more than 30000 ms have passed; elapsed
        // nanoseconds are divided by 1000000 for milliseconds, e.g. 2500000000 ns logs as 2500 ms.
        while (!GlobalData.isCoreDataSupplierInitialized()) {
            long wait_time_in_milliseconds = (System.nanoTime() - start_time_in_nanoseconds) / 1000000;
            Log.i(TAG, "School data has not yet loaded. Wait time so far in ms: " + wait_time_in_milliseconds);
            if (30000 < wait_time_in_milliseconds) {
                Guard.Fail("Timeout waiting for configuration data to load.");
            }

            try {
                Thread.sleep(100, 0);
            } catch (java.lang.InterruptedException e) {
                Log.i(TAG, e.toString());
            }
        }
        long duration_in_nanoseconds = System.nanoTime() - start_time_in_nanoseconds;
        long wait_time_in_milliseconds = duration_in_nanoseconds / 1000000;
        Log.i(TAG, "School data has loaded; duration waited for data in milliseconds: " + wait_time_in_milliseconds);

        Guard.AssertIsTrue(GlobalData.isCoreDataSupplierInitialized());

        View headerView = navView.getHeaderView(0);
        Button closeNavButton = headerView.findViewById(R.id.close_nav_view);
        closeNavButton.setOnClickListener(new closeNav());
        // Wrapping the background lets DrawableCompat tint it on all API levels; the wrapped
        // drawable is set back on the button so the tint shows.
        Drawable wrappedButtonDrawable = DrawableCompat.wrap(closeNavButton.getBackground());
        School school = configuration.getSelectedSchool();
        // Color.parseColor throws IllegalArgumentException if the school's secondary_color string
        // is not a color it can parse.
        DrawableCompat.setTint(wrappedButtonDrawable, Color.parseColor(school.color_codes.secondary_color));
        closeNavButton.setBackground(wrappedButtonDrawable);
        String schoolId = school.school_id;

        // Only the school whose id is the string "243" gets a different header image; every other
        // school keeps the layout's default.
        if (schoolId.equals("243")) {
            ImageView navBarImage = headerView.findViewById(R.id.nav_bar_image);
            navBarImage.setImageResource(R.drawable.hamburger_foreground);
        }

        // setStatusBarColor exists only from API 21 (Lollipop), and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (configuration.getSelectedSchool().school_id.equals("64")) {
                // This school takes its status bar color from the font color
                window.setStatusBarColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.font_color));

            } else {
                window.setStatusBarColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));
            }
        }


        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment;
            String tag;
            Bundle bundle = this.getIntent().getExtras();
            // An EXTRA_INFO_SCHOOL extra, such as one forwarded from a notification, opens the
            // message screen directly instead of the menu.
            if (null != bundle && bundle.containsKey("EXTRA_INFO_SCHOOL")) {
                fragment = new MessageFragment();
                tag = MessageFragment.TAG;
            } else {
                fragment = new MenuFragment();
                tag = MenuFragment.TAG;
            }

            // All extras become the chosen fragment's arguments, whichever fragment it is.
            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment, tag)
                    .commit();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        drawer.closeDrawer(GravityCompat.START);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Picking the menu item while the menu fragment is already visible only closes the drawer,
        // so the same screen is not pushed onto the back stack again.
        if (menuItem.getItemId() == R.id.menu_icon && FragmentToolbox.getVisibleFragment(fragmentManager) instanceof MenuFragment) {
            return true;
        }
        DrawerListenerFragment fragment = null;

        switch (menuItem.getItemId()) {
            case R.id.menu_icon:
                fragment = new MenuFragment();
                break;
            case R.id.accessibility_icon:
                fragment = new AccessibilitySettings();
                break;
            case R.id.notification_icon:
                fragment = new PushNotificationSettings();
                break;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment's class name serves as its tag, and addToBackStack lets Back return to the
        // screen that was there before.
        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: web view history first, when a web view is set and can go
        // back; then closing an open drawer; then the default Back behavior.
        if (mWebView == null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Click listener for the header's close button; it closes every open drawer.
     */
    class closeNav implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            drawer.closeDrawers();
        }
    }
}
