/*
 * Adds a containsKey check on the inherited backing map and turns off value creation, because
 * create returns null.
 */
package com.skplanet.payplanet.internal.misc;

public class SearchableLruCache<K, V> extends TimedLruCache<K, V> {

	public SearchableLruCache( int maxSize ) {
		super( maxSize );
	}

	@Override
	protected void entryRemoved( boolean evicted, K key, V oldValue, V newValue ) {
		// Evicted entries are also removed from the inherited map by key.
		if (evicted) {
			super.map.remove( key );
		} else {
			super.map.entrySet().remove( oldValue );
		}
	}

	@Override
	protected V create( K key ) {
		return null;
	}

	@Override
	protected int sizeOf( K key, V value ) {
		return super.sizeOf( key, value );
	}

	public boolean containsKey( K key ) {
		return super.map.containsKey( key );
	}
}
