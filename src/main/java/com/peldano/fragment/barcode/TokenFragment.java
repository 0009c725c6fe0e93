/*
 * Shows the selected school's CMS sign-in pages in a WebView inside a dialog and waits for the
 * sign-in to reach its login-finish page. A WebViewClient shows the spinner while pages load and
 * sets the back and forward buttons from the page history after each load. A request for
 * login-finish.php on the CMS host is fetched by a TokenResponseHeadersToolbox, which reads the
 * token from the response headers and calls back into gotHeadersHandler. That handler closes the
 * dialog and calls loginSucceeded on the target fragment, so the target fragment must be set
 * before the dialog attaches.
 */
package com.peldano.fragment.barcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.util.Guard;

public class TokenFragment extends DialogFragment {

    public static final String TAG = "BarcodeFragment";
    /**
     * Field initializers run once when the fragment is constructed, so a school selected later is
     * not seen by this instance.
     */
    private final int currentSchoolId = RecdApplication.currentSchoolId();
    /**
     * Appended to fusionURL in onViewCreated; for school id 7 the query part reads "?id=7".
     */
    private final String FusionLoginServerApiEndpoint = "/sso/login/login-start.php?id=" + currentSchoolId;
    /**
     * Base of the start URL and also the reference host that isLoginFinishUrl compares against.
     */
    private final String fusionURL = RecdApplication.getConfiguration().getSelectedSchool().cms_url;
    private WebView barcodeWebview = null;
    private ProgressBar barcodeProgressBar = null;
    private Button backBtn = null;
    private Button fwdBtn = null;

    /**
     * Stays null when there is no target fragment, or when the cast in onAttach fails and only a
     * log line is written.
     */
    public LoginComplete mLoginComplete;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // getTargetFragment returns null when no target was set, and casting null succeeds, so
            // only a target of the wrong type reaches the catch.
            mLoginComplete = (LoginComplete) getTargetFragment();
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: ClassCastException: " + e.getMessage());
        }
    }


    //close the dialog
    private void closeDialog() {
        this.dismiss();
    }

    //true when the url is the login-finish page on the selected school's server
    private boolean isLoginFinishUrl(String url) {
        // Returns false for a null url, a url without the login-finish.php marker, or when no CMS
        // URL is configured.
        if (url == null || !url.contains("login-finish.php") || fusionURL == null) {
            return false;
        }
        // Only the hosts are compared, ignoring case, scheme, port and path, so a login-finish.php
        // page on any other host is loaded normally.
        String expectedHost = Uri.parse(fusionURL).getHost();
        String actualHost = Uri.parse(url).getHost();
        return expectedHost != null && expectedHost.equalsIgnoreCase(actualHost);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_token_dialog, container, false);
    }

    public interface LoginComplete {
        void loginSucceeded();
    }


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated: 0.1");
        super.onViewCreated(view, savedInstanceState);
        barcodeProgressBar = view.findViewById(R.id.indeterminateBar);
        // mutate gives this bar its own drawable state, so changes made through it don't affect
        // other bars that share the same drawable.
        Drawable drawable = barcodeProgressBar.getIndeterminateDrawable().mutate();
        barcodeProgressBar.setProgressDrawable(drawable);

        barcodeWebview = view.findViewById(R.id.barcodeWebView);
        Guard.AssertIsNotNull(barcodeWebview);
        WebSettings webSettings = barcodeWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with the wide viewport, pages are laid out at their own viewport width and
        // zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        //set the close button listener
        Button closeButton = view.findViewById(R.id.close_dialog_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        backBtn = view.findViewById(R.id.goBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no history, and onPageFinished disables the button in
                // that case.
                barcodeWebview.goBack();
            }
        });
        fwdBtn = view.findViewById(R.id.goForward);
        fwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeWebview.goForward();
            }
        });


        //shows the progress spinner while pages load and intercepts the login-finish page to read the token from its headers
        WebViewClient myWebViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                barcodeProgressBar.setVisibility(View.VISIBLE); //start the spinner
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                barcodeProgressBar.clearAnimation();  //turn the spinner off
                barcodeProgressBar.setVisibility(View.GONE);
                // The button states are recomputed after each finished page so they match the
                // WebView's current history.
                if (view.canGoBack()) {
                    backBtn.setEnabled(true);
                } else {
                    backBtn.setEnabled(false);
                }
                if (view.canGoForward()) {
                    fwdBtn.setEnabled(true);
                } else {
                    fwdBtn.setEnabled(false);
                }
            }

            @Override
            @Deprecated
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // WebView calls this on a background thread, and a non-null return replaces the
                // network load with the toolbox's own response.
                if (isLoginFinishUrl(url)) {
                    TokenResponseHeadersToolbox tokenResponseHeaders = new TokenResponseHeadersToolbox();
                    // The callback must be assigned before accessResponseHeaders, which calls it
                    // directly when the response code is below 400.
                    tokenResponseHeaders.mTokenResponseHeadersCallback = new gotHeadersHandler();
                    return tokenResponseHeaders.accessResponseHeaders(url);
                } else return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Other URLs return null, so the WebView loads them itself.
                if (isLoginFinishUrl(url)) {
                    TokenResponseHeadersToolbox tokenResponseHeaders = new TokenResponseHeadersToolbox();
                    tokenResponseHeaders.mTokenResponseHeadersCallback = new gotHeadersHandler();
                    return tokenResponseHeaders.accessResponseHeaders(url);

                } else return null;
            }
        };
        // The client is set before loadUrl so the first page's start and finish events reach it.
        barcodeWebview.setWebViewClient(myWebViewClient);
        barcodeWebview.loadUrl(fusionURL + FusionLoginServerApiEndpoint);
        barcodeProgressBar.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        fwdBtn.setVisibility(View.VISIBLE);
    }


    /** Called when the token has been read from the login-finish response headers.
     * Closes the dialog and notifies the target fragment on the UI thread.
     * It implements the interface declared in the TokenResponseHeadersToolbox.
     */
    class gotHeadersHandler implements TokenResponseHeadersToolbox.TokenResponseHeadersCallback {
        @Override
        public void ReceivedTokenSuccess(String receivedToken) {
            // the dialog may have been closed while the sign-in finished
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The callback arrives on the WebView's intercept thread, so dismissing the dialog and
            // notifying the target are moved to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed before the target is told that the login succeeded.
                    closeDialog();
                    mLoginComplete.loginSucceeded();
                }
            });
        }
    }
}
