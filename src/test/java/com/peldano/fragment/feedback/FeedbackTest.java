/*
 * Fills in and submits the Feedback form under Robolectric and checks three outcomes: success with
 * a return to the menu, an answer that arrives after the user has left, and rejection by the
 * form's own checks or by the CMS. The fill and submit helpers look fields up in the view of the
 * screen passed in. Each outcome is read from the latest toast, the visible fragment, the field
 * errors and the request text that CmsStandInProcess recorded.
 */
package com.peldano.fragment.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.util.FragmentToolbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * These are the toast texts the app shows after the CMS answers, and they are compared
     * exactly.
     */
    static final String SUCCESS = "Thank you, your comments have been submitted.";
    static final String FAILURE = "Unable to process your comments. Please try again later.";

    /**
     * Returns the field so a test can later read its error or change its text.
     */
    static EditText fill(Fragment screen, int field, String text) {
        EditText edit = screen.getView().findViewById(field);
        edit.setText(text);
        return edit;
    }

    static View submit(Fragment screen) {
        View button = screen.getView().findViewById(R.id.submit_feedback_container);
        button.performClick();
        return button;
    }

    @Test
    public void aGoodFormReachesTheCmsAndGoesBackToTheMenu() throws Exception {
        // Clears the recorded requests, so received() below holds only this submission.
        CmsStandInProcess.reset();
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "Feedback");

        fill(screen, R.id.feedback_name, "Sam Student");
        fill(screen, R.id.feedback_email, "sam@example.edu");
        fill(screen, R.id.feedback_comments, "More squash courts, please.");
        submit(screen);

        assertEquals(SUCCESS, AppRun.waitFor(ShadowToast::getTextOfLatestToast));
        assertTrue(FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof MenuFragment);
        String received = CmsStandInProcess.received();
        // The body must carry the form's three fields, the school id 117 and an empty subject,
        // inside a one-element feedback array.
        assertTrue(received, received.contains("\"feedback\":[{\"school_id\":\"117\",\"name\":\"Sam Student\","
                + "\"email\":\"sam@example.edu\",\"subject\":\"\",\"comments\":\"More squash courts, please.\"}]"));
    }

    @Test
    public void leavingTheScreenBeforeTheCmsAnswersLeavesTheMenuShown() throws Exception {
        CmsStandInProcess.reset();
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "Feedback");
        fill(screen, R.id.feedback_name, "Sam Student");
        fill(screen, R.id.feedback_email, "sam@example.edu");
        fill(screen, R.id.feedback_comments, "Longer pool hours.");
        submit(screen);
        // Pops the form off the back stack right after submitting, before any answer can come
        // back.
        activity.getSupportFragmentManager().popBackStackImmediate();

        AppRun.waitFor(() -> CmsStandInProcess.received().contains("Longer pool hours."));
        // Waiting two more seconds after the request is seen gives the answer time to arrive while
        // the form is gone; the menu must still be the visible screen afterwards.
        long end = System.currentTimeMillis() + 2000;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);   // the CMS's answer comes back meanwhile
        assertTrue(FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) instanceof MenuFragment);
    }

    @Test
    public void eachFieldIsCheckedInTurnAndARefusalShowsTheFailureToast() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "Feedback");

        EditText name = fill(screen, R.id.feedback_name, "");
        EditText email = fill(screen, R.id.feedback_email, "sam@example");
        EditText comments = fill(screen, R.id.feedback_comments, "");
        submit(screen);
        // Only the first failing field gets an error: while the name is empty, the malformed email
        // is not yet flagged.
        assertEquals("Please enter valid name", String.valueOf(name.getError()));
        assertNull(email.getError());

        name.setText("Sam");
        submit(screen);
        // With the name filled, the email is checked next and this address is refused, while the
        // comments field still has no error.
        assertEquals("Please enter valid email", String.valueOf(email.getError()));
        assertNull(comments.getError());

        email.setText("sam@example.edu");
        submit(screen);
        assertEquals("Please enter some  comments", String.valueOf(comments.getError()));
        // No toast appears yet, because nothing reaches the CMS while any field fails.
        assertNull(ShadowToast.getLatestToast());

        // blanks pass the app's check but the CMS refuses them
        comments.setText("   ");
        submit(screen);
        assertEquals(FAILURE, AppRun.waitFor(ShadowToast::getTextOfLatestToast));
        // On a refusal the form stays on screen instead of going back to the menu.
        assertTrue(screen.isVisible());
    }
}
