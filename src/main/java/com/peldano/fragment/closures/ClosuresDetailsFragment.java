package com.peldano.fragment.closures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.adapter.ClosuresListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.closures.ClosureReason;

public class ClosuresDetailsFragment extends BaseFragment {
    public static final String TAG = "ClosuresDetailsFragment";

    private ClosureReason mClosureReason;
    private String mClosureId;
    private TextView mClosureReasonText;
    private ListView mClosureList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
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

        mClosureReasonText.setText(mClosureReason.reason);
        if (mClosureReason.closures != null) {
            setTimesAdapter();
        }

        initToolBar(view);
    }

    private void setTimesAdapter() {
        ClosuresListAdapter adapter = new ClosuresListAdapter(getActivity(), R.layout.layout_closure_time_and_place, mClosureReason.closures);
        mClosureList.setAdapter(adapter);
    }

    @Override
    protected String getScreenTitle() {
        return "Closures";
    }
}
