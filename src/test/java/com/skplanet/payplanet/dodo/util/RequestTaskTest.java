/*
 * Checks that RequestTask.get, called on another thread before run, blocks on the task object's
 * own monitor. It then returns the callable's value once run is called on this thread.
 */
package com.skplanet.payplanet.dodo.util;

import static org.junit.Assert.assertEquals;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class RequestTaskTest {

    @Test(timeout = 10000)
    public void getFromAnotherThreadWaitsForRun() throws Exception {
        final RequestTask<String> task = new RequestTask<String>(() -> "answer", null, null);
        final AtomicReference<String> got = new AtomicReference<String>();
        Thread waiter = new Thread(() -> got.set(task.get()));
        waiter.start();
        // it must wait on the task's own monitor, not spin
        LockInfo lock = null;
        // Polls the waiter's lock info until it names the task by identity hash. The 10 s timeout
        // ends the test if get never waits there.
        while (lock == null || lock.getIdentityHashCode() != System.identityHashCode(task)) {
            Thread.sleep(5);
            lock = ManagementFactory.getThreadMXBean().getThreadInfo(waiter.getId()).getLockInfo();
        }
        task.run();
        waiter.join();
        assertEquals("answer", got.get());
    }
}
