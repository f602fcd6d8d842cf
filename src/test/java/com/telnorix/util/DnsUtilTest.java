/*
 * Runs DnsUtil's main in a child JVM through BulkMailerTest's helpers and compares its printed
 * answers; only the DNS server is needed.
 */
package com.telnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.mail.BulkMailerTest;

/** DnsUtil's main against the DNS stand-in (skipped when it is not running). */
public class DnsUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainPrintsMxSoaAAndPtrAnswers() throws Exception {
		BulkMailerTest.assumeStandIns(false);
		// -D options placed before the class name become system properties of the child; without
		// -Dsoa the SOA line still appears.
		String out = BulkMailerTest.runWithStandIns(folder.getRoot(), new String[] {
				"-Dmx=true", "-Dlookup=true", DnsUtil.class.getName(), "support.example" });
		assertTrue(out, out.startsWith("MX(support.example): mx.support.example\n"
				+ "SOA(support.example): SOA(hostmaster.support.example,ns.support.example,"));
		assertTrue(out, out.endsWith("InetAddress(support.example): support.example/127.0.0.1\n"
				+ "A lookup (support.example): /127.0.0.1\n"));
		assertEquals("PTR(127.0.0.1): localhost\n", BulkMailerTest.runWithStandIns(
				folder.getRoot(), new String[] { "-Dsoa=false", "-Dptr=true",
						DnsUtil.class.getName(), "127.0.0.1" }));
	}
}
