package com.skplanet.payplanet.dodo.util;

/**
 * Told once when a RequestTask has finished.
 */
public interface CompletionListener<T> {
	void onComplete(IapRequestFuture<T> task);
}
