package com.skplanet.payplanet.dodo.util;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request's callable off the calling thread, wrapped in a RequestTask.
 */
public class RequestExecutor {
	private ExecutorService pool = Executors.newCachedThreadPool();
	private final Set<IapRequestFuture<?>> running = ConcurrentHashMap.newKeySet();

	public <T> IapRequestFuture<T> execute(Callable<T> callable, IapRequest request, CompletionListener<T> listener) {
		RequestTask<T> task = new RequestTask<T>(callable, request, listener);
		running.removeIf(IapRequestFuture::isDone);
		running.add(task);
		pool.execute(task);
		return task;
	}

	/** Cancels the running tasks, so that each request is answered as cancelled, and starts a new pool. */
	public void shutdownNow() {
		for (IapRequestFuture<?> task : running) {
			task.cancel(true);
		}
		running.clear();
		pool.shutdownNow();
		pool = Executors.newCachedThreadPool();
	}
}
