/*
 * Defines the key-value store contract that CoreDataCache uses for both its primary and secondary
 * caches. add stamps data with the current time, get wraps a hit or a miss in a Result, and remove
 * drops an entry. CachedValue pairs each stored value with that timestamp so that expiry can be
 * judged later.
 */
package com.peldano.cache;

import com.peldano.util.Guard;
import com.peldano.util.functional.Result;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public interface ICache {
    /**
     * Adds data to the cache, and associates it with the provided key.
     * @param key
     * @param data
     */
    void add(final String key, final Serializable data);
    Result<ICache.CachedValue> get(final String key);
    void remove(final String key);

    static Date getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    /**
     *
     * @param startDate
     * @param endDate
     * @return The amount of seconds between the start and the end date
     */
    static int calcDateDiffInSeconds(final Date startDate, final Date endDate) {
        Guard.AssertIsNotNull(startDate);
        Guard.AssertIsNotNull(endDate);

        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        long diffTime = endTime - startTime;
        // Integer division truncates toward zero and the sign is dropped afterwards, so argument
        // order does not matter; e.g. 2,500 ms apart in either direction gives 2.
        long diffSeconds = diffTime / 1000;

        return Math.abs((int) diffSeconds);
    }

    public class CachedValue implements Serializable {
        private Serializable value = null;
        private Date cachedDate = null;

        public CachedValue(final Serializable value) {
            Guard.AssertIsTrue(value != null);

            this.value = value;
            // Stamps the value with the moment of construction; the two-argument constructor takes
            // a given date instead, letting a caller keep an earlier timestamp.
            this.cachedDate = ICache.getCurrentDateTime();
        }

        public CachedValue(final Serializable value, final Date cachedDate) {
            Guard.AssertIsTrue(value != null);
            Guard.AssertIsTrue(cachedDate != null);

            this.value = value;
            this.cachedDate = cachedDate;
        }

        public Serializable getValue() {
            return value;
        }

        public Date getCachedDate() {
            return cachedDate;
        }
    }
}
