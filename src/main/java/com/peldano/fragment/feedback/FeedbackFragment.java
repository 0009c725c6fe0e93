/*
 * Collects a name, an email address and comments, and posts them to the REST service with the
 * school id. onViewCreated stores the configured school, binds the three inputs and the submit
 * container, and tints the toolbar title and back arrow with the school's font colour. A click on
 * the submit container validates the fields in order. Only when all three pass does it enqueue the
 * asynchronous post, whose callback reports the result with a toast and, on success, navigates
 * back.
 */
package com.peldano.fragment.feedback;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.util.Guard;

import retrofit2.Response;

public class FeedbackFragment extends BaseFragment {
    public static final String TAG = FeedbackFragment.class.getSimpleName();
    public static final String FEATURE_TAG = "Feedback";

    EditText feedbackName;
    EditText feedbackEmail;
    EditText feedbackComments;
    LinearLayout submitContainer;
    School mSelectedSchool;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_frag_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Guard.AssertIsNotNull(mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool());

        initToolBar(view);
        feedbackName = (EditText) view.findViewById(R.id.feedback_name);
        feedbackEmail = (EditText) view.findViewById(R.id.feedback_email);
        feedbackComments = (EditText) view.findViewById(R.id.feedback_comments);
        submitContainer = (LinearLayout) view.findViewById(R.id.submit_feedback_container);
        TextView titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView backButton = (ImageView) toolbar.findViewById(R.id.back_navigation);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // font colour must be in a form it accepts, such as "#RRGGBB".
        titleText.setTextColor(Color.parseColor(school.color_codes.font_color));
        backButton.setColorFilter(Color.parseColor(school.color_codes.font_color));


        submitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run name, then email, then comments, and only the first failing field
                // gets an error on each click. TextUtils.isEmpty tests length only, so a name of
                // three spaces passes.
                if (TextUtils.isEmpty(feedbackName.getText().toString())) {
                    feedbackName.setError("Please enter valid name");
                } else if (!isValidEmail(feedbackEmail.getText().toString())) {
                    feedbackEmail.setError("Please enter valid email");
                } else if (TextUtils.isEmpty(feedbackComments.getText().toString())) {
                    feedbackComments.setError("Please enter some  comments");
                } else {
                    // The fourth argument is always an empty string. The other values are the
                    // field texts as typed, untrimmed, sent with the school id.
                    retrofit2.Call<String> call =
                            RecdApplication.getRestAPIService().postFeedBack(
                                    school.school_id,
                                    feedbackName.getText().toString(),
                                    feedbackEmail.getText().toString(),
                                    "",
                                    feedbackComments.getText().toString()
                            );
                    call.enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                            // The reply can arrive after the fragment has left its activity. With
                            // no activity there is nowhere to show a toast or navigate back from,
                            // so the result is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            // Only a body equal to "Success." ignoring case counts as success.
                            // "SUCCESS." passes, while "Success" without the period or a null body
                            // falls to the error toast.
                            if (response != null && response.body() != null && response.body().equalsIgnoreCase("Success.")) {
                                Toast.makeText(getActivity(),
                                        getActivity().getResources().getString(R.string.str_comments_submitted_successful),
                                        Toast.LENGTH_SHORT).show();
                                // Going back closes the form once the server has confirmed the
                                // comments.
                                getActivity().onBackPressed();
                            } else {
                                Toast.makeText(getActivity(),
                                        getActivity().getResources().getString(R.string.str_unable_to_process_comments),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<String> call, Throwable t) {
                            // A request that got no reply at all shows the same message as a
                            // rejected one.
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_unable_to_process_comments),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        });

    }

    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected String getScreenTitle() {
        return "Feedback";
    }
}
