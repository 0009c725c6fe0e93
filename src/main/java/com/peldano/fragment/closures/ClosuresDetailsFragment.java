/*
 * Shows one closure reason, chosen by the id passed in the fragment arguments, as a header text
 * above a list of its times and places. onCreateView reads the id. onViewCreated requests all
 * closure reasons from the REST service and, when the response arrives, fills the header and the
 * list from the reason whose id matches.
 */
package com.peldano.fragment.closures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.ClosuresListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.closures.ClosureReason;
import com.peldano.model.closures.ClosureReasons;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClosuresDetailsFragment extends BaseFragment {
    public static final String TAG = "ClosuresDetailsFragment";

    private ClosureReason mClosureReason;
    private String mClosureId;
    private TextView mClosureReasonText;
    private ListView mClosureList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mClosureId across configuration changes, but the views are
        // rebuilt and onViewCreated fetches the reasons again.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves the id null, and then no reason matches and the screen stays
            // blank.
            this.mClosureId = bundle.getString("EXTRA_CLOSURE_ID");
        }

        return inflater.inflate(R.layout.layout_closure_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mClosureReasonText = view.findViewById(R.id.closure_reason_header);
        mClosureReasonText.setBackgroundColor(primaryColor);
        mClosureList = view.findViewById(R.id.closures_list);

        // The reason of the given closure id, from the CMS's closures
        RecdApplication.getRestAPIService()
                .getClosures(school.school_id, appVersion, device, ClosuresFragment.FEATURE_TAG)
                .enqueue(new Callback<ClosureReasons>() {
                    @Override
                    public void onResponse(Call<ClosureReasons> call, Response<ClosureReasons> response) {
                        ClosureReasons closures = response.body();
                        // The response may arrive after the view is destroyed, and Retrofit gives
                        // a null body for error responses, so both cases stop here without
                        // touching views.
                        if (getView() == null || closures == null || closures.reasons == null) {
                            return;
                        }
                        // The loop does not stop at the first match, so if ids repeat, the last
                        // matching reason is the one shown.
                        for (ClosureReason reason : closures.reasons) {
                            if (reason.id != null && reason.id.equals(mClosureId)) {
                                mClosureReason = reason;
                                mClosureReasonText.setText(mClosureReason.reason);
                                // A reason without closures only sets the header and leaves the
                                // list without an adapter.
                                if (mClosureReason.closures != null) {
                                    setTimesAdapter();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ClosureReasons> call, Throwable t) {
                        // Failure is only logged, so the header and list stay empty.
                        t.printStackTrace();
                    }
                });

        initToolBar(view);
    }

    private void setTimesAdapter() {
        // Reads mClosureReason.closures, so it is only called after a matching reason with a
        // non-null closures list has been stored.
        ClosuresListAdapter adapter = new ClosuresListAdapter(getActivity(), R.layout.layout_closure_time_and_place, mClosureReason.closures);
        mClosureList.setAdapter(adapter);
    }

    @Override
    protected String getScreenTitle() {
        return "Closures";
    }
}
