/*
 * Stores cache entries on disk through DiskLruCache in a named subfolder of the app's cache
 * directory, so they survive restarts; each entry is one serialized CachedValue. Write and remove
 * errors surface as RuntimeException, while read errors come back as a Failure and look like a
 * miss.
 */
package com.peldano.cache;

import android.content.Context;

import com.peldano.util.Guard;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PersistentCache implements ICache {
    private DiskLruCache diskLruCache;
    /**
     * With a 10 MiB cap, DiskLruCache evicts least recently used entries once the total size is
     * exceeded.
     */
    private final int DISK_CACHE_SIZE = 1024 * 1024 * 10;

    public PersistentCache(final Context context, final String uniqueCacheName) {
        Guard.AssertIsTrue(context != null);
        Guard.AssertIsTrue(!uniqueCacheName.isEmpty());

        File cacheDir = getDiskCacheDir(context, uniqueCacheName);

        try {
            // App version 1 and one value per entry; stream index 0 below is that single value.
            diskLruCache = DiskLruCache.open(cacheDir, 1, 1, DISK_CACHE_SIZE);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void add(final String key, final Serializable data) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        CachedValue cachedObject = new CachedValue(data, ICache.getCurrentDateTime());

        try {
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            // edit returns null while another editor is open for the same key, and this assertion
            // turns that case into a failure instead of a concurrent write.
            Guard.AssertIsTrue(editor != null);

            ObjectOutputStream outputStream = new ObjectOutputStream(editor.newOutputStream(0));

            try {
                outputStream.writeObject(cachedObject);
            } catch (java.io.IOException e) {
                // Closing and aborting before rethrowing discards the partial write, so the
                // previous entry for the key stays readable.
                outputStream.close();
                editor.abort();
                throw e;
            }
            outputStream.close();

            // Only commit makes the new value visible to get.
            editor.commit();

        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Result<CachedValue> get(final String key) {
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot == null) {
                return new Failure<>("Value not found in cache.");
            } else {
                ObjectInputStream objectInputStream = new ObjectInputStream(snapshot.getInputStream(0));
                // The cast relies on add always writing a CachedValue.
                CachedValue cachedObject = (CachedValue) objectInputStream.readObject();
                snapshot.close();

                return new Success(cachedObject);
            }
        } catch (java.io.IOException | java.lang.ClassNotFoundException e) {
            // Corrupt or incompatible data is reported as a miss, letting CoreDataCache fall
            // through to the network or the defaults.
            return new Failure<>("Error reading object from cache; key = [" + key + "]");
        }
    }

    @Override
    public void remove(final String key) {
        try {
            // Remove key and associated value from disk cache
            diskLruCache.remove(key);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Creates a unique subdirectory of the app's internal cache directory.
    private static File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath = context.getCacheDir().getPath();
        // Context.getCacheDir() is storage the system may clear when space runs low, so entries
        // can vanish between runs.
        return new File(cachePath + File.separator + uniqueName);
    }
}
