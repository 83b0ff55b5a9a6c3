/*
 * A size-bounded least-recently-used cache that also stamps each put entry with the value of
 * getCurrentTime. get treats an entry as expired once its age reaches 200 on that clock, counting
 * it as a miss and removing it. Entries live in an access-ordered LinkedHashMap. put adds the
 * sizeOf cost and then trimToSize evicts from the least-recently-used end until the total fits in
 * maxSize. A parallel timestamps map holds the put time and is cleared together with map by remove
 * and eviction. Subclasses may override sizeOf, create and entryRemoved.
 */
package com.skplanet.payplanet.internal.misc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TimedLruCache<K, V> 
{
	/**
	 * Key to the integer from getCurrentTime at the last put. get reads it to compute age.
	 */
	private final HashMap<K,Integer> timestamps;
    protected final LinkedHashMap<K, V> map;
    private final SimpleDateFormat dateFormat;
    /**
     * Sum of sizeOf over stored entries. It equals the entry count only with the default sizeOf of
     * 1.
     */
    private int currentSize;
    private int maxSize;
    private int puts;
    private int evictions;
    private int hits;
    private int misses;

    public TimedLruCache(int maximumSize) 
    {
        // A zero or negative limit is rejected with IllegalArgumentException.
        if (maximumSize <= 0) {
            throw new IllegalArgumentException(decrypt((byte)(stringData[70]+1), 52, (byte)stringData[63]));
        }

        maxSize = maximumSize;
        // The true flag selects access order: both get and put move an entry to the tail, so
        // iteration starts at the least recently used entry.
        map = new LinkedHashMap<K, V>(0, 0.75f, true);
        timestamps = new HashMap<K, Integer>();
        
        // getCurrentTime parses this pattern's output with Integer.parseInt, so the formatted text
        // must be digits only or every get and put throws.
        dateFormat = new SimpleDateFormat(decrypt((short)46, 104, (byte)stringData[160]), Locale.getDefault());
        
        
    }

	public final V get(K cacheKey) 
    {
        if (cacheKey == null) {
            throw new NullPointerException(decrypt((byte)(stringData[74]-1), (short)(key+1), (byte)(stringData[10]-1)));
        }
        Object value=null;

        synchronized (this) {
			// The lookup and expiry check happen under the lock, and create is called only after
			// the lock is released.
			if((value=map.get(cacheKey)) != null){
				Integer t=timestamps.get(cacheKey).intValue();
				
				Integer expire=Integer.valueOf(getCurrentTime());
				
				if(t!=null){
					// stored time lies after the current time: the clock wrapped, so now counts 2400 on
					if(t>expire){
						expire=expire + 2400;
					}
					// Across a wrap, a stored 2350 and a current 100 become 2500 - 2350 = 150,
					// which is under 200, so the entry is still a hit.
					int interval=expire-t;
					// Ages of 200 or more count as a miss. The entry is removed as remove does it
					// and null is returned without calling create. Example: stored 1000, now 1250,
					// so the interval is 250 and the entry expires.
					if(interval>=200){	
						misses++;
						// remove re-enters this monitor, and since the lock is reentrant,
						// entryRemoved(false, key, old, null) runs while the lock is still held
						// here.
						remove(cacheKey);
						return null;
					}
				}
				// map.get has already moved this entry to the tail, so a hit also protects it from
				// the next eviction.
				hits++;
				return (V)value;
				
			} else
					
				misses++;
		}

        /*
         * Attempt to create a value.
         */

        
        if((value=create(cacheKey))==null)
        	return null;
		// A value from create is returned but never stored, so the next get for the same key
		// misses again unless the caller puts it.
		return (V)value;

    }

    public final V put(K cacheKey, V value) {
        if (cacheKey == null || value == null) {
            throw new NullPointerException(decrypt((byte)stringData[8], (short)(stringData[74]+1), (byte)(stringData[74]+1+20)));
        }

        Object previousValue;
        synchronized (this) {
            puts++;
            // The new entry's size is added first, and a replaced value's size is subtracted
            // below, so a replacement changes currentSize by new minus old.
            currentSize += safeSizeOf(cacheKey, value);
            previousValue = map.put(cacheKey, value);
            // Every put, including a replacement, resets the stamp, so the entry's age starts
            // again from zero.
            timestamps.put(cacheKey, getCurrentTime());
            if (previousValue != null) {
                currentSize -= safeSizeOf(cacheKey, (V) previousValue);
            }
        }

        if (previousValue != null) {
            // The replacement hook runs outside the lock, with evicted false and the new value.
            entryRemoved(false, cacheKey, (V) previousValue, value);
        }

        // Trimming happens after the lock is released, and each eviction takes the lock again.
        trimToSize(maxSize);
        return (V) previousValue;
    }

    private void trimToSize(int maximumSize) {
        while (true) {
            Object key;
            Object value;
            synchronized (this) {
                // A negative total, or a nonzero total with no entries, means sizeOf returned
                // different sizes for the same entry over time.
                if (currentSize < 0 || (map.isEmpty() && currentSize != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + decrypt((byte)stringData[47], 157, (byte)stringData[51]));
                }

                if (currentSize <= maximumSize || map.isEmpty()) {
                    break;
                }

                // The head of the access-ordered map is the least recently used entry.
                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                timestamps.remove(key);
                
                currentSize -= safeSizeOf((K) key, (V) value);
                evictions++;
            }

            // Eviction reports evicted true with a null new value, outside the lock.
            entryRemoved(true, (K) key, (V) value, null);
        }
    }

    public final V remove(K cacheKey) {
        if (cacheKey == null) {
            throw new NullPointerException(decrypt((byte)(stringData[74]-1), (short)(key+1), (byte)(stringData[10]-1)));
        }

        Object previousValue;
        synchronized (this) {
            // Both maps are cleared for the key. An absent key returns null and fires no hook.
            timestamps.remove(cacheKey);
            previousValue = map.remove(cacheKey);
            if (previousValue != null) {
                currentSize -= safeSizeOf(cacheKey, (V) previousValue);
            }
        }

        if (previousValue != null) {
            entryRemoved(false, cacheKey, (V) previousValue, null);
        }

        return (V) previousValue;
    }

    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {}

    protected V create(K key) {
        return null;
    }

    /**
     * Negative sizes are rejected with IllegalStateException.
     */
    private int safeSizeOf(K cacheKey, V value) {
        int result = sizeOf(cacheKey, value);
        if (result < 0) {
            throw new IllegalStateException(decrypt((byte)(stringData[0]+1), (short)stringData[90], (byte)(key&0xa8)) + cacheKey
                    + decrypt((byte)(key&0xbf), (short)stringData[51], (byte)stringData[35]) + value);
        }
        return result;
    }

    /**
     * The default cost of 1 makes maxSize an entry count: with maxSize 3, a fourth distinct put
     * evicts the least recently used key.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    public final void evictAll() {
        trimToSize(-1); // -1 will evict 0-sized elements
    }

    public final synchronized int size() {
        return currentSize;
    }

    public final synchronized int maxSize() {
        return maxSize;
    }

    public final synchronized int hitCount() {
        return hits;
    }

    public final synchronized int missCount() {
        return misses;
    }

    public final synchronized int createCount() {
        return 0;
    }

    public final synchronized int putCount() {
        return puts;
    }

    public final synchronized int evictionCount() {
        return evictions;
    }
    
    /**
     * Returns a copy taken under the lock, in least- to most-recently-used order.
     */
    public final synchronized Map<K, V> snapshot() {
        return new LinkedHashMap<K, V>(map);
    }

    public final int getCurrentTime()
    {
		return Integer.parseInt(dateFormat.format(new Date()));
    }
    
    @Override public String toString() 
    {
        // The hit rate is integer percent: 3 hits and 1 miss give 300 / 4 = 75.
        int accesses = hits + misses;
        int hitPercent = accesses != 0 ? (100 * hits / accesses) : 0;
        return String.format(Locale.getDefault(), decrypt((byte)stringData[51], (short)(stringData[51] | 0x65), (byte)stringData[82]), maxSize, hits, misses, hitPercent);
    }

    /**
     * Writes map and timestamps directly with the given stamp, skipping the lock, size accounting,
     * counters and trimming.
     */
    public void putTest(K k, V v, int timestamp){
    	map.put(k, v);
    	timestamps.put(k, Integer.valueOf(timestamp));
    }
    /**
     * Table read by decrypt. Its elements are also used in arithmetic that builds decrypt's
     * arguments.
     */
    private static final byte[] stringData = 
		{34, 90, 90, 20, -69, 10, -17, 21, 22, -23, 62, -1, 9, -73, -10, 83, -82, 13, -11, 1, -3, -2, 11, -5, 7, 71, -73, -5, 11, -12, 1, 
		-5, 10, -10, -1, 15, -9, -6, 84, -82, 13, -14, -2, 9, -8, 1, 82, 6, -20, 89, -29, 0, 29, -78, -7, 9, 0, 0, -37, 0, -11, 11, -11, 63, 
		-4, 3, -42, -18, 12, -23, 37, -22, -17, 21, 40, 24, -63, 56, -60, -1, -11, 1, 54, 24, -63, 56, -65, 4, -10, 0, 14, -14, 54, 24, -63, 
		56, -60, -1, -11, 34, -15, -19, 15, 40, 24, -63, 63, 0, -56, 12, -23, 37, -22, -17, 21, 69, -28, -1, 29, -16, 6, -20, 89, -29, 0, 29, 
		-78, -7, 9, 0, 76, -92, 0, 92, -86, 21, -11, -9, 16, 69, -29, 0, 29, -78, -7, 9, 0, -23, -2, 6, -19, 11, -13, 17, 69, -83, 10, -17, 21, 43, 26};
    private static int key = 0x71;

    // Decodes an obfuscated string from stringData.
	private static String decrypt(short s, int offset, int k) 
	{
		byte[] buf = stringData;
		// Output length is 50 - s and reading starts at table index 161 - offset. The first output
		// byte is k + 46, and each later byte is the previous one minus the next table entry.
		int length = 50 - s;
		int index = 161 - offset;
		int i = 0;
		k += 46;
		byte[] buffer = new byte[length];
		--length;
		do {
			buffer[i] = (byte) k;
			if (i == length)
				break;
			k += (-buf[index]);
			++i;
			++index;
		} while (true);

		// The deprecated constructor with high byte 0 maps each byte to a char from 0 to 255, and
		// the result is interned.
		return new String(buffer, 0).intern();
	}
}
