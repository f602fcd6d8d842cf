/*
 * Compares LocalHost's printed line with InetAddress's view of this machine.
 */
package com.telnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

public class LocalHostTest {
	/** What main prints, against the JDK's own answers for this machine. */
	@Test
	public void mainPrintsNameAddressAndDomain() throws Exception {
		String out = CollectionMainsTest.runMain(LocalHost.class, new String[0]).replaceAll("[\r\n]", "");
		String name = InetAddress.getLocalHost().getHostName();
		// The domain is the text after the first dot, so "ws1.example" gives "example"; with no
		// dot it is empty.
		String domain = name.indexOf('.') == -1 ? "" : name.substring(name.indexOf('.') + 1);
		// The IP is cut from the output because a host can have several; it must then be one of
		// the host name's addresses.
		String ip = out.substring(out.indexOf(", ip ") + 5, out.indexOf(", domain name "));
		assertEquals("host name " + name + ", ip " + ip + ", domain name " + domain, out);
		assertTrue(out, Arrays.asList(InetAddress.getAllByName(name)).contains(InetAddress.getByName(ip)));
	}
}
