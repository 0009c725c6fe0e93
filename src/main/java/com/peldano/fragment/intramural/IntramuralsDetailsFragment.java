/*
 * Shows one intramural passed in the fragment arguments: its description rendered as HTML in a
 * WebView and, when it has time entries, a list of times and places. onCreateView reads the item.
 * onViewCreated then binds the views, colours the timings header with the primary colour and calls
 * setData, which fills them and sets up the toolbar.
 */
package com.peldano.fragment.intramural;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.adapter.IntramuralTimeAndPlaceAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.Intramural.Intramurals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Intramural Details Fragment.
 */
public class IntramuralsDetailsFragment extends BaseFragment {

    public static final String TAG = IntramuralsDetailsFragment.class.getSimpleName();

    private Intramurals mIntramural;
    private TextView mTimingsHeader;
    private ListView mTimesLv;
    private WebView mIntramuralDescriptionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mIntramural across configuration changes, so the item is
        // still there when the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle b = getArguments();
        if (b != null) {
            // Without an "INTRAMURAL" argument, mIntramural keeps its previous value. setData
            // dereferences it, so a caller must supply the item.
            if (b.containsKey("INTRAMURAL")) {
                mIntramural = b.getParcelable("INTRAMURAL");
            }
        }
        return inflater.inflate(R.layout.layout_intramural_details, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIntramuralDescriptionText = (WebView) view.findViewById(R.id.intramural_info_description_text);
        mTimingsHeader = (TextView) view.findViewById(R.id.intramural_timings_header);


        mTimesLv = (ListView) view.findViewById(R.id.timings_list);

        mTimingsHeader.setBackgroundColor(primaryColor);
        setData();
    }

    private void setData() {

        SpannableStringBuilder ssb = new SpannableStringBuilder(mIntramural.description);
        ForegroundColorSpan fcs = new ForegroundColorSpan(primaryColor);
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);

        // Matches a " from start-end" time range such as " from 9:30am-11:00pm", including its
        // leading space. Hours run 0 to 23 with an optional leading zero, and the suffix may be
        // "am", "pm" or just "m"; only the first match is used.
        String reExpression = " from ([01]?[0-9]|2[0-3]):[0-5][0-9][ap]?m-([01]?[0-9]|2[0-3]):[0-5][0-9][ap]?m";
        Pattern pattern = Pattern.compile(reExpression);
        Matcher matcher = pattern.matcher(ssb.toString());
        if (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            ssb.setSpan(fcs, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(bss, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // HTML ignores plain line breaks, so each "\n" becomes "<BR>" to keep the description's
        // lines apart.
        mIntramuralDescriptionText.loadData(ssb.toString().replace("\n", "<BR>"), "text/html", "UTF-8");

        // With a null or empty times list no adapter is set, and the list stays empty.
        if (mIntramural.times != null && mIntramural.times.size() > 0) {
            setTimesAdapter();
        }
        initToolBar(getView());
    }

    @Override
    protected String getScreenTitle() {
        // The screen title is the intramural's name, or null when no item was passed.
        if (mIntramural != null) {
            return mIntramural.intramural;
        }
        return null;
    }

    private void setTimesAdapter() {
        IntramuralTimeAndPlaceAdapter timesAdapter = new IntramuralTimeAndPlaceAdapter(getActivity(), R.layout.layout_time_and_place, mIntramural.times);
        mTimesLv.setAdapter(timesAdapter);
    }
}
