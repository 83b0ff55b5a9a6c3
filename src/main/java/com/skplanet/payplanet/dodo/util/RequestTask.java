/*
 * One-shot Future-like wrapper that runs a Callable on whichever thread calls run and stores its
 * result. It then wakes threads blocked in get and finally calls the completion listener.
 */
package com.skplanet.payplanet.dodo.util;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class RequestTask<T> implements IapRequestFuture<T>, Runnable {
	private T result = null;
	private Callable<T> task;
	private boolean done = false;
	private CompletionListener<T> listener;
	
	private final IapRequest request;
	
	volatile private boolean cancelled = false; 
	
	public RequestTask(Callable<T> callable, IapRequest req, CompletionListener<T> callback) {
		this.task = callable;
		this.listener = callback;
		this.request = req;
	}

	public void run() {
		try {
			// Any Throwable is printed and leaves result null, so callers see a failure only as a
			// null result.
			result = task.call();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		// done is set and waiters are woken under the lock. The listener runs after the lock is
		// released and can call get without blocking.
		synchronized (this) {
			done = true;
			notifyAll();
		}
		if (listener != null)
			listener.onComplete(this);
	}
	
	public boolean isCancelled() {
		return this.cancelled;
	}
	
	public synchronized boolean isDone() {
		return this.done;
	}
	
	public void waitDone() {
		this.get();
	}
	
	/**
	 * Only raises the flag: the callable is neither interrupted nor stopped, and true is returned
	 * even after completion.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (!cancelled)
			cancelled = true;
		return true;
	}
	 
	/* 
	 * block while get..
	 */
	public synchronized T get() {
		// Waits until run sets done; an interrupt is printed and the loop waits again.
		while(true) {
			if (done) break;
			try {
				this.wait();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return this.result;
	}
	
	/**
	 * Returns null at once, whatever the timeout.
	 */
	public T get(long timeout, TimeUnit unit) {
		return null;
	}

	@Override
	public IapRequest getRequest() {
		return this.request;
	}
}
