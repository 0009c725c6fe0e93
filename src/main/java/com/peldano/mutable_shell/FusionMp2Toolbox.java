package com.peldano.mutable_shell;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.widget.Toast;

import com.peldano.base.BaseFragment;
import com.peldano.util.Guard;
import com.peldano.util.Util;

/**
 * Constants and functions specific to MP2 Fusion
 */

public class FusionMp2Toolbox {

    /**
     * Header name used to pass the Fusion authentication token to the web page.
     */

    static public final String FusionTokenHeaderName = "X-Auth-Token";

    /**
     * Invoke a web browser to navigate to the given webPage.
     *
     * @param currentFragment The fragment that calls this method
     * @param currentActivity The activity that wraps the fragment that calls this method
     * @param urlToNavigateTo URL of the web page to navigate to
     * @param fusionToken     Authentication token
     */
    public static void openWebPage(BaseFragment currentFragment, Activity currentActivity, String urlToNavigateTo, String fusionToken) {
        Guard.AssertIsNotNull(currentFragment);
        Guard.AssertIsNotNull(currentActivity);
        Guard.AssertIsTrue(Util.isNonEmptyString(urlToNavigateTo));
        // An empty token passes this check; only null is rejected.
        Guard.AssertIsTrue(fusionToken != null);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToNavigateTo));
            Bundle bundle = new Bundle();
            bundle.putString(FusionMp2Toolbox.FusionTokenHeaderName, fusionToken);
            // The browser adds each bundle entry as an HTTP request header, so the token travels
            // as X-Auth-Token rather than in the URL.
            intent.putExtra(Browser.EXTRA_HEADERS, bundle);
            currentFragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(currentActivity, "No application can handle this request." + " Please install a web browser",
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
