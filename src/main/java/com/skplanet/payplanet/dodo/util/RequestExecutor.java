package com.skplanet.payplanet.dodo.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request's callable off the calling thread, wrapped in a RequestTask.
 */
public class RequestExecutor {
	private ExecutorService pool = Executors.newCachedThreadPool();

	public <T> IapRequestFuture<T> execute(Callable<T> callable, IapRequest request, CompletionListener<T> listener) {
		RequestTask<T> task = new RequestTask<T>(callable, request, listener);
		pool.execute(task);
		return task;
	}

	public void shutdownNow() {
		pool.shutdownNow();
		pool = Executors.newCachedThreadPool();
	}
}
