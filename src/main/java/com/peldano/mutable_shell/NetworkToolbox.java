/*
 * Fetches text over HTTP GET and checks network connectivity. downloadDataFromUrl opens an
 * HttpURLConnection, reads the body through convertInputStreamToString and closes the stream.
 * downloadDataFromUrlAsResult wraps that call so an IOException comes back as a Failure instead of
 * being thrown. Both download methods guard against running on the UI thread.
 * IsConnectedToInternet works on its own and asks the ConnectivityManager for the active network.
 */
package com.peldano.mutable_shell;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility code to run network queries - such as web requests
 */
public class NetworkToolbox {

    /**
     * Reads 1024-byte chunks until read returns -1, then decodes all bytes as UTF-8 in one step,
     * so a multibyte character split across two chunks still decodes correctly. The stream is not
     * closed here; the caller owns it.
     */
    public static String convertInputStreamToString(InputStream is) throws IOException {
        Guard.AssertIsNotNull(is);
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            outputBuffer.write(buffer, 0, len);
        }
        return outputBuffer.toString("UTF-8");
    }

    /**
     * Use the Java HttpURLConnection library to download data synchronously from the given URL.
     * Since this is a sync call to the network, it must run on a background thread.
     */
    public static String downloadDataFromUrl(String myurl) throws IOException {
        Guard.AssertIsTrue(UiToolbox.isUiThread() == false);

        InputStream is = null;
        String contentAsString;
        try {
            URL url = new URL(myurl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout 5 s; exceeding either throws
            // SocketTimeoutException, which is an IOException.
            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(5000 /* milliseconds */);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            connection.getResponseCode();
            is = connection.getInputStream();

            contentAsString = NetworkToolbox.convertInputStreamToString(is);
        } finally {
            // Closes the stream only if it was opened; any exception still propagates after the
            // close.
            if (is != null) {
                is.close();
            }
        }

        return contentAsString;
    }

    /**
     * Download the data, returning the result as a Result<T> object
     */
    public static Result<String> downloadDataFromUrlAsResult(String myurl) {
        Guard.AssertIsTrue(UiToolbox.isUiThread() == false);

        try {
            String s = downloadDataFromUrl(myurl);

            return new Success<String>(s);
        } catch (IOException e) {
            // A malformed URL also lands here, since MalformedURLException is an IOException;
            // runtime exceptions are not caught.
            return new Failure<String>("Error downloading data from URL: " + myurl, e);
        }
    }

    public static Boolean IsConnectedToInternet(Context currentContext) {
        Guard.AssertIsNotNull(currentContext);
        ConnectivityManager cm =
                (ConnectivityManager) currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The active network info is null when there is no default network, and that counts as not
        // connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

}
