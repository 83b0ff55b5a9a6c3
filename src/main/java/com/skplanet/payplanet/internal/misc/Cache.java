package com.skplanet.payplanet.internal.misc;

/**
 * Key-value cache contract implemented by the request cache.
 */
public interface Cache<K, V> {
	public V get( K key );
	
	public V put( K key, V value );
	
	// remove cache data by key
	public V remove( K key );
	
	/**
	 * Drops every entry at once, unlike remove, which drops one key.
	 */
	public void clearCache();
}
