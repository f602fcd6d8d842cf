package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalHostTest {
	@Test
	public void mainPrintsNameAddressAndDomain() throws Exception {
		String out = CollectionMainsTest.runMain(LocalHost.class, new String[0]);
		String name = LocalHost.getHostName();
		String domain = name.indexOf('.') == -1 ? "" : name.substring(name.indexOf('.') + 1);
		assertEquals("host name " + name + ", ip " + LocalHost.getHostAddress()
				+ ", domain name " + domain, out.replaceAll("[\r\n]", ""));
	}
}
