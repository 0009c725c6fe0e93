/*
 * Keeps cache entries in a process-local Hashtable, so they are lost when the process ends;
 * Hashtable synchronizes each individual put, get and remove.
 */
package com.peldano.cache;

import com.peldano.util.Guard;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.Serializable;
import java.util.Hashtable;

public class InMemoryCache implements ICache {
    Hashtable<String, CachedValue> hashtable = new Hashtable();

    @Override
    public void add(final String key, Serializable data) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        // Restamps with the current time; the overload below stores a CachedValue unchanged,
        // keeping its existing date and so its age for expiry checks.
        CachedValue cachedValue = new CachedValue(data, ICache.getCurrentDateTime());
        this.hashtable.put(key, cachedValue);
    }

    public void add(final String key, CachedValue cachedValue) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        this.hashtable.put(key, cachedValue);
    }

    @Override
    public void remove(String key) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);
        this.hashtable.remove(key);
    }

    @Override
    public Result<CachedValue> get(final String key) {
        Guard.AssertIsNotNull(key);
        Guard.AssertIsTrue(key.length() > 0);

        CachedValue cachedObject = this.hashtable.get(key);
        if (cachedObject != null) {
            // A miss returns a Failure rather than null, so callers branch on isSuccess.
            return new Success(cachedObject);
        } else {
            return new Failure("Value not found in cache.");
        }
    }
}
