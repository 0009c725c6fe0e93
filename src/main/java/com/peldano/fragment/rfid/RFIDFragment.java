/*
 * Fetches the signed-in user's RFID number off the UI thread and shows it, or the failure's
 * message, in one text view. loadRfidId runs an AsyncTask: its background half asks the CMS for
 * the user's id list, using the fusion token read from GlobalData at that moment, and its UI half
 * writes the outcome. A failure other than "no RFID" opens TokenFragment as a dialog aimed back at
 * this fragment, and loginSucceeded then starts the whole load again. rfidText is assigned in
 * onViewCreated before the first load, so a load must not start earlier.
 */
package com.peldano.fragment.rfid;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.barcode.TokenFragment;
import com.peldano.model.fusion.ID;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.retro.CmsRestClient;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.IOException;
import java.util.List;

/**
 * Shows the signed-in user's RFID id: the entry of the CMS id list (the barcode's list) whose TypeName names RFID.
 * Without a usable sign-in the sign-in web view (TokenFragment) is shown, and the id is loaded again after it.
 */
public class RFIDFragment extends BaseFragment implements TokenFragment.LoginComplete {

    public static final String TAG = RFIDFragment.class.getSimpleName();
    private static final String RFID_TYPE_NAME = "RFID";
    /**
     * This text is shown and also compared by equals in onPostExecute to skip the sign-in dialog,
     * so editing it changes both.
     */
    private static final String NO_RFID = "There is no RFID yet set up for you.";

    private String pageTitle;
    private TextView rfidText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here; a missing EXTRA_CATEGORY leaves the title null.
        pageTitle = getArguments().getString("EXTRA_CATEGORY");
        return inflater.inflate(R.layout.layout_frag_rfid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        // toolbar_title and back_navigation exist only after initToolBar(view), so this order is
        // required; font_color must be a string Color.parseColor accepts.
        toolbar_title.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));
        rfidText = view.findViewById(R.id.rfid_text);
        rfidText.setTextColor(primaryColor);
        // Started only after rfidText is set, because onPostExecute writes to it.
        loadRfidId();
    }

    private void loadRfidId() {
        showProgressBar();
        new AsyncTask<Void, Void, Result<String>>() {
            @Override
            protected Result<String> doInBackground(Void... params) {
                // Runs on a worker thread; the token is read on each run, so a reload after
                // sign-in uses whatever token GlobalData holds by then.
                return getRfidIdFromCms(GlobalData.getUserFusionToken());
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                // The view is gone when the fragment was torn down while the task ran; returning
                // early leaves dead views untouched.
                if (getView() == null) {
                    return;
                }
                hideProgressBar();
                if (result.isSuccess()) {
                    rfidText.setText(result.getResult());
                } else {
                    rfidText.setText(result.getErrorMessage());
                    // a signed-in user without an RFID gets nothing from signing in again
                    if (!NO_RFID.equals(result.getErrorMessage())) {
                        presentLogin();
                    }
                }
            }
        }.execute();
    }

    private Result<String> getRfidIdFromCms(String fusionToken) {
        // An empty token fails at once without a network call, and its message differs from
        // NO_RFID, so sign-in is offered.
        if (fusionToken.isEmpty()) {
            return new Failure<>("Please sign in to see your RFID.");
        }
        try {
            Result<List<ID>> idsResult = CmsRestClient.GetCmsIDs(school.school_id, fusionToken, school.cms_url);
            if (!idsResult.isSuccess()) {
                return new Failure<>(idsResult);
            }
            for (ID id : idsResult.getResult()) {
                // The first matching entry wins, so list order decides when several match. For
                // example, TypeName "Student Rfid" upper-cases to "STUDENT RFID", which contains
                // "RFID", and is taken if its number is non-empty.
                if (id.TypeName != null && id.TypeName.toUpperCase().contains(RFID_TYPE_NAME) && id.AppBarcodeIdNumber != null && !id.AppBarcodeIdNumber.isEmpty()) {
                    return new Success<>(id.AppBarcodeIdNumber);
                }
            }
            // Reached for an empty list or when no entry passes every check.
            return new Failure<>(NO_RFID);
        } catch (IOException e) {
            return new Failure<>("Please check the username and password and try again.", e);
        }
    }

    private void presentLogin() {
        TokenFragment tokenFragment = new TokenFragment();
        // Request code 1 with this fragment as target lets TokenFragment reach it as
        // LoginComplete.
        tokenFragment.setTargetFragment(this, 1);
        tokenFragment.show(getParentFragmentManager(), "TokenFragment");
    }

    @Override
    public void loginSucceeded() {
        // Repeats the full load, progress bar included.
        loadRfidId();
    }

    @Override
    protected String getScreenTitle() {
        return pageTitle;
    }
}
