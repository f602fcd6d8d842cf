/*
 * Checks that TimedExec's proxy returns a fast call's result and throws TimeoutException for a
 * slow one. It also runs TimedExec's main in a child JVM against the local DNS server.
 */
package com.telnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.mail.BulkMailerTest;

/** Calls through TimedExec are cut off after the time limit. */
public class TimedExecTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static Callable timed(final long sleep, long limit) {
		Callable call = new Callable() {
			public Object call() throws Exception {
				Thread.sleep(sleep);
				return "done";
			}
		};
		// newInstance gives an object implementing the listed interfaces, whose calls pass through
		// TimedExec with the given limit.
		return (Callable) new TimedExec(call, limit).newInstance(new Class[] { Callable.class });
	}

	@Test
	public void aCallOverTheLimitIsCutOffAndOneWithinItReturns() throws Exception {
		assertEquals("done", timed(10, 5000).call());
		long start = System.currentTimeMillis();
		try {
			timed(20000, 300).call();
			fail("not cut off");
		} catch (TimeoutException e) {
			// The message starts with the limit, here 300.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Timed out (300)"));
		}
		// Finishing well before the 20-second sleep would end shows the caller is released at the
		// limit, not when the call returns.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void mainLooksUpTheMxOfMailTestThroughTheDnsStandIn() throws Exception {
		BulkMailerTest.assumeStandIns(false);
		String out = BulkMailerTest.runWithStandIns(folder.getRoot(),
				new String[] { TimedExec.class.getName() });
		String[] lines = StringHelper.split(out, "\n");
		// All 19 lines must name the same MX host.
		assertEquals(out, 19, lines.length);
		for (int i = 0; i < lines.length; i++)
			assertEquals("mx mx.mail-test.example", lines[i]);
	}
}
