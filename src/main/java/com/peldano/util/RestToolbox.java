/*
 * Fetches a URL's body over a blocking connection and decodes it as UTF-8 text, which can also be
 * parsed into a JSONObject.
 */
package com.peldano.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class RestToolbox {
    /**
     * Reads one char at a time until -1 marks the end of the stream; the BufferedReader underneath
     * batches the actual reads.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    public static String readStringFromUrl(String url) throws IOException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            return readAll(rd);
        } finally {
            // Closing the raw stream in finally releases it even when decoding throws.
            is.close();
        }
    }

    public static JSONObject readJsonFromUrl(String desiredURL) throws IOException {
        String jsonString = readStringFromUrl(desiredURL);
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            // Wraps parse errors in an unchecked exception that carries the whole body text for
            // diagnosis.
            throw new RuntimeException("Invalid JSON string: [" + jsonString + "]", e);
        }
    }
}
