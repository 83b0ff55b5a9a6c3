/*
 * A Future-like handle for a pending IAP call that also exposes the IapRequest it was made for.
 */
package com.skplanet.payplanet.dodo.util;

import java.util.concurrent.TimeUnit;

public interface IapRequestFuture<T> {
	public T get();
	public T get(long timeout, TimeUnit unit);
	public boolean cancel(boolean mayInterruptIfRunning);
	public boolean isCancelled();
	public boolean isDone();
	public IapRequest getRequest();
}
