package com.peldano.fragment.barcode;

import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.peldano.mutable_shell.GlobalData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads an intercepted WebView request through its own connection so the response headers can be read.
 * The Fusion-Token header is stored in GlobalData and the callback is notified on a successful response.
 */
public class TokenResponseHeadersToolbox {
    /**
     * Must be set before accessResponseHeaders. It is called only for responses below 400.
     */
    public TokenResponseHeadersCallback mTokenResponseHeadersCallback;

    /**
     * Returns the value of the Fusion-Token header, or "Empty" if it is missing.
     * @param headers the flattened response headers
     */
    private String getToken(Map<String, String> headers) {
        // The match is exact and case-sensitive. HttpURLConnection lists the status line under a
        // null key, hence the null check.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getKey().equals("Fusion-Token")) {
                return header.getValue();
            }
        }
        // This "Empty" value is what gets stored in GlobalData when the header is absent.
        return "Empty";
    }




    private Map<String, String> convertResponseHeaders(Map<String, List<String>> mapWithListOfValueStringForEachKey) {
        Map<String, String> headers = new HashMap<>();
        // A response header of the same name replaces this entry.
        headers.put("Sample-Header", "hello");
        //each key has a list of values; the last value of each key is kept
        for (Map.Entry<String, List<String>> entry : mapWithListOfValueStringForEachKey.entrySet()) {
            for (String value : entry.getValue()) {
                // With several values for one key, the last one wins. The status line is stored
                // under the null key, which HashMap allows.
                headers.put(entry.getKey(), value);
            }
        }
        return headers;
    }



    /**
     * Fetches the given url with the WebView's cookies and reads the token from the response headers.
     * @param url the intercepted url
     * @return the response to render in the WebView
     */
    public WebResourceResponse accessResponseHeaders(String url) {
        URL urlConnect = null;
        String cookie = null;
        try {
            urlConnect = new URL(url);
            CookieManager cookieManager = CookieManager.getInstance();
            // The WebView's cookies are sent so this connection carries the same session as the
            // page being signed in.
            cookie = cookieManager.getCookie(url);
        } catch (MalformedURLException e) {
            // not a url that a connection can load: the web view loads it itself
            return null;
        }
        WebResourceResponse wrResponse = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) urlConnect.openConnection();
            urlConnection.setRequestProperty("Cookie", cookie);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            urlConnection.connect();
            // getResponseCode() sends the request if needed, and throws IOException when no
            // response arrives.
            int responseCode = urlConnection.getResponseCode();
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            //flatten the headers so the token can be looked up
            Map<String, String> flatHeaders = convertResponseHeaders(headerFields);
            String token = getToken(flatHeaders);

            // The token is stored whatever the status code, including "Empty".
            GlobalData.setUserFusionToken(token);


            // For 4xx/5xx codes getInputStream() throws, so the error stream is rendered instead.
            // The callback is not called.
            if (responseCode >= 400) {
                wrResponse = new WebResourceResponse("text/html", "utf-8", urlConnection.getErrorStream());
            } else {
                wrResponse = new WebResourceResponse("text/html", "utf-8", urlConnection.getInputStream());
                // Called on the WebView's intercepting thread, after the response body is ready.
                mTokenResponseHeadersCallback.ReceivedTokenSuccess(token);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // the web view still reads a returned response's stream, which releases the connection when closed
            if (urlConnection != null && wrResponse == null) {
                // Only a connection whose stream was not handed to the WebView is closed here.
                urlConnection.disconnect();
            }
        }

        return wrResponse;
    }


    // Token Box Retriever Callback and call
    public interface TokenResponseHeadersCallback{
        void ReceivedTokenSuccess(String response) ;
    }
}
