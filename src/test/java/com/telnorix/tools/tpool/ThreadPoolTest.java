/*
 * Checks ThreadPool's counts while workers are held busy, and that the caller of a throwing
 * service gets null instead of blocking.
 */
package com.telnorix.tools.tpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ThreadPoolTest {
	@Test
	public void allocatedWorkersCountAsBusyAndInTheTotal() throws Exception {
		final boolean[] released = new boolean[1];
		// Waits on the array's monitor until the flag is set; the loop waits again after spurious
		// wakeups or interrupts.
		Runnable waiter = new Runnable() {
			public void run() {
				synchronized (released) {
					while (!released[0]) {
						try {
							released.wait();
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		ThreadPool pool = new ThreadPool(new ThreadGroup("test"), 2, 1, 4);
		for (int i = 0; i < 3; i++)
			pool.allocateThread(waiter);
		// All three workers stay inside the waiter, so each counts as busy and none as free.
		try {
			assertEquals(3, pool.getTotalThreadCount());
			assertEquals(3, pool.getBusyThreads());
			assertEquals(0, pool.getFreeThreadCount());
		} finally {
			// Releasing first lets the workers leave run, so none stays blocked once the pool is
			// destroyed.
			synchronized (released) {
				released[0] = true;
				released.notifyAll();
			}
			pool.destroy(true);
		}
	}

	/**
	 * The timeout turns a getResult that never returns into a failure instead of a hung run.
	 */
	@Test(timeout = 10000)
	public void theCallerOfAFailingServiceGetsNoResultInsteadOfWaitingForever() {
		ThreadPool pool = new ThreadPool(new ThreadGroup("test"), 1, 1, 2);
		ServiceThread call = pool.allocateService(new Service() {
			public Object service(Object arg) {
				throw new IllegalStateException("service failed");
			}
		}, null);
		assertNull(call.getResult());
		pool.destroy(true);
	}
}
