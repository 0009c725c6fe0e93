/*
 * Shows one program passed in the arguments under "EXTRA_PROGRAM": a scrollable description with
 * links and its first time range highlighted, a list of times and places, a toolbar with the
 * program name, and a register button. onCreateView must load the program before onViewCreated,
 * getScreenTitle or the toolbar read it. The register button opens a registration web view for the
 * program's detail link, either after a login through loginSucceeded or after a token check
 * through CheckTokenHandler.
 */
package com.peldano.fragment.programs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.peldano.R;
import com.peldano.adapter.TimeAndPlaceAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.barcode.MyRegisterListener;
import com.peldano.fragment.barcode.TokenFragment;
import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.model.programs.Programs;
import com.peldano.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgramsDetailsFragment extends BaseFragment implements TokenFragment.LoginComplete {
    public static final String TAG = ProgramsDetailsFragment.class.getSimpleName();
    private Programs mPrograms;
    private ListView mTimesLv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the loaded program, when the activity is recreated on a
        // configuration change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Later steps read mPrograms without a null check, so the arguments are expected to
            // carry the program.
            mPrograms = bundle.getParcelable("EXTRA_PROGRAM");
        }
        return inflater.inflate(R.layout.layout_program_details, container, false);
    }

    @Override
    protected String getScreenTitle(){
        return mPrograms.program;
    }

    @Override
    public void loginSucceeded() {
        MyRegisterListener.pushRegisterWebview(getActivity(), this.school, this.mPrograms.detailLink);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = (TextView) view.findViewById(R.id.program_brief_description);
        // ARGB value: alpha 0x4D is 77 of 255, so about 30% opaque white behind the text.
        description.setBackgroundColor(0x4DFFFFFF);

        TextView timeAndPlace = (TextView) view.findViewById(R.id.program_practice_timings_header);
        mTimesLv = view.findViewById(R.id.program_timing_list);
        timeAndPlace.setBackgroundColor(primaryColor);

        SpannableStringBuilder htmlText = new SpannableStringBuilder(mPrograms.description);
        ForegroundColorSpan fcs = new ForegroundColorSpan(primaryColor);
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);

        // Matches text like " from 9:30am-11:00pm": hours 0 to 23, two-digit minutes, an optional
        // a or p, then m. Text such as " from 9:30-11:00" has no "m" and does not match.
        Pattern pattern = Pattern.compile(" from ([01]?[0-9]|2[0-3]):[0-5][0-9][ap]?m-([01]?[0-9]|2[0-3]):[0-5][0-9][ap]?m");
        Matcher matcher = pattern.matcher(htmlText.toString());

        // Only the first match is colored and made bold.
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            htmlText.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            htmlText.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        description.setText(Html.fromHtml(htmlText.toString()));
        description.setMovementMethod(new ScrollingMovementMethod());
        // Turns web addresses, emails, phone numbers and map addresses in the text into tappable
        // links.
        Linkify.addLinks(description, Linkify.ALL);

        // Without times the list gets no adapter and stays empty.
        if (mPrograms.times != null && mPrograms.times.size() > 0) {
            setTimesAdapter();
        }

        initToolBar(view);

        Button registerButton = view.findViewById(R.id.program_register_button);
        if (!Util.isNonEmptyString(mPrograms.detailLink)) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            registerButton.setVisibility(View.INVISIBLE);
        }
        registerButton.setBackgroundColor(ConfigToolbox.getSchoolPrimaryColor(this.school));

        // Color.parseColor throws IllegalArgumentException if the configured text color cannot be
        // parsed.
        registerButton.setTextColor(Color.parseColor(this.school.color_codes.register_button_text_color));


        FragmentManager fm = getFragmentManager();
        // This fragment is passed as the login callback, and the token handler covers the
        // token-check path; both paths open the web view for the same detail link.
        MyRegisterListener myRegisterListener =
                new MyRegisterListener(getContext(), this.school.cms_url, fm, this);
        myRegisterListener.tokenInterface = new CheckTokenHandler();
        registerButton.setOnClickListener(myRegisterListener);
    }

    class CheckTokenHandler implements MyRegisterListener.checkTokenSucceededInterface {
        @Override
        public void pushWebview() {
            MyRegisterListener.pushRegisterWebview(getActivity(), school, mPrograms.detailLink);
        }
    }


    private void setTimesAdapter() {
        TimeAndPlaceAdapter timesAdapter = new TimeAndPlaceAdapter(getActivity(),
                R.layout.layout_time_and_place, mPrograms.times);
        mTimesLv.setAdapter(timesAdapter);
    }

    @Override
    protected void initToolBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.widget_tool_bar);
        toolbar_title = (TextView) view.findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(primaryColor);
        toolbar_title.setText(this.mPrograms.program);
        // Long program names are cut at the end with an ellipsis.
        toolbar_title.setEllipsize(TextUtils.TruncateAt.END);

        back_navigation = (ImageView) view.findViewById(R.id.back_navigation);
        // The back arrow is optional in the layout, so the listener is only added when it is
        // present.
        if (null != back_navigation) {
            back_navigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
    }
}
