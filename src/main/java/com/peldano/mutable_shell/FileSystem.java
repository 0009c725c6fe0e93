package com.peldano.mutable_shell;

import android.content.Context;
import android.content.res.AssetManager;

import com.peldano.util.Guard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility code to interact with the android file system and file I/O.
 */
public class FileSystem {

    /**
     * Reads a whole asset into a string. A missing or unreadable asset surfaces as an unchecked
     * RuntimeException rather than an IOException.
     */
    public static String readAssetFile(Context currentContext, String assetFileName) {
        Guard.AssertIsNotNull(currentContext);
        Guard.AssertIsTrue(assetFileName.length() > 0);

        AssetManager assetManager = currentContext.getAssets();
        InputStream is;
        try {
            is = assetManager.open(assetFileName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return readInputStream(is);
    }

    /**
     * Call this when we need to read from a stream. We don't want to
     * have the complicated boilerplate associated with reading from a
     * stream everywhere we need to read from a stream. This addresses that.
     */
    public static String readInputStream(java.io.InputStream is) {
        java.io.BufferedReader reader = null;
        Guard.AssertIsNotNull(is);
        StringBuilder sb = new StringBuilder();
        try {
            // Closing this reader in the finally block also closes the caller's stream.
            reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips every line ending, so the output always uses '\n' and gains one
                // after the last line even when the source had none. An empty stream yields "".
                sb.append(line).append('\n');
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return sb.toString();
    }
}
