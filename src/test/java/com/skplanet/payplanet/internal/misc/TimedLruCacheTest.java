/*
 * Checks LRU order and time-based expiry in SearchableLruCache and TimedLruCache. With capacity 2,
 * adding a third key drops the least recently used one. An entry stamped 200 before the current
 * time is gone on read, and an entry stamped ahead of the clock counts as old. Null keys and
 * values throw.
 */
package com.skplanet.payplanet.internal.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TimedLruCacheTest {

    @Test
    public void evictsLeastRecentlyUsedAndExpiresOldEntries() {
        final SearchableLruCache<String, String> cache = new SearchableLruCache<String, String>(2);
        cache.put("a", "1");
        cache.put("b", "2");
        // Reading a makes b the oldest, so putting c evicts b, and the snapshot lists a then c,
        // oldest first.
        assertEquals("1", cache.get("a"));
        cache.put("c", "3");
        assertFalse(cache.containsKey("b"));
        assertEquals(Arrays.asList("a", "c"), Arrays.asList(cache.snapshot().keySet().toArray()));
        cache.evictAll();
        assertTrue(cache.size() == 0 && cache.snapshot().isEmpty());

        int now = cache.getCurrentTime();
        cache.put("old", "1");
        // A stamp 200 before now is expired, so get returns null and the key is dropped.
        cache.putTest("old", "1", now - 200);
        cache.putTest("new", "2", now);
        assertNull(cache.get("old"));
        assertFalse(cache.containsKey("old"));
        assertEquals(0, cache.size());
        assertEquals("2", cache.get("new"));

        // Nulls are refused as keys and values by get, put and remove.
        assertThrows(NullPointerException.class, () -> cache.get(null));
        assertThrows(NullPointerException.class, () -> cache.put(null, "1"));
        assertThrows(NullPointerException.class, () -> cache.put("a", null));
        assertThrows(NullPointerException.class, () -> cache.remove(null));
    }

    @Test
    public void expiresEntryStampedBeforeTheClockWrapped() {
        TimedLruCache<String, String> cache = new TimedLruCache<String, String>(2);
        // A stamp above the current time was taken before the clock wrapped, almost 2400 ago.
        cache.putTest("k", "v", cache.getCurrentTime() + 1);
        assertNull(cache.get("k"));
    }
}
