/*
 * Checks the RFID tile's sign-in flow. signInView() waits for the TokenFragment dialog and returns
 * its web view. Each test sets up the stored fusion token, which decides whether that dialog
 * appears and what text the screen ends up showing.
 */
package com.peldano.fragment.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.mutable_shell.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDTest {
    /**
     * The sign-in finish URL with the username left open, so a test appends the username and
     * password query values.
     */
    static final String FINISH = CmsStandInProcess.URL + "/sso/login/login-finish.php?id=117&username=";

    @Test
    public void rfidSignsInThenShowsTheUsersRfidId() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment rfid = AppRun.openTile(activity, "RFID");
        TextView text = rfid.getView().findViewById(R.id.rfid_text);
        WebView web = signInView(activity);
        assertEquals(CmsStandInProcess.URL + "/sso/login/login-start.php?id=117", shadowOf(web).getLastLoadedUrl());
        assertEquals("Please sign in to see your RFID.", text.getText().toString());

        // Feeding the finish request to the dialog's web view completes sign-in; the text then
        // turns into the user's RFID id and the dialog is gone.
        AppRun.webViewRequests(web, FINISH + "sam.student&password=hoos-2024");
        AppRun.waitFor(() -> "04A1B2C3D4".equals(text.getText().toString()));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TokenFragment") == null);
    }

    @Test
    public void withoutAnRfidIdItsMessageWithARefusedTokenTheSignIn() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        // An accepted token for a user with no RFID id: the message shows and no sign-in dialog is
        // opened.
        GlobalData.setUserFusionToken("tok-117-nora-51d07e");
        Fragment rfid = AppRun.openTile(activity, "RFID");
        TextView text = rfid.getView().findViewById(R.id.rfid_text);
        AppRun.waitFor(() -> "There is no RFID yet set up for you.".equals(text.getText().toString()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TokenFragment"));

        rfid.getView().findViewById(R.id.back_navigation).performClick();
        AppRun.waitFor(() -> !rfid.isAdded());

        // A refused token makes the reopened tile ask for sign-in again and show the refusal text.
        GlobalData.setUserFusionToken("tok-117-withdrawn");
        TextView again = AppRun.openTile(activity, "RFID").getView().findViewById(R.id.rfid_text);
        // Called only to wait until the dialog is up; its web view is not used here.
        signInView(activity);
        assertTrue(again.getText().toString(), again.getText().toString().contains("Authorization has been denied for this request."));
    }

    static WebView signInView(MainMenuActivity activity) throws Exception {
        return AppRun.waitFor(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("TokenFragment");
            // Yields null until both the dialog and its view exist, so waitFor only returns once
            // the web view can be found.
            return dialog == null || dialog.getView() == null ? null : (WebView) dialog.getView().findViewById(R.id.barcodeWebView);
        });
    }
}
