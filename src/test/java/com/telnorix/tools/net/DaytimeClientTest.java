package com.telnorix.tools.net;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The daytime answer is UTC, whatever this machine's zone (here New York). */
public class DaytimeClientTest {
	/**
	 * The default zone before the test, put back after it so other tests keep theirs.
	 */
	TimeZone zone;

	@Before
	public void inNewYork() {
		zone = TimeZone.getDefault();
		// A zone hours off UTC, so a parse in the default zone would give another instant.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void backHome() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void theNistLineIsReadAsUtc() {
		// 2011-05-13 02:41:06 UTC
		assertEquals(1305254466000L, DaytimeClient
				.parse("55694 11-05-13 02:41:06 50 0 0 957.6 UTC(NIST) *"));
	}
}
