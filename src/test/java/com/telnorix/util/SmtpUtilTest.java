package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Job U5: SmtpUtil's main tells good addresses from bad ones. */
public class SmtpUtilTest {
	@Test
	public void mainSaysGoodOrBadPerAddress() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			SmtpUtil.main(new String[] { "bugs@support.example", "bugs.support.example" });
		} finally {
			System.setOut(old);
		}
		assertEquals("good bugs@support.example\nbad bugs.support.example\n", out.toString());
	}
}
