package com.peldano.fragment.barcode;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldano.R;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.model.School;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.functional.Result;

/**
 * Click handler that either opens the login dialog or verifies the stored token before calling
 * tokenInterface.pushWebview().
 */
public class MyRegisterListener implements View.OnClickListener {
        Context mContext;
        String mFusionServer;
        FragmentManager mFragmentManager;
        Fragment mTargetFragment;
        /**
         * Must be set before a click with a non-empty token, because onPostExecute calls it
         * without a null check.
         */
        public checkTokenSucceededInterface tokenInterface;

        public MyRegisterListener (Context context, String fusionServer, FragmentManager fragmentManager, Fragment targetFragment) {
            mContext = context;
            mFusionServer = fusionServer;
            mFragmentManager = fragmentManager;
            mTargetFragment = targetFragment;
        }

        public void onClick(View v){
            final String fusionToken = GlobalData.getUserFusionToken();
            // Only an empty token opens the login dialog directly. A null token goes through
            // checkToken.
            if (fusionToken != null && fusionToken.isEmpty()) {
                presentLogin();
            } else {
            checkToken(mContext, mFusionServer, fusionToken);
            }
        }

        private void checkToken(final Context currentContext, final String fusionURL, final String fusionToken) {

            // declare the AsyncTask that allows us to perform a network request off the
            // main thread (i.e. so we don't ANR)
            AsyncTask<Void, Double, Result<String>> asyncTask = new AsyncTask<Void, Double, Result<String>>() {

                @Override
                protected Result<String> doInBackground(final Void... arg0) {
                    // return whether the token is still valid
                    return BarcodeToolbox.checkTokenStatus(currentContext, fusionURL, fusionToken);
                }
                // onPostExecute runs on the UI thread, so showing the dialog or changing fragments
                // here is allowed.
                @Override
                protected void onPostExecute(final Result<String> tokenStatus) {
                    // a valid token opens the webview, otherwise the user has to log in again
                    if (tokenStatus.isSuccess()) {
                        tokenInterface.pushWebview();
                    } else {
                        presentLogin();
                    }


                }
            };
            asyncTask.execute();
        }

        private void presentLogin() {
            TokenFragment tokenFragment = new TokenFragment();
            // TokenFragment reports back to mTargetFragment with request code 1.
            tokenFragment.setTargetFragment(mTargetFragment, 1);

            tokenFragment.show(mFragmentManager, "TokenFragment");

        }

    public interface checkTokenSucceededInterface{
        public void pushWebview();
    }
        /**
         * Replaces the fragment container with a WebviewFragment for the registration page. The
         * back stack entry lets Back return to the previous screen.
         */
        public static void pushRegisterWebview(FragmentActivity activity, School school, String link){
            // clicking on the button simply loads a new fragment written for the
            // browser view on the barcode tab.

            String type = "7";
            String url = getRegisterUrl(school, link);
            String title = "Register for Classes";

            // create a fresh WebviewFragment for the registration page
            Fragment fragment = new WebviewFragment();
            Bundle args = new Bundle();
            args.putString("EXTRA_TITLE", title);
            args.putString("EXTRA_URL", url);
            args.putString("type", type);

            // replace the current fragment with the webview and keep the
            // previous one on the back stack.
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment, BarcodeFragment.TAG);
            fragmentTransaction.addToBackStack(null);
            // Setting arguments after replace() still works because the transaction has not
            // executed before commit().
            fragment.setArguments(args);
            fragmentTransaction.commit();
        }

    /**
     * Strips a leading fusion_url + "/" from link and restores one leading slash. For example,
     * that prefix followed by "Courses/List" gives "/Courses/List". An empty result, such as link
     * equal to fusion_url + "/", throws at charAt(0).
     */
    private static String getRegisterUrl(School currentSchool, String link){
        String fusion = currentSchool.fusion_url;
        String token = GlobalData.getUserFusionToken();
        String redirect = link.replace(fusion+ "/", "");
        if (redirect.charAt(0) != '/') {
            redirect = "/" + redirect;
        }
        // build link to external site.
        String fusionHost = currentSchool.fusion_url.replace("https://", "");
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(fusionHost)
                .appendEncodedPath("Account/FGOLogin")
                .appendQueryParameter("redirectURL", redirect)
                .appendQueryParameter("t", token);
        String registerUrl = builder.build().toString();
        // the full url carries the user token, so only the redirect is logged
        Log.i(BarcodeFragment.TAG, "getRegisterUrl: redirect = " + redirect);

        return registerUrl;
    }
    }
