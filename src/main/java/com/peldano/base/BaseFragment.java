/*
 * Base screen for the app's fragments that themes each one from the selected school and fills a
 * shared ad banner. onCreate reads the school and parses its four colour codes, onViewCreated sets
 * a per-school background image, and onActivityCreated styles the toolbar, picks an ad and, in
 * development builds, wires a test hook. The toolbar, title, back button, progress overlay and ad
 * view are looked up by fixed ids, so a layout can omit any of them. In development builds only,
 * onResume then asserts that the ad view was found.
 */
package com.peldano.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.School;
import com.peldano.model.ads.Ad;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.Util;
import com.peldano.util.functional.Result;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Subclasses supply the title through getScreenTitle and inherit the lifecycle steps; overriding a
 * lifecycle method without calling super skips the theming and ad setup it does.
 */
public abstract class BaseFragment extends Fragment {
    private static final String AD_BASE_URL = "/schools/download.php?";

    protected String device = "Android";
    protected String appVersion;
    protected int primaryColor;
    protected int fontColor;
    protected int secondaryColor;
    protected int accentColor;
    protected School school;
    protected TextView toolbar_title;
    protected Toolbar toolbar;
    protected ImageView back_navigation;
    protected ImageView adImage;
    RelativeLayout custom_progress;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Color.parseColor throws IllegalArgumentException on an unknown colour string, so a
        // school with a malformed colour code fails here when the fragment is created.
        school = RecdApplication.getConfiguration().getSelectedSchool();
        primaryColor = Color.parseColor(school.color_codes.primary_color);
        fontColor = Color.parseColor(school.color_codes.font_color);
        secondaryColor = Color.parseColor(school.color_codes.secondary_color);
        accentColor = Color.parseColor(school.color_codes.accent_color);

        appVersion = Util.getAppVersion(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Update background if not one of the skipped controllers
        final School school = RecdApplication.getConfiguration().getSelectedSchool();
        // getClass().toString() yields "class " plus the fully qualified name, and contains()
        // matches substrings, so any subclass whose name includes one of these four fragments
        // skips the background, e.g. a class named SchoolWebviewFragment.
        String controllerName = this.getClass().toString();
        boolean isBackgroundPictureEnabled = !(controllerName.contains("Webview")
                || controllerName.contains("BarcodeFragment")
                || controllerName.contains("PushNotificationSettings")
                || controllerName.contains("AccessibilitySettings"));

        if (isBackgroundPictureEnabled) {
            // Background picture as drawable
            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_container);
            // Drawable names are derived from the school id, e.g. school_id 12 looks up
            // menu_background_12; the assertion makes a missing image fail before the Integer cast
            // and the drawable lookup.
            final String backgroundImageName = "menu_background_" + school.school_id;

            Result imageIdResult = Util.getResourceIdFromString(getActivity(), backgroundImageName);
            Guard.AssertIsTrue(imageIdResult.isSuccess(), "Could not find image [" + backgroundImageName + "].");
            Drawable drawable = getResources().getDrawable((Integer) imageIdResult.getResult());

            ImageView image = (ImageView) view.findViewById(R.id.background_image);
            image.setImageDrawable(drawable);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists because every toolbar lookup goes through getView().
        initToolBar(getView());

        final CoreDataSupplier coreDataSupplier = GlobalData.getCoreDataSupplier();

        // Handle AD if exists
        adImage = (ImageView) getView().findViewById(com.peldano.R.id.ad_image);
        // The ad view is optional in the layout; when it is absent no ad is requested, and the
        // development check in onResume reports it.
        if (adImage != null) {
            requestAdToBeShownInImageView(coreDataSupplier, adImage);
        }

        // Development environment - allow tests to be run
        if (Util.isDevelopmentEnvironment(this.getContext())) {
            // Long-pressing the ad runs UiToolbox.runTests and returns true so the press is
            // consumed; this hook is attached only when the development environment check passes.
            if (adImage != null) {
                // run smoke tests by long-pressing ad image
                adImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        UiToolbox.runTests();
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped outside development builds, so a layout without ad_image only fails loudly
        // during development. The exemption list here differs from onViewCreated: BarcodeFragment
        // keeps its ad requirement even though it skips the background.
        if (Util.isDevelopmentEnvironment(getContext())) {
            // Check that adImage exists, if not then assert fail
            String controllerName = this.getClass().toString();

            boolean nameContainsWebView = controllerName.contains("Webview");
            boolean nameContainsPushNotificationSettings = controllerName.contains("PushNotificationSettings");
            boolean nameContainsAccessibilitySettings = controllerName.contains("AccessibilitySettings");

            if (nameContainsWebView || nameContainsPushNotificationSettings || nameContainsAccessibilitySettings) {
                // These controllers are not required to show an ad
            } else {
                final String errorMessage = "The fragment controller [" + controllerName + "] needs to have an imageview named 'ad_image' ";
                Guard.AssertIsNotNull(adImage, errorMessage);
            }
        }
    }

    protected abstract String getScreenTitle();

    /**
     * Every lookup except the root view is null-checked, so a layout may include any subset of
     * toolbar, title, back button and progress overlay; custom_progress stays null if missing,
     * which makes the show and hide methods do nothing.
     */
    protected void initToolBar(final View view) {
        toolbar = (Toolbar) view.findViewById(R.id.widget_tool_bar);

        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.parseColor(school.color_codes.primary_color));
        }

        toolbar_title = (TextView) view.findViewById(R.id.toolbar_title);
        if (toolbar_title != null){
            String screenTitle = getScreenTitle();
            final int TITLE_MAX_LENGTH = 20;
            final int TITLE_REDUCED_TEXT_SIZE = 16;
            // Titles longer than 20 characters switch to 16 scaled pixels, e.g. a 25-character
            // title shrinks while a 20-character one keeps the layout's size; the size is never
            // set back on a later call.
            if (screenTitle != null && screenTitle.length() > TITLE_MAX_LENGTH) {
                toolbar_title.setTextSize(TITLE_REDUCED_TEXT_SIZE);
            }
            toolbar_title.setText(screenTitle);
        }

        back_navigation = (ImageView) view.findViewById(R.id.back_navigation);
        if (back_navigation != null)
            back_navigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

        custom_progress = (RelativeLayout) view.findViewById(R.id.custom_progress);
    }

    protected void hideProgressBar() {
        if (custom_progress != null) {
            custom_progress.setVisibility(View.GONE);
        }
    }

    protected void showProgressBar() {
        if (custom_progress != null) {
            custom_progress.setVisibility(View.VISIBLE);
        }
    }

    protected void requestAdToBeShownInImageView(final CoreDataSupplier coreDataSupplier, final ImageView adImageView) {
        Guard.AssertIsNotNull(adImageView);
        // A null ad from the supplier falls back to the bundled adbanner drawable, which gets no
        // click handler here.
        Ad ad = coreDataSupplier.getRandomAd();
        if (ad == null) {
            // Show the default ad
            showDefaultAd(adImageView);
        } else {
            // Show the new downloaded ad
            showDownloadedAd(adImageView, ad);
        }
    }

    protected void showDefaultAd(final ImageView adImageView) {
        Guard.AssertIsNotNull(adImageView);
        adImageView.setImageResource(R.drawable.adbanner);
    }

    protected void showDownloadedAd(final ImageView adImageView, final Ad ad) {
        Guard.AssertIsNotNull(adImageView);
        Guard.AssertIsNotNull(ad);

        adImageView.setTag(new Target() {
            @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (bitmap != null) {
                    adImageView.setImageBitmap(bitmap);
                }
            }

            @Override public void onBitmapFailed(Drawable errorDrawable) {
                Log.d("", "Failed");
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        // The image is fetched from the CMS by ad id, while a click opens ad.url, so the two
        // addresses can differ.
        String imageUrl = buildAdUrl(ad.id);

        // Load the ad using picasso
        Picasso.with(getActivity()).load(imageUrl).into(adImageView);

        // When ad is clicked then open browser
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ad.url is parsed as it is; if no installed app handles ACTION_VIEW for it,
                    // the catch below shows a long toast instead of crashing.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // Inform the user if no application can handle the ACTION_VIEW intent
                    Toast.makeText(getActivity(), "No application can handle this request." +
                            " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    private String getCmsBaseUrl() {
        School currentSchool = RecdApplication.getConfiguration().getSelectedSchool();
        return currentSchool.cms_url;
    }

    private String buildAdUrl(final String adId) {
        // cms_url is read from the configuration at call time, while school_id and appVersion come
        // from fields set in onCreate. Parameters go in a fixed order, each ending in '&' except
        // id; e.g. school_id 7, version 2.1 and ad id 42 give
        // <cms_url>/schools/download.php?schoolid=7&device=Android&version=2.1&file=Ad&id=42.
        String baseUrl = getCmsBaseUrl() + AD_BASE_URL;
        String schooldId = "schoolid=" + school.school_id + "&";
        String device = "device=" + this.device + "&";
        String version = "version=" + this.appVersion + "&";
        String file = "file=Ad&";
        String id = "id=" + adId;

        String imageUrl = baseUrl + schooldId + device + version + file + id;

        return imageUrl;
    }
}
