/*
 * Checks that Queue.deQueueWait on an empty queue gives up when its thread is interrupted.
 */
package com.telnorix.util;

import static org.junit.Assert.assertFalse;

import java.util.NoSuchElementException;

import org.junit.Test;

public class QueueTest {
	@Test
	public void aWorkerWaitingOnAnEmptyQueueStopsWhenInterrupted() throws Exception {
		final Queue queue = new Queue();
		Thread worker = new Thread() {
			public void run() {
				try {
					queue.deQueueWait();
				} catch (NoSuchElementException stopped) {
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
		// The sleep lets the worker start waiting; if the interrupt is ignored, the join times out
		// and the thread is still alive.
		Thread.sleep(200);
		worker.interrupt();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
