/*
 * Checks the token dialog shown when a program registration needs a user token. It also checks
 * TokenResponseHeadersToolbox, which answers WebView requests and reports the token found in a
 * response. The first test walks from the Programs list to a program's details and its register
 * button; the second calls the toolbox directly with a recording callback.
 */
package com.peldano.fragment.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.fragment.programs.ProgramsDetailsFragment;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.FragmentToolbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenFragmentTest {
    @Test
    public void registerWithoutTokenSignsInOnTheSchoolsHostOnlyThenOpensRegistration() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment programs = AppRun.openTile(activity, "Programs");
        ExpandableListView list = programs.getView().findViewById(R.id.programs_list_view);
        // Waits until the adapter has at least one group, so group 0 and its first child exist.
        AppRun.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0);
        // Converts group 0, child 0 to its flat position in the expanded list, the position
        // performItemClick expects.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, position, 0);
        Fragment details = AppRun.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ProgramsDetailsFragment.TAG));
        AppRun.waitFor(details::isResumed);

        details.getView().findViewById(R.id.program_register_button).performClick();
        // With no token stored, the register button opens this dialog instead of the registration
        // page.
        TokenFragment dialog = AppRun.waitFor(() -> (TokenFragment) activity.getSupportFragmentManager().findFragmentByTag("TokenFragment"));
        WebView web = AppRun.waitFor(() -> dialog.getView() == null ? null : dialog.getView().findViewById(R.id.barcodeWebView));
        assertEquals(BarcodeTest.SIGN_IN, shadowOf(web).getLastLoadedUrl());

        // The same finish URL with localhost replaced by the loopback address, which the dialog
        // must not answer: no response, no token, and the dialog stays.
        String elsewhere = BarcodeTest.FINISH.replace("localhost", "127.0.0.1");
        assertNull(AppRun.webViewRequests(web, elsewhere));
        assertEquals("", GlobalData.getUserFusionToken());
        assertTrue(dialog.isAdded());

        AppRun.webViewRequests(web, BarcodeTest.FINISH);
        assertEquals("tok-117-sam-8f3a2c", GlobalData.getUserFusionToken());
        // Waits until the visible fragment is a WebviewFragment, then checks that the dialog is
        // gone and that the page URL carries the new token in t.
        WebviewFragment register = AppRun.waitFor(() -> FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager())
                instanceof WebviewFragment ? (WebviewFragment) FragmentToolbox.getVisibleFragment(activity.getSupportFragmentManager()) : null);
        assertFalse(dialog.isAdded());
        String url = register.getArguments().getString("EXTRA_URL");
        assertEquals("/Account/FGOLogin", Uri.parse(url).getEncodedPath());
        assertTrue(url, url.contains("t=tok-117-sam-8f3a2c"));
    }

    @Test
    public void finishPageGivesItsFusionTokenHeaderARefusedSignInNoCallback() throws Exception {
        List<String> told = new ArrayList<>();
        TokenResponseHeadersToolbox toolbox = new TokenResponseHeadersToolbox();
        // Records each token the toolbox reports, to show it reports once for a successful sign-in
        // and never for a refused one.
        toolbox.mTokenResponseHeadersCallback = told::add;

        WebResourceResponse page = toolbox.accessResponseHeaders(BarcodeTest.FINISH);
        assertEquals("<html><body><p>Signed in as Sam Student.</p></body></html>", new String(page.getData().readAllBytes(), "UTF-8"));
        assertEquals(List.of("tok-117-sam-8f3a2c"), told);
        assertEquals("tok-117-sam-8f3a2c", GlobalData.getUserFusionToken());

        // A wrong password still gets a response but adds nothing to the record.
        assertNotNull(toolbox.accessResponseHeaders(BarcodeTest.FINISH.replace("hoos-2024", "wrong")));
        assertEquals(List.of("tok-117-sam-8f3a2c"), told);
        // A URL with the blob: scheme gets no response.
        assertNull(toolbox.accessResponseHeaders("blob:" + BarcodeTest.FINISH));
    }
}
