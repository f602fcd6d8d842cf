package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LocalHostTest {
	@Test
	public void mainPrintsNameAddressAndDomain() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			LocalHost.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String name = LocalHost.getHostName();
		String domain = name.indexOf('.') == -1 ? "" : name.substring(name.indexOf('.') + 1);
		assertEquals("host name " + name + ", ip " + LocalHost.getHostAddress()
				+ ", domain name " + domain, out.toString().replaceAll("[\r\n]", ""));
	}
}
