/*
 * Exercises CoreDataCache over an in-memory primary and a file-backed PersistentCache secondary,
 * counting how often the network supplier is called. Each test seeds a layer directly, calls the
 * helper get, then inspects both layers. The last two tests use the secondary alone: a failed
 * write must not block its key, and reads must release their files.
 */
package com.peldano.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CoreDataCache's order: fresh primary, fresh secondary, network, last copy, hard-coded default.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDataCacheTest {
    private final InMemoryCache primary = new InMemoryCache();
    private PersistentCache secondary;
    private CoreDataCache cache;
    /**
     * Incremented by each call to the network supplier, so a test can show that a fresh copy
     * spared the network.
     */
    private int networkCalls;

    @Before
    public void setUp() {
        secondary = new PersistentCache(RuntimeEnvironment.getApplication(), "test-cache");
        cache = new CoreDataCache(primary, secondary);
    }

    /**
     * Passes the same expiry to both expiry arguments and "default" as the hard-coded fallback;
     * the supplier returns networkAnswer unchanged.
     */
    private Serializable get(String key, Result<Serializable> networkAnswer, int expiryInSeconds) {
        return cache.get(key, () -> {
            networkCalls++;
            return networkAnswer;
        }, "default", expiryInSeconds, expiryInSeconds);
    }

    @Test
    public void freshCopiesComeBeforeTheNetwork() {
        primary.add("menu", "primary");
        assertEquals("primary", get("menu", new Success<>("cms"), 60));

        // Date(0) lies far in the past, so this primary entry is stale and the lookup falls
        // through to the secondary, whose value is then copied back into the primary.
        primary.add("menu", new ICache.CachedValue("expired", new Date(0)));
        secondary.add("menu", "secondary");
        assertEquals("secondary", get("menu", new Success<>("cms"), 60));
        assertEquals("secondary", primary.get("menu").getResult().getValue());
        assertEquals(0, networkCalls);
    }

    @Test
    public void theNetworkAnswersWhenNoCopyIsFreshAndIsKeptInBoth() {
        assertEquals("cms", get("menu", new Success<>("cms"), 60));
        assertEquals(1, networkCalls);
        assertEquals("cms", primary.get("menu").getResult().getValue());
        assertEquals("cms", secondary.get("menu").getResult().getValue());
    }

    @Test
    public void aFailedNetworkCallFallsBackToTheLastCopyThenToTheDefault() throws InterruptedException {
        secondary.add("menu", "last");
        // With a 1-second expiry, sleeping past it makes the secondary copy stale, so the network
        // is asked first and its failure returns that stale copy.
        Thread.sleep(1100);
        assertEquals("last", get("menu", new Failure<>("offline"), 1));
        assertEquals("default", get("ads", new Failure<>("offline"), 1));
        assertEquals("default", secondary.get("ads").getResult().getValue());
        assertEquals(2, networkCalls);
    }

    @Test
    public void aValueThatCannotBeWrittenLeavesItsKeyFreeForTheNextOne() {
        // A plain Object is not serializable, so writing this list throws.
        assertThrows(RuntimeException.class, () -> secondary.add("menu", new ArrayList<>(List.of(new Object()))));
        secondary.add("menu", "cms");
        assertEquals("cms", secondary.get("menu").getResult().getValue());
    }

    @Test
    public void readsLeaveNoFileOpen() {
        secondary.add("menu", "cms");
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            secondary.get("menu");
        }
        // Counts the process's open descriptors through Linux procfs; a margin of 50 over a
        // hundred reads allows for unrelated descriptors but not one left open per read.
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }
}
