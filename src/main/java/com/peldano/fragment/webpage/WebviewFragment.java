/*
 * Hosts a configured web page in an embedded WebView with back, forward, open-in-browser and share
 * buttons. A school sign-in flow runs when the page belongs to the school's fusion site. In that
 * case a stored token is checked off the UI thread, and then either the login page or a
 * token-bearing register URL is loaded. When the login page reaches its finish step, that request
 * is intercepted to read the token headers, and the callback reloads the register URL. Other URLs
 * load directly, and PDF links are first wrapped in an embedded document viewer.
 */
package com.peldano.fragment.webpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.barcode.BarcodeToolbox;
import com.peldano.fragment.barcode.TokenResponseHeadersToolbox;
import com.peldano.model.School;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.functional.Result;

import java.lang.reflect.Method;

public class WebviewFragment extends BaseFragment {

    public String url;
    public String pageTitle;

    public static final String TAG = WebviewFragment.class.getSimpleName();

    private WebView mWebview;

    private Button backButton;
    private Button forwardButton;
    private Button browserButton;
    private Button shareButton;

    private TokenResponseHeadersToolbox.TokenResponseHeadersCallback mTokenCallback;
    /**
     * Captured once when the fragment is constructed, so a school switched later is not reflected
     * in the login endpoint built from it.
     */
    private final int currentSchoolId = RecdApplication.currentSchoolId();
    private final String FusionLoginServerApiEndpoint = "/sso/login/login-start.php?id=" + currentSchoolId;


    /**
     * The login URL is this CMS base plus the endpoint above, both fixed at construction;
     * loadLoginUrl concatenates them without adding a separator.
     */
    private final String fusionURL = RecdApplication
            .getConfiguration()
            .getSelectedSchool()
            .cms_url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The URL and title come only from the arguments, so without arguments both stay null and
        // the load decision at the end of onViewCreated has no URL to test.
        Bundle args = getArguments();
        if (args != null) {
            this.url = args.getString("EXTRA_URL");
            // Only a ".pdf" or ".PDF" ending, with or without one trailing slash, is matched;
            // mixed-case endings such as ".Pdf" load as ordinary pages.
            if (this.url.endsWith(".pdf") || url.endsWith(".pdf/") || url.endsWith(".PDF/") || url.endsWith(".PDF")) {
                this.url = "http://docs.google.com/gview?embedded=true&url=" + url;
            }
            this.pageTitle = args.getString("EXTRA_TITLE");
        }
        return inflater.inflate(R.layout.layout_frag_webview, container, false);
    }

    /**
     * Used when no token is stored or the stored token fails the status check.
     */
    private void loadLoginUrl(){
        mWebview.loadUrl(fusionURL + FusionLoginServerApiEndpoint);
    }

    private void loadUrl(){
            mWebview.loadUrl(this.url);

    }

    private boolean mustIgnoreSSLErrors(String schoolId) {
        switch (schoolId) {
            case "69":
                return true;
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initToolBar(view);
        mWebview = view.findViewById(R.id.online_reg);

        //turn on MIXED Mode
        try {
            // The setting is applied through reflection, and any failure is logged without
            // stopping setup, leaving the WebView's default mixed-content handling in place.
            final Method method = WebSettings.class.getMethod("setMixedContentMode", Integer.TYPE);
            if (method == null) Log.e("WebSettings","Error getting setMixedContentMode method");
            else {
                method.invoke(mWebview.getSettings(),WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                Log.i("WebSettings","Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
            }
        } catch (Exception e) {
            Log.e("WebSettings","Error calling setMixedContentMode: " + e.getMessage(), e);
        }
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A page can finish after a back or forward jump, so both buttons are re-evaluated
                // here as well as in onPageStarted; a dimmed alpha of 0.3 marks a disabled button.
                backButton.setEnabled(view.canGoBack());
                if (backButton.isEnabled()) {
                    backButton.setAlpha(1f);
                } else {
                    backButton.setAlpha(0.3f);
                }

                forwardButton.setEnabled(view.canGoForward());
                if (forwardButton.isEnabled()) {
                    forwardButton.setAlpha(1f);
                } else {
                    forwardButton.setAlpha(0.3f);
                }
                hideProgressBar();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // a page whose certificate fails is never shown, for any school
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                backButton.setEnabled(view.canGoBack());
                if (backButton.isEnabled()) {
                    backButton.setAlpha(1f);
                } else {
                    backButton.setAlpha(0.3f);
                }

                forwardButton.setEnabled(view.canGoForward());
                if (forwardButton.isEnabled()) {
                    forwardButton.setAlpha(1f);
                } else {
                    forwardButton.setAlpha(0.3f);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Returning true in both branches means the WebView never follows links itself:
                // matching links go to an external app through ACTION_VIEW, and all others are
                // reloaded explicitly in this view.
                if (url.contains("sampleapp.example/home")) {
                    final Intent launchNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(launchNewIntent);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            @SuppressWarnings("deprecation")
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The WebView calls this off the UI thread, so the helper's callback must hop back
                // to the UI thread before touching the view.
                if (url.contains("login-finish.php")) {
                    TokenResponseHeadersToolbox tokenHelper = new TokenResponseHeadersToolbox();
                    tokenHelper.mTokenResponseHeadersCallback = new gotHeadersHandler();
                    //intercept the login response so the token headers can be read
                    return tokenHelper.accessResponseHeaders(url);
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Returning null for every other request lets the WebView fetch it normally, and
                // only the login finish step is replaced by the helper's response.
                if (url.contains("login-finish.php")) {
                    TokenResponseHeadersToolbox tokenHelper = new TokenResponseHeadersToolbox();
                    tokenHelper.mTokenResponseHeadersCallback = new gotHeadersHandler();
                    //intercept the login response so the token headers can be read
                    return tokenHelper.accessResponseHeaders(url);
                } else {
                    return null;
                }
            }
        });

        backButton = view.findViewById(R.id.backButton);
        forwardButton = view.findViewById(R.id.forwardButton);
        browserButton = view.findViewById(R.id.browserButton);
        shareButton = view.findViewById(R.id.sharebuttonWeb);

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView backNavigation = toolbar.findViewById(R.id.back_navigation);
        // Color.parseColor throws on an unparseable string, so the school's font color must be a
        // valid color string.
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        backNavigation.setColorFilter(Color.parseColor(school.color_codes.font_color));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                }

            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebview.canGoForward()) {
                    mWebview.goForward();
                }
            }
        });
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ButtonPress", "onClick: ");
                // The current page URL is opened, so the external browser follows any in-view
                // navigation.
                final Intent launchNewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebview.getUrl()));
                startActivity(launchNewIntent);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ButtonPress", "onClick: ");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                // The shared text is the URL from the arguments after any PDF rewrite, not the
                // page currently shown.
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, "Share URL"));

            }
        });

        // The token flow runs only for a school with a fusion address, a URL inside that site and
        // a page that is not its sign-in page; everything else loads directly.
        if (!school.fusion_url.isEmpty() && url.contains(school.fusion_url) && !url.contains("home/signin")) {
            checkValidToken();
        } else {
            loadUrl();
        }
    }


    @Override
    public void onPause()
    {
        // pauseTimers is process-wide and pauses JavaScript timers for every WebView, and onResume
        // undoes it in reverse order.
        mWebview.onPause();
        mWebview.pauseTimers();
        super.onPause();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        mWebview.resumeTimers();
        mWebview.onResume();
    }

    @Override
    protected String getScreenTitle() {
        // This is null when the fragment was created without arguments.
        return this.pageTitle;
    }

    /**
     * Attached by both shouldInterceptRequest overrides to each helper they create, so it fires
     * after the login finish response has been read.
     */
    class gotHeadersHandler implements TokenResponseHeadersToolbox.TokenResponseHeadersCallback {
        @Override public void ReceivedTokenSuccess(String tResult)
        {
            // the screen may have been left while the sign-in finished
            final Activity activity = getActivity();
            // When the fragment is detached, the reload is skipped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reload with the token-bearing register URL.
                    mWebview.loadUrl(getRegisterUrl(school, url));
                }
            });
        }
    }

    /**
     * Reading the stored token is moved to a background thread; validToken then returns to the UI
     * thread for every view change.
     */
    private void checkValidToken() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                validToken();
            }
        });
    }

    private void validToken() {
        final String token = GlobalData.getUserFusionToken();
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // An empty token skips the network check and goes straight to the login page.
        if (token.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadLoginUrl();
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // checkToken is started from the UI thread, so its AsyncTask's onPostExecute also
                // runs there and can load into the WebView.
                checkToken(activity, school.cms_url, token);
            }
        });
    }

    private void checkToken(final Context currentContext, final String fusionURL, final String fusionToken) {
        new AsyncTask<Void, Double, Result<String>>(){
            @Override
            protected Result<String> doInBackground(Void... params) {
                // Passing the CMS URL as fusionURL here shadows the field of the same name inside
                // this method.
                return BarcodeToolbox.checkTokenStatus(currentContext, fusionURL, fusionToken);
            }

            @Override
            protected void onPostExecute(final Result<String> result) {
                // On success the register URL is built with the token read again from GlobalData,
                // not the one just checked.
                if (result.isSuccess()) {
                    final String registerUrl = getRegisterUrl(school, url);
                    mWebview.loadUrl(registerUrl);
                } else {
                    loadLoginUrl();
                }
            }
        }.execute();

    }

    private static String getRegisterUrl(School school, String registerLink) {

        // A link that already carries a redirectURL is assumed to be built already and is returned
        // unchanged, so it is not wrapped twice.
        if (registerLink.contains("redirectURL")) {
            return registerLink;
        }

        final String fusion_url = school.fusion_url;
        final String token = GlobalData.getUserFusionToken();
        // Stripping fusion_url + "/" turns a link F/forms/a into "forms/a", which the next step
        // makes "/forms/a"; a link equal to F with no trailing slash matches nothing and keeps its
        // whole text.
        String tempPath = registerLink.replace(fusion_url + "/", "");
        // An empty remainder becomes "/", so the redirect points at the site root.
        if (tempPath.length() == 0) {
            tempPath = "/" + tempPath;
        } else if (tempPath.charAt(0) != '/') {
            tempPath = "/" + tempPath;
        }
        final String host = school.fusion_url.replace("https://", "");
        final Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(host)
                .appendEncodedPath("Account/FGOLogin")
                .appendQueryParameter("redirectURL", tempPath)
                .appendQueryParameter("t", token);

        final String registerUrl = builder.build().toString();
        // The built URL carries the token, so only the redirect path is logged.
        Log.i(TAG, "Register URL built for redirect " + tempPath);
        return registerUrl;
    }

}
