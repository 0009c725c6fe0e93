/*
 * Tests the web page tiles. Website shows its link in the online_reg web view with back, forward,
 * browser and share buttons. Brochures shows a PDF link through a document viewer URL. Register
 * Online goes through sign-in until a fusion token is stored, then loads the FGOLogin register URL
 * on the FUSION host. webView() and loaded() read the screen's web view and its last loaded URL,
 * request() builds the request object a web view client receives, and assertRegisterUrl() checks
 * each part of a register URL.
 */
package com.peldano.fragment.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldano.AppRun;
import com.peldano.CmsStandInProcess;
import com.peldano.MainMenuActivity;
import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.fragment.brochure.BrochureFragment;
import com.peldano.model.School;
import com.peldano.mutable_shell.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * Scheme and authority that every register URL must start with, compared exactly by
     * assertRegisterUrl.
     */
    static final String FUSION = "https://fusion.localhost:8443";
    static final String SIGN_IN = CmsStandInProcess.URL + "/sso/login/login-start.php?id=117";
    static final String FINISH = CmsStandInProcess.URL + "/sso/login/login-finish.php?id=117&username=sam.student&password=hoos-2024";

    static WebView webView(Fragment screen) {
        return screen.getView().findViewById(R.id.online_reg);
    }

    static String loaded(Fragment screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** A request of the page in the web view, as the web view hands it to its client. */
    static WebResourceRequest request(String url) {
        // Only the interface's getters are given, describing a main-frame GET with no headers, no
        // redirect and no gesture, the fields a client can read to decide how to load the URL.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void theWebsiteTileShowsItsLinkWithItsButtons() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();
        Fragment screen = AppRun.openTile(activity, "Website");

        assertTrue(screen instanceof WebviewFragment);
        assertEquals("Website", ((TextView) screen.getView().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://localhost:8443/pages/recsports.html", loaded(screen));

        // the user taps a link on the page: the app's client loads it; back and forward step through the history
        WebView web = webView(screen);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The shadow web view keeps history only through pushEntryToHistory, so each page is
        // pushed by hand after it loads.
        shadowOf(web).pushEntryToHistory(loaded(screen));
        // Returning true means the client handled the link itself, here by loading it into the
        // same web view.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://localhost:8443/pages/hours.html")));
        assertEquals("https://localhost:8443/pages/hours.html", loaded(screen));
        shadowOf(web).pushEntryToHistory(loaded(screen));
        // onPageFinished is called by hand so the client updates the back and forward buttons from
        // the history.
        client.onPageFinished(web, loaded(screen));
        assertTrue(screen.getView().findViewById(R.id.backButton).isEnabled());
        assertFalse(screen.getView().findViewById(R.id.forwardButton).isEnabled());
        screen.getView().findViewById(R.id.backButton).performClick();
        assertEquals("https://localhost:8443/pages/recsports.html", web.getUrl());
        client.onPageFinished(web, web.getUrl());
        assertTrue(screen.getView().findViewById(R.id.forwardButton).isEnabled());
        screen.getView().findViewById(R.id.forwardButton).performClick();
        assertEquals("https://localhost:8443/pages/hours.html", web.getUrl());

        ShadowActivity shadowActivity = shadowOf(activity);
        screen.getView().findViewById(R.id.browserButton).performClick();
        Intent browser = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost:8443/pages/hours.html", browser.getDataString());

        screen.getView().findViewById(R.id.sharebuttonWeb).performClick();
        // The share intent arrives wrapped in a chooser, so the ACTION_SEND intent is read from
        // the chooser's EXTRA_INTENT.
        Intent share = shadowActivity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the tile's first page, while the browser button above took the page
        // currently shown.
        assertEquals("https://localhost:8443/pages/recsports.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theBrochuresTileShowsItsPdfThroughTheViewer() throws Exception {
        Fragment screen = AppRun.openTile(AppRun.startToMainMenu(), "Brochures");

        assertTrue(screen instanceof BrochureFragment);
        assertEquals("Brochures", ((TextView) screen.getView().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://localhost:8443/brochures/program-guide.pdf", loaded(screen));
    }

    @Test
    public void aBrochureWithoutALinkOpensWithNothingToLoad() throws Exception {
        Path menu = CmsStandInProcess.DATA.toPath().resolve("117/app-menu-android.json");
        byte[] saved = Files.readAllBytes(menu);
        try {
            // Removes each ', "link": "...pdf"' pair from the menu so the Brochures tile has no
            // link; the finally block restores the file.
            Files.write(menu, new String(saved, StandardCharsets.UTF_8).replaceAll(",\\s*\"link\": \"[^\"]*\\.pdf\"", "")
                    .getBytes(StandardCharsets.UTF_8));
            Fragment screen = AppRun.openTile(AppRun.startToMainMenu(), "Brochures");
            assertTrue(screen instanceof BrochureFragment);
            // With no link, the viewer loads about:blank rather than a viewer URL around an empty
            // link.
            assertEquals("about:blank", loaded(screen));
        } finally {
            Files.write(menu, saved);
        }
    }

    @Test
    public void aFusionLinkGoesThroughSignInAndTheTokenCheck() throws Exception {
        MainMenuActivity activity = AppRun.startToMainMenu();

        // no token: the sign-in page; its finish page gives the token and the register URL is loaded
        Fragment screen = AppRun.openTile(activity, "Register Online");
        assertEquals(SIGN_IN, AppRun.waitFor(() -> loaded(screen)));
        WebView web = webView(screen);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Runs on its own thread, as a web view calls shouldInterceptRequest off the UI thread, so
        // the test's thread stays free to wait for the next load.
        Thread webViewThread = new Thread(() -> client.shouldInterceptRequest(web,
                request(FINISH)));
        webViewThread.start();
        // The finish request stores the token and loads the register URL, whose path contains
        // FGOLogin.
        AppRun.waitFor(() -> loaded(screen).contains("FGOLogin"));
        assertRegisterUrl("tok-117-sam-8f3a2c", loaded(screen));
        assertEquals("tok-117-sam-8f3a2c", GlobalData.getUserFusionToken());
        screen.getView().findViewById(R.id.sharebuttonWeb).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing gives the tile's own link, not the register URL the web view loaded.
        assertEquals(FUSION + "/Program/GetProducts", share.getStringExtra(Intent.EXTRA_TEXT));

        // a stored token that the CMS accepts: straight to the register URL
        activity.onBackPressed();
        Fragment again = AppRun.openTile(activity, "Register Online");
        AppRun.waitFor(() -> loaded(again) != null);
        assertRegisterUrl("tok-117-sam-8f3a2c", loaded(again));

        // a stored token that the CMS refuses: the sign-in page
        GlobalData.setUserFusionToken("tok-117-expired");
        activity.onBackPressed();
        Fragment refused = AppRun.openTile(activity, "Register Online");
        assertEquals(SIGN_IN, AppRun.waitFor(() -> loaded(refused)));

        // the user leaves before the sign-in finishes: the token is kept, and nothing crashes
        WebView left = webView(refused);
        activity.onBackPressed();
        AppRun.waitFor(() -> !refused.isAdded());
        // The finish request is fed after the screen is gone; the token still changes from
        // "tok-117-expired" to the signed-in user's token.
        AppRun.webViewRequests(left, FINISH);
        assertEquals("tok-117-sam-8f3a2c", GlobalData.getUserFusionToken());
    }

    static void assertRegisterUrl(String token, String url) {
        Uri uri = Uri.parse(url);
        // Scheme and authority are rebuilt from the parsed URL so the port is compared too.
        assertEquals(FUSION, uri.getScheme() + "://" + uri.getAuthority());
        assertEquals("/Account/FGOLogin", uri.getEncodedPath());
        // redirectURL carries only the path of the tile's link; the host comes from FUSION.
        assertEquals("/Program/GetProducts", uri.getQueryParameter("redirectURL"));
        assertEquals(token, uri.getQueryParameter("t"));
    }

    @Test
    public void theRegisterUrlRedirectsToThePathOnTheFusionSite() throws Exception {
        AppRun.startToMainMenu();
        School school = RecdApplication.getConfiguration().getSelectedSchool();
        GlobalData.setUserFusionToken("tok-1");

        assertRegisterUrl("tok-1", registerUrl(school, FUSION + "/Program/GetProducts"));
        // A link to the site's root still gets a redirectURL, "/" here.
        assertEquals("/", Uri.parse(registerUrl(school, FUSION + "/")).getQueryParameter("redirectURL"));
        String already = FUSION + "/Account/FGOLogin?redirectURL=%2FProgram&t=tok-0";
        // A link that already is an FGOLogin URL comes back unchanged, keeping its own t of tok-0
        // rather than the stored "tok-1".
        assertEquals(already, registerUrl(school, already));
    }

    static String registerUrl(School school, String link) {
        // getRegisterUrl is a static method of WebviewFragment, called through reflection with
        // School and String as its parameter types.
        return ReflectionHelpers.callStaticMethod(WebviewFragment.class, "getRegisterUrl",
                ClassParameter.from(School.class, school), ClassParameter.from(String.class, link));
    }
}
