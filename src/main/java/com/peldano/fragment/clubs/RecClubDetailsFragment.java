package com.peldano.fragment.clubs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.clubs.Club;
import com.peldano.util.Guard;

/**
 * Shows one Club, read from the arguments under "EXTRA_CLUB", with its fee, description, contact
 * info and practice times.
 */
public class RecClubDetailsFragment extends BaseFragment {

    RelativeLayout layout_container;
    public static final String TAG = "RecClubDetailsFragment";
    private TextView mContactInfoHeader;
    private TextView mPracticeTimingsHeader;
    private TextView mCostInfoHeader;
    private TextView mClubDescriptionText;
    private TextView mContactInfoText;
    private TextView mPracticeTimingsText;
    private TextView mCostInfoText;
    private Club   mClub;

    School mSelectedSchool;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so mClub keeps its value while the
        // view is rebuilt and onViewCreated binds the new views again.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Read here so mClub is set before onViewCreated and getScreenTitle use it. With no
            // arguments, mClub keeps its earlier value, which is null on first creation.
            mClub = bundle.getParcelable("EXTRA_CLUB");
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.layout_club_details,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mClubDescriptionText   = view.findViewById(R.id.club_brief_description);
        mContactInfoHeader     = view.findViewById(R.id.contact_info_header);
        mPracticeTimingsHeader = view.findViewById(R.id.club_practice_timings_header);
        mContactInfoText       = view.findViewById(R.id.clubs_contact_info_text);
        mPracticeTimingsText   = view.findViewById(R.id.club_practice_timings_text);
        mCostInfoHeader        = view.findViewById(R.id.price_info_header);
        mCostInfoText          = view.findViewById(R.id.clubs_price_info_text);

        mCostInfoHeader.setBackgroundColor(primaryColor);
        mCostInfoText.setText(mClub.fee);

        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);

        layout_container = view.findViewById(R.id.clubs_details_layout_container);
        // Each header is looked up inside its own container, so a header id that repeats elsewhere
        // in the layout still resolves to the one in that container.
        RelativeLayout relative_contact_info_container = layout_container.findViewById(R.id.club_contact_info_container);
        RelativeLayout relative_price_info_container = layout_container.findViewById(R.id.club_price_info_container);
        RelativeLayout relative_pratice_timing_info_container = layout_container.findViewById(R.id.club_practice_timings_container);
        TextView contact_info_header = relative_contact_info_container.findViewById(R.id.contact_info_header);
        TextView price_info_header = relative_price_info_container.findViewById(R.id.price_info_header);
        TextView practice_timings_header = relative_pratice_timing_info_container.findViewById(R.id.club_practice_timings_header);

        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
        // hex value without the leading '#'.
        contact_info_header.setTextColor(Color.parseColor(school.color_codes.font_color));
        price_info_header.setTextColor(Color.parseColor(school.color_codes.font_color));
        practice_timings_header.setTextColor(Color.parseColor(school.color_codes.font_color));

        mContactInfoHeader.setBackgroundColor(primaryColor);
        mPracticeTimingsHeader.setBackgroundColor(primaryColor);

        mClubDescriptionText.setText(mClub.description);
        mClubDescriptionText.setMovementMethod(new ScrollingMovementMethod());
        mContactInfoText.setText(mClub.contact);
        mPracticeTimingsText.setText(mClub.practice_times);

        // Links are added after setText because replacing the text later would drop them. When
        // links are found, Linkify sets LinkMovementMethod, a subclass of ScrollingMovementMethod,
        // so the description still scrolls.
        Linkify.addLinks(mClubDescriptionText, Linkify.ALL);
        Linkify.addLinks(mContactInfoText, Linkify.ALL);

        // Called before the lookups on toolbar below.
        initToolBar(view);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView back_navigation = toolbar.findViewById(R.id.back_navigation);

        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));
    }

    @Override
    protected String getScreenTitle() {
        // Reads mClub, which is only set in onCreateView when arguments are present.
        return mClub.name;
    }
}
