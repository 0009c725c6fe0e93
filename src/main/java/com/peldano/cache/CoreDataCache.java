package com.peldano.cache;

import com.peldano.util.Guard;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class attempts to be resilient for operations, and only
 * have the UI to reflect important state when it is either successful,
 * or there is really no way around it.
 * <p>
 * Example:
 * Say that loading data from a network connection kept failing (i.e. returned Failure).
 * In this case, we would carry on by loading the latest-known data available.
 * If that doesn't exist either (i.e. because the user reinstalled the app just now and has never
 * successfully talked to the server before), then this class will simply provide hard-code
 * defaults.
 */
public class CoreDataCache {
    /**
     * The primary cache is checked first, with its own expiry. The secondary cache is also read
     * with no age limit as the last-known copy.
     */
    private ICache primaryCache;
    private ICache secondaryCache;

    /**
     * These locks are static, so they are shared by every CoreDataCache instance. Where both are
     * held, lockForGet is always taken first; keep that order to avoid deadlock.
     */
    private static final Object lockForUpdateBothCaches = new Object();
    private static final Object lockForGet = new Object();

    private final static String legalKeyPatternCharacters = "a-z0-9_-";
    private final static int legalKeyMaxLength = 64;
    /**
     * Compiles to [a-z0-9_-]{1,64}. matches() must cover the whole key, so uppercase letters or 65
     * characters are rejected.
     */
    private final static Pattern legalKeyPattern = Pattern.compile("["+legalKeyPatternCharacters+"]{1,"+legalKeyMaxLength+"}");

    public CoreDataCache(ICache primaryCache, ICache secondaryCache) {
        Guard.AssertIsTrue(primaryCache != null);
        Guard.AssertIsTrue(secondaryCache != null);

        this.primaryCache = primaryCache;
        this.secondaryCache = secondaryCache;
    }

    /**
     * Only lowercase alphanumeric characters, as well as the '_' and '-' characters, are allowed,
     * with a length of 1 to 64 characters.
     * @param key
     * @return
     */
    private static boolean isKeyValid(String key) {
        Matcher matcher = legalKeyPattern.matcher(key);
        if (!matcher.matches())
            return false;
        return true;
    }

    /**
     * Formats a string in lower cases, replaces all invalid characters with underscores ('_')
     * and truncates it to the maximum key length.
     * @param input
     * @return
     */
    public static String formatKey(final String input) {
        // For example, "News Feed!" becomes "news_feed_". Empty input yields an empty key, which
        // fails the one-character minimum below.
        final String characterPattern = "[^"+legalKeyPatternCharacters+"]";
        String lowerCase = input.toLowerCase();
        String key = lowerCase.replaceAll(characterPattern, "_");
        final int keyLength = Math.min(legalKeyMaxLength, key.length());
        String shortKey = key.substring(0, keyLength);
        Guard.AssertIsTrue(isKeyValid(shortKey), "Invalid key: " + shortKey);
        return shortKey;
    }

    /**
     * If a successful result IS provided to this function, then iff the age is < timeToLiveInSeconds then the returned
     * result is successful. Otherwise, it will then be converted to failure.
     * Basically, this function can be used in order to apply expiry-logic to an already-obtained object.
     * @param result
     * @param currentDate
     * @param timeToLiveInSeconds
     * @return
     */
    static Result<ICache.CachedValue> filterResultWithExpiry(final Result<ICache.CachedValue> result, final Date currentDate, final int timeToLiveInSeconds) {
        Guard.AssertIsNotNull(result);
        Guard.AssertIsNotNull(currentDate);
        Guard.AssertIsTrue(timeToLiveInSeconds > 0);

        if (!result.isSuccess())
            return result;

        // The difference is signed, so a cached date in the future gives a negative age. toSeconds
        // truncates toward zero: 59,999 ms is 59 s, and -500 ms is 0 s, which still counts as
        // fresh.
        final long milliSecsDiffSigned = currentDate.getTime() - result.getResult().getCachedDate().getTime();

        // Calculate time in seconds
        final long timeDiffInSeconds = TimeUnit.MILLISECONDS.toSeconds(milliSecsDiffSigned);

        // With a time-to-live of 60, an age of 59 s is kept and 60 s is expired.
        if (0 <= timeDiffInSeconds  && timeDiffInSeconds < timeToLiveInSeconds) {
            return result;
        }
        else {
            return new Failure<ICache.CachedValue>("Timeout expired");
        }
    }

    /**
     * Updates both our caches using the a guarded method (= blocking).
     * @param key
     * @param value
     * @return
     */
    private ICache.CachedValue updateValueInBothCaches(final String key, ICache.CachedValue value) {
        synchronized (lockForUpdateBothCaches) {
            // The secondary cache is written first, so any value visible in the primary is already
            // in the secondary. Both add calls restamp with the current time; the returned
            // CachedValue keeps its old date.
            secondaryCache.add(key, value.getValue());
            primaryCache.add(key, value.getValue());
            return value;
        }
    }

    /**
     * Attempts to get object - and always succeeds (except in failure conditions beyond our control).
     * Some example use cases of when this could be useful is for rendering the tabs of the main menu and similar.
     * @return
     * @param key
     * @param getCmsResultFunction
     * @param hardCodedDefaultData
     * @param primaryCacheExpiryInSeconds If the object was cached less than this number of seconds ago, then just return it instead of fetching a new one.
     * @param secondaryCacheExpiryInSeconds If the object was cached less than this number of seconds ago in the secondary cache, then return it instead of fetching a new one.
     */
    public Serializable get(final String key,
                            final ICoreDataNetworkCallFunction getCmsResultFunction,
                            final Serializable hardCodedDefaultData,
                            final int primaryCacheExpiryInSeconds,
                            final int secondaryCacheExpiryInSeconds) {
        // This is never null: the default is asserted non-null, and CachedValue rejects null
        // values.
        ICache.CachedValue cachedObject = this.getCacheValue(key, getCmsResultFunction, hardCodedDefaultData, primaryCacheExpiryInSeconds, secondaryCacheExpiryInSeconds);
        Guard.AssertIsNotNull(cachedObject.getValue());
        return cachedObject.getValue();
    }

    /**
     * Attempts to get value of the provided key. The order is attempted in the following ways:
     * <p>
     * 1. Look into the primary cache. If the value exists and is not older than the primary cache expiry time,
     * then it will be returned.
     * 2. Look into the secondary cache. If the value exists and is not older than the secondary cache expiry time,
     * then it is also stored in the primary cache and returned.
     * 3. Attempt to fetch the object from the CMS. If that succeeds, cache it in both caches, and then return it.
     * 4. If that fails, then pull the data from the secondary cache regardless of its age. If that exists, then
     * store it in both caches and return it.
     * 5. If that still doesn't exist (i.e. for example the user installed this app just now to a new phone),
     * then store the hardCodedDefaultData in both our caches and then return it.
     * <p>
     * In #2 and #3, another thread might be writing the same data concurrently; a synchronized block re-checks
     * the primary cache before storing anything.
     *
     * @param key The key to use for caching.
     * @param getDataFromNetworkdFunction This is carried out if necessary (i.e. if not found in cache)
     * @param hardCodedDefaultData Not guaranteed to be returned - only if everything else fails.
     * @param primaryCacheExpiryInSeconds If the object was cached less than this number of seconds ago, then just return it instead of fetching a new one.
     * @param secondaryCacheExpiryInSeconds If the object was cached less than this number of seconds ago in the secondary cache, then return it instead of fetching a new one.
     */
    private ICache.CachedValue getCacheValue(final String key,
                                            final ICoreDataNetworkCallFunction getDataFromNetworkdFunction,
                                            final Serializable hardCodedDefaultData,
                                            final int primaryCacheExpiryInSeconds,
                                            final int secondaryCacheExpiryInSeconds) {
        // isKeyValid already rejects empty keys. Callers should pass keys through formatKey.
        Guard.AssertIsTrue(!key.isEmpty());
        Guard.AssertIsTrue(isKeyValid(key));
        Guard.AssertIsNotNull(getDataFromNetworkdFunction);
        Guard.AssertIsNotNull(hardCodedDefaultData);

        Result<ICache.CachedValue> result;

        // 1. Look in our primary cache
        result = getFromCacheUsingExpiryTimeout(this.primaryCache, key, primaryCacheExpiryInSeconds);
        if (result.isSuccess()) {
            return result.getResult();
        }

        // 2. Not in our primary cache - try the secondary cache
        Result<ICache.CachedValue> resultFromSecondaryCache = getFromCacheUsingExpiryTimeout(this.secondaryCache, key, secondaryCacheExpiryInSeconds);
        if (resultFromSecondaryCache.isSuccess()) {
            synchronized (lockForGet) {
                // Double check that value really does not exists in cache, as a concurrent thread might be
                // in the middle of updating it as we speak

                result = getFromCacheUsingExpiryTimeout(this.primaryCache, key, primaryCacheExpiryInSeconds);
                if (result.isSuccess()) {
                    return result.getResult();
                } else {
                    // Copying a secondary hit into the primary cache restamps it, so it counts as
                    // fresh for a full primary expiry period.
                    primaryCache.add(key, resultFromSecondaryCache.getResult().getValue());
                    return resultFromSecondaryCache.getResult();
                }
            }
        }

        // 3. Attempt to get from CMS
        Result<Serializable> getResult = getDataFromNetworkdFunction.makeNetworkCall();
        if (getResult.isSuccess()) {
            synchronized (lockForGet) {
                // Double check that value really does not exists in cache, as a concurrent thread might be
                // in the middle of updating it as we speak
                result = getFromCacheUsingExpiryTimeout(this.primaryCache, key, primaryCacheExpiryInSeconds);
                if (result.isSuccess()) {
                    return result.getResult();
                }

                // Double check says that nah - get it from the network call
                ICache.CachedValue valueToStore = new ICache.CachedValue(getResult.getResult());
                return updateValueInBothCaches(key, valueToStore);
            }
        }

        // 4. Object cannot be retrieved in the normal way - attempt to return our last known copy,
        // otherwise fall back to the hard-coded default data
        Result<ICache.CachedValue> lastKnownResult = this.secondaryCache.get(key);
        if (lastKnownResult.isSuccess()) {
            return updateValueInBothCaches(key, lastKnownResult.getResult());
        } else {
            return updateValueInBothCaches(key, new ICache.CachedValue(hardCodedDefaultData));
        }
    }

    /**
     * Both a missing entry and an expired one return Failure, and callers cannot tell them apart.
     * The time-to-live must be positive.
     */
    private static Result<ICache.CachedValue> getFromCacheUsingExpiryTimeout(final ICache cacheToPullFrom, final String key, final int timeToLiveInSeconds) {
        Guard.AssertIsNotNull(cacheToPullFrom);
        Guard.AssertIsTrue(timeToLiveInSeconds > 0);
        Result<ICache.CachedValue> result = cacheToPullFrom.get(key);
        if (result.isSuccess()) {
            Date currentDate = ICache.getCurrentDateTime();
            return filterResultWithExpiry(result, currentDate, timeToLiveInSeconds);
        } else {
            return new Failure<ICache.CachedValue>("Not found in cache");
        }
    }
}
